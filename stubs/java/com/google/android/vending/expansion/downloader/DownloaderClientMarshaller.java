// Stand-in for Google's APK-expansion downloader library: starts the download service and joins
// a client to it. The service runs in this process, so the stub hands the client to it directly.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	/**
	 * No download is recorded as done here, so the service has to ask the licence server first.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) {
		// The service starts on every call, even after a completed download, where the library
		// returns NO_DOWNLOAD_REQUIRED without starting it.
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient itf, Class<?> downloaderService) {
		return new IStub() {
			public void connect(Context c) { DownloaderService.connect(itf); }
			public void disconnect(Context c) { DownloaderService.disconnect(itf); }
		};
	}
}
