// Stand-in for Amazon's in-app purchasing SDK (a billing service): the receipt of a purchase.
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String mSku;

	Receipt(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
