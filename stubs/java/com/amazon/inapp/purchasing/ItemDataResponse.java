// Stand-in for Amazon's in-app purchasing SDK (a billing service): the answer of an item data request.
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
	private final String mRequestId;

	public ItemDataResponse(String requestId) {
		mRequestId = requestId;
	}

	public String getRequestId() {
		return mRequestId;
	}
}
