// Stand-in for the SponsorPay SDK (an ad service): answers of the virtual currency server.
package com.sponsorpay.sdk.android.publisher.currency;

public interface SPCurrencyServerListener {
	void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response);
	void onSPCurrencyServerError(CurrencyServerAbstractResponse response);
}
