// Stand-in for the Papaya social SDK, a sign-in service that is not rebuilt: it keeps what it is
// told (config, best scores, achievements) and writes to the log which page it would show.
// The player is casual until a test's own call registers one.
package com.papaya.social;

import android.content.Context;
import android.util.Log;

import com.papaya.achievement.PPYAchievement;
import com.papaya.achievement.PPYAchievementDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PPYSocial {

	public interface Config {
		String getApiKey();
		String getChinaApiKey();
		int timeToShowRegistration();
		PPYSNSRegion getSNSRegion();
		String getPreferredLanguage();
		boolean isSkipEnabledInRegistration();
	}

	private static final String TAG = "Papaya";
	private static Config sConfig = null;
	private static String sPlayer = null;
	private static HashMap<String, Integer> sScores = new HashMap<String, Integer>();
	private static List<PPYAchievement> sAchievements = new ArrayList<PPYAchievement>();

	public static void initWithConfig(Context context, Config config) {
		sConfig = config;
		Log.i(TAG, "init with key " + config.getApiKey());
	}

	/** Signs a player in, as the register page would; null signs out. */
	public static void register(String player) {
		sPlayer = player;
	}

	/** Gives the service an achievement, as its web console would. */
	public static PPYAchievement addAchievement(int id) {
		PPYAchievement achievement = new PPYAchievement(id);
		sAchievements.add(achievement);
		return achievement;
	}

	public static boolean isCasualUser() {
		return sPlayer == null;
	}

	public static void setScore(Context context, int score, String board) {
		Integer best = sScores.get(board);
		if (best == null || score > best) sScores.put(board, score);
	}

	public static Integer getScore(String board) {
		return sScores.get(board);
	}

	public static void listAchievements(PPYAchievementDelegate delegate) {
		delegate.onListSuccess(new ArrayList<PPYAchievement>(sAchievements));
	}

	public static void showRegisterPage(Context context) {
		Log.i(TAG, "register page");
	}

	public static void showLeaderboard(Context context, String board, boolean global) {
		Log.i(TAG, "leaderboard page of " + sPlayer + ": " + sScores);
	}

	public static void showSocial(Context context, int tab) {
		Log.i(TAG, "social page " + tab + " of " + sPlayer + ": " + sAchievements.size() + " achievements");
	}
}
