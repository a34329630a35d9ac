// Stand-in for the SponsorPay SDK, an ad service that is not rebuilt: the offer wall and the
// virtual currency server. The balance is only raised by a test's own call (earnCoins); each
// request answers with what was earned since the last one.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

public class SponsorPayPublisher {
	private static double sBalance = 0;
	private static double sReported = 0;

	public static void earnCoins(double coins) {
		sBalance += coins;
	}

	/**
	 * shouldStayOpen is ignored here, unlike SponsorPay, which passes it to the offer wall as an
	 * intent extra.
	 */
	public static Intent getIntentForOfferWallActivity(Context context, String userId, boolean shouldStayOpen) {
		Intent intent = new Intent(context, OfferWallActivity.class);
		intent.putExtra(OfferWallActivity.EXTRA_USERID_KEY, userId);
		return intent;
	}

	public static void requestNewCoins(Context context, String userId, SPCurrencyServerListener listener,
			String transactionId, String securityToken, String appId) {
		double delta = sBalance - sReported;
		sReported = sBalance;
		listener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(delta));
	}
}
