/*
 * Stand-in for a class of the old Amazon in-app purchasing SDK, which no registry serves: only the
 * members this app uses. The billing service is not rebuilt: no purchase is ever answered.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
}
