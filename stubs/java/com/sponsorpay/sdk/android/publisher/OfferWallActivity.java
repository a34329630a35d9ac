// Stand-in for the SponsorPay SDK (an ad service): the offer wall screen, which shows its user.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfferWallActivity extends Activity {
	public static final String EXTRA_USERID_KEY = "EXTRA_USERID_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Offer wall of " + getIntent().getStringExtra(EXTRA_USERID_KEY));
		setContentView(text);
	}
}
