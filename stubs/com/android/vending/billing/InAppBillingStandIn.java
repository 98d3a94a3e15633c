/*
 * Stand-in for the Play store's billing service (a billing service is not rebuilt). Nothing is
 * sold here: an item nobody owns answers BILLING_UNAVAILABLE, so the app stays lite. Only a test's
 * own call to setOwned makes an item owned; then it answers ITEM_ALREADY_OWNED and lists it among
 * the purchases. A run registers it for the BIND intent, as the store does on a device.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;

    private final ArrayList<String> owned = new ArrayList<String>();

    public void setOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle risposta = new Bundle();
        risposta.putInt("RESPONSE_CODE", owned.contains(sku) ? ITEM_ALREADY_OWNED : BILLING_UNAVAILABLE);
        return risposta;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> dati = new ArrayList<String>();
        for (String sku : owned) dati.add("{\"productId\":\"" + sku + "\"}");
        Bundle risposta = new Bundle();
        risposta.putInt("RESPONSE_CODE", 0);
        risposta.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        risposta.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dati);
        return risposta;
    }
}
