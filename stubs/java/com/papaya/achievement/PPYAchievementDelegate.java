// Stand-in for the Papaya social SDK (a sign-in service): answers of its achievement calls.
package com.papaya.achievement;

import android.graphics.Bitmap;

import java.util.List;

public interface PPYAchievementDelegate {
	void onListSuccess(List<PPYAchievement> achievements);
	void onListFailed();
	void onLoadSuccess(PPYAchievement achievement);
	void onUnlockSuccess(Boolean newUnlock);
	void onDownloadIconSuccess(Bitmap icon);
}
