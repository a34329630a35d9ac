// Stand-in for Amazon's in-app purchasing SDK (a billing service that is not rebuilt): the app's
// side of the purchase answers.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}
}
