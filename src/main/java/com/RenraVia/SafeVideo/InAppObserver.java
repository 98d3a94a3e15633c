package com.RenraVia.SafeVideo;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

/**
 * Receives in-app purchasing callbacks for a ListaGallerie activity. The activity goes to the base
 * observer as its context and is kept in baseActivity. Of the callbacks, only SDK availability
 * changes state, by setting the AmazonAvailable flag.
 */
class InAppObserver extends BasePurchasingObserver {
        private final ListaGallerie baseActivity;
        public InAppObserver(ListaGallerie iapActivity) {
               super(iapActivity);               
               baseActivity = iapActivity;
        }

        
        @Override
        public void onSdkAvailable(boolean isSandboxMode) {
               // Set once the purchasing SDK reports that it is available; the sandbox flag is not
               // kept.
               AmazonAvailable = true;
        }
        private boolean AmazonAvailable;

        
        @Override
        public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
               if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
               }
        }

        
        @Override 
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        }

        private Offset getPersistedOffset() {
    	     // Always the first offset, so a purchase-updates request that used it would start
    	     // from the earliest update.
    	     return Offset.BEGINNING;
        }

		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		}
 }
