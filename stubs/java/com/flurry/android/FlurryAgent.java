// Stand-in for the Flurry analytics SDK, an analytics service that is not rebuilt: keeps the
// session state and writes each event with its parameters to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean sSessionActive = false;

	public static void onStartSession(Context context, String apiKey) {
		sSessionActive = true;
		Log.i(TAG, "session started with " + apiKey);
	}

	public static void onEndSession(Context context) {
		sSessionActive = false;
		Log.i(TAG, "session ended");
	}

	public static boolean isSessionActive() {
		return sSessionActive;
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + (parameters == null ? "" : " " + parameters) + (sSessionActive ? "" : " (no session)"));
	}
}
