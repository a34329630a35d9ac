/*
 * Gives the downloader service the public key that its licence check uses before the expansion
 * file is fetched.
 */
package com.welberex.DrunkVikings;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

// Google Play's download service for the expansion file; Google Play's licence server checks the
// game first.
public class DVikingsDownloaderService extends DownloaderService {

	@Override
	public String getPublicKey() {
		return "YOUR_LVL_PUBLIC_KEY";
	}
}
