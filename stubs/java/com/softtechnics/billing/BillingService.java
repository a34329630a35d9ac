// Stand-in for the game's client of Google Play's billing service, a billing service that is not
// rebuilt. Its store answers unpaid: every purchase request comes back as not paid, and no
// purchase state changes. Only a test's own change of sReachable or sSupported makes billing
// unreachable or unsupported.
package com.softtechnics.billing;

import android.content.Context;
import android.util.Log;

public class BillingService {
	public static boolean sReachable = true;
	public static boolean sSupported = true;

	private Context mContext = null;

	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean isBound() {
		return mContext != null;
	}

	/** False when the billing service cannot be reached; else the answer reaches the observer. */
	public boolean checkBillingSupported() {
		if (!sReachable) return false;
		ResponseHandler.checkBillingSupportedResponse(sSupported);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		if (!sReachable) return false;
		Log.i("BillingService", "purchase request for " + productId + " not paid");
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId, developerPayload), Consts.ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	public void unbind() {
		mContext = null;
	}
}
