/*
 * Stand-in for Nokia's in-app payment interface, an AIDL file that apps carry in their own source
 * and that no registry serves: only the members this app calls. No Nokia store exists here, so
 * asInterface finds no such service behind any binder.
 */
package com.nokia.payment.iap.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INokiaIAPService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, Bundle products,
                        String continuationToken) throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.nokia.payment.iap.aidl.INokiaIAPService";

        public static INokiaIAPService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface locale = obj.queryLocalInterface(DESCRIPTOR);
            return locale instanceof INokiaIAPService ? (INokiaIAPService) locale : null;
        }
    }
}
