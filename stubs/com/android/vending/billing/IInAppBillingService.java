/*
 * Stand-in for Google Play's in-app billing interface, an AIDL file that apps carry in their own
 * source and that no registry serves: only the members this app calls. The store's side is
 * InAppBillingStandIn beside it.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service in this process behind the binder, or null for any other binder. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface locale = obj.queryLocalInterface(DESCRIPTOR);
            return locale instanceof IInAppBillingService ? (IInAppBillingService) locale : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
