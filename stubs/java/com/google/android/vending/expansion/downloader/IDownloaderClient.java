// Stand-in for Google's APK-expansion downloader library: the client side of a download.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
	static final int STATE_COMPLETED = 5;
	static final int STATE_FAILED_UNLICENSED = 15;
	static final int STATE_FAILED = 19;

	void onDownloadStateChanged(int newState);
}
