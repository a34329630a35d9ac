// Stand-in for the game's Google Play billing client: hands the billing answers to the
// registered observer. A purchase is only reported paid by a test's own call to purchaseResponse.
package com.softtechnics.billing;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver = null;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) observer.post(new Runnable() {
			public void run() { observer.onBillingSupported(supported); }
		});
	}

	static synchronized void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) observer.post(new Runnable() {
			public void run() { observer.onRequestPurchaseResponse(request, responseCode); }
		});
	}

	/** Returns false when no observer is registered to hear of the purchase. */
	public static synchronized boolean purchaseResponse(final Consts.PurchaseState purchaseState, final String productId,
			final long purchaseTime, final String developerPayload) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) return false;
		observer.post(new Runnable() {
			public void run() { observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload); }
		});
		return true;
	}
}
