// Stand-in for Google's APK-expansion downloader library: a client's connection to the service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {
	void connect(Context c);
	void disconnect(Context c);
}
