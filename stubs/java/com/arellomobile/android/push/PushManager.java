// Stand-in for the Arello Mobile push SDK, a push service that is not rebuilt: keeps the app and
// sender ids and records the registration. Messages reach the app as an intent extra
// ("PUSH_RECEIVE_EVENT") on its launch intent.
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static String sRegistered = null;
	private String mAppId;
	private String mSenderId;

	public PushManager(Context context, String appId, String senderId) {
		mAppId = appId;
		mSenderId = senderId;
	}

	public void onStartup(Context context) {
		sRegistered = context.getPackageName() + " " + mAppId + " " + mSenderId;
		Log.i("PushManager", "registered " + sRegistered);
	}

	public static String getRegistered() {
		return sRegistered;
	}
}
