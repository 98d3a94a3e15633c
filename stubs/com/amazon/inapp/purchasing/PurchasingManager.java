/*
 * Stand-in for a class of the old Amazon in-app purchasing SDK, which no registry serves: only the
 * members this app uses. The billing service is not rebuilt: no purchase is ever answered.
 */
package com.amazon.inapp.purchasing;

import java.util.UUID;

public final class PurchasingManager {

    /** Takes the request and gives its id; with no store behind it no answer ever comes. */
    public static String initiatePurchaseRequest(String sku) {
        return UUID.randomUUID().toString();
    }
}
