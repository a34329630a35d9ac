// Stand-in for Amazon's in-app purchasing SDK, a billing service that is not rebuilt. Its store
// answers unpaid (FAILED); only a test's own call to setStatus makes a product's request
// successful or already entitled.
package com.amazon.inapp.purchasing;

import java.util.HashMap;

public class PurchasingManager {
	private static BasePurchasingObserver sObserver = null;
	private static HashMap<String, PurchaseResponse.PurchaseRequestStatus> sStatus = new HashMap<String, PurchaseResponse.PurchaseRequestStatus>();
	private static int sRequests = 0;

	public static void registerObserver(BasePurchasingObserver observer) {
		sObserver = observer;
	}

	public static void setStatus(String sku, PurchaseResponse.PurchaseRequestStatus status) {
		sStatus.put(sku, status);
	}

	public static String initiatePurchaseRequest(String sku) {
		String requestId = String.valueOf(++sRequests);
		PurchaseResponse.PurchaseRequestStatus status = sStatus.get(sku);
		if (status == null) status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		Receipt receipt = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ? new Receipt(sku) : null;
		// The observer hears the answer here, before the request id is returned; Amazon's SDK
		// answers the observer later, asynchronously.
		if (sObserver != null) sObserver.onPurchaseResponse(new PurchaseResponse(requestId, status, receipt));
		return requestId;
	}
}
