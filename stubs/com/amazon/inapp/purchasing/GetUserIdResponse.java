/*
 * Stand-in for a class of the old Amazon in-app purchasing SDK, which no registry serves: only the
 * members this app uses. The billing service is not rebuilt: no purchase is ever answered.
 */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {

    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

    private final GetUserIdRequestStatus stato;

    public GetUserIdResponse(GetUserIdRequestStatus stato) {
        this.stato = stato;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus() {
        return stato;
    }
}
