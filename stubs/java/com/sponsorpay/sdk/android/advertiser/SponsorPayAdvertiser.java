// Stand-in for the SponsorPay SDK, an ad service that is not rebuilt: records the install report.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;
import android.util.Log;

public class SponsorPayAdvertiser {
	private static int sInstallReports = 0;

	public static void register(Context context) {
		sInstallReports++;
		Log.i("SponsorPay", "install of " + context.getPackageName() + " reported");
	}

	public static int getInstallReports() {
		return sInstallReports;
	}
}
