/*
 * Connects the game's activity to the expansion-file downloader through one shared instance. The
 * activity sets mMainActivity and calls downloadExpansionFiles. It also forwards its onStart and
 * onStop, so the client stub connects and disconnects along with it. When a download is needed,
 * the stub passes the download service's progress back through onDownloadStateChanged. A completed
 * download starts the game, and a failed one shows a toast.
 */
package com.welberex.DrunkVikings;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

// Downloads the expansion file when it is missing, then starts the game.
public class DVikingsDownloaderManager implements IDownloaderClient {

	/**
	 * Created lazily by GetStaticInstance and then reused, so the activity and stub stored here
	 * stay shared across every later call.
	 */
	private static DVikingsDownloaderManager mInstance = null;

	/**
	 * Must be set before downloadExpansionFiles or onDownloadStateChanged runs, because both use
	 * it without a null check.
	 */
	public DVikingsActivity mMainActivity = null;
	/**
	 * Stays null when no download was needed, which makes onStart and onStop do nothing.
	 */
	private IStub mDownloaderClientStub = null;

	public static DVikingsDownloaderManager GetStaticInstance() {
		if (mInstance == null) mInstance = new DVikingsDownloaderManager();
		return mInstance;
	}

	/**
	 * Returns false when no download is needed, so the caller starts the game at once.
	 */
	public boolean downloadExpansionFiles() {
		// the download notification brings the player back to the game
		Intent notifierIntent = new Intent(mMainActivity, mMainActivity.getClass());
		// NEW_TASK with CLEAR_TOP brings back the existing game activity instead of stacking a
		// second copy on top of it.
		notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(mMainActivity, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Any result other than NO_DOWNLOAD_REQUIRED means the service was started, so a stub is
		// made below to receive its callbacks.
		if (DownloaderClientMarshaller.startDownloadServiceIfRequired(mMainActivity, pendingIntent,
				DVikingsDownloaderService.class) == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
			return false;

		// The stub passes the service's messages to this object's IDownloaderClient methods, and
		// it only receives them once onStart connects it.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, DVikingsDownloaderService.class);
		return true;
	}

	public void onStart() {
		if (mDownloaderClientStub != null) mDownloaderClientStub.connect(mMainActivity);
	}

	public void onStop() {
		if (mDownloaderClientStub != null) mDownloaderClientStub.disconnect(mMainActivity);
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// States not listed here, such as progress updates, are ignored and leave the activity as
		// it is.
		switch (newState) {
			case STATE_COMPLETED:
				mMainActivity.initGame(true);
				break;
			case STATE_FAILED_UNLICENSED:
			case STATE_FAILED:
				Toast.makeText(mMainActivity, R.string.download_failed, Toast.LENGTH_LONG).show();
				break;
		}
	}
}
