// Stand-in for the Papaya social SDK (a sign-in service): one achievement the service holds.
package com.papaya.achievement;

public class PPYAchievement {
	private int mId;
	private boolean mUnlocked = false;

	public PPYAchievement(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public boolean isUnlocked() {
		return mUnlocked;
	}

	public void unlock(PPYAchievementDelegate delegate) {
		boolean newUnlock = !mUnlocked;
		mUnlocked = true;
		delegate.onUnlockSuccess(newUnlock);
	}
}
