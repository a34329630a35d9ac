// Stand-in for Google's APK-expansion downloader library: the download service. Before any
// download it asks Google Play's licence server for the file; that server's stand-in always
// refuses, so the service ends in the unlicensed-failure state and downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloaderService extends Service {
	public static final String EXTRA_PENDING_INTENT = "EPI";

	private static final List<IDownloaderClient> sClients = new ArrayList<IDownloaderClient>();
	private static int sState = 0;

	/** The application's public licence key. */
	public abstract String getPublicKey();

	public static void connect(IDownloaderClient client) {
		sClients.add(client);
		if (sState != 0) client.onDownloadStateChanged(sState);
	}

	public static void disconnect(IDownloaderClient client) {
		sClients.remove(client);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// the licence server's stand-in refuses every check
		Log.i("LVL", "licence check of " + getPackageName() + " with key " + getPublicKey() + ": refused");
		sState = IDownloaderClient.STATE_FAILED_UNLICENSED;
		for (IDownloaderClient client : new ArrayList<IDownloaderClient>(sClients))
			client.onDownloadStateChanged(sState);
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is given here, unlike the library's service, which returns its messenger's
		// binder; clients reach this one only through the static connect.
		return null;
	}
}
