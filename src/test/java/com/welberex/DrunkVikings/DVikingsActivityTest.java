/*
 * Checks what the game activity does outwardly after a GameTest launch. This covers the download
 * flow, purchases through each store path, dialogs, share and browser intents, leaderboards,
 * achievements and the intro video. It also covers the offer wall, the subscriber screen, push
 * messages and analytics. The billing and social test classes keep static switches, so
 * resetServices restores them after every test to keep one test's setting out of the next.
 */
package com.welberex.DrunkVikings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.engine.ABCEngineControllerJava;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.flurry.android.FlurryAgent;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.papaya.achievement.PPYAchievement;
import com.papaya.social.PPYSocial;
import com.softtechnics.billing.BillingService;
import com.softtechnics.billing.Consts.PurchaseState;
import com.softtechnics.billing.ResponseHandler;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.welberex.subscriber.SubscriberActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

public class DVikingsActivityTest extends GameTest {

	@After
	public void resetServices() {
		BillingService.sReachable = true;
		BillingService.sSupported = true;
		PPYSocial.register(null);
	}

	@Test
	public void withoutTheExpansionFileTheDownloadComesFirst() throws Exception {
		// Launched with no expansion file, so the activity starts the download instead of the
		// game.
		launch();
		// the host starts the download service that the game asked for; the licence check refuses
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DVikingsDownloaderService.class.getName(), service.getComponent().getClassName());
		// Running the service's start command drives the failure path: the manager shows its toast
		// and no GL view exists yet.
		Robolectric.buildService(DVikingsDownloaderService.class, service).create().startCommand(0, 1);
		assertEquals(mActivity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		assertNull(glView());

		// Once the file exists, a completed state starts the game and puts the GL view into the
		// frame.
		writeExpansionFile();
		DVikingsDownloaderManager.GetStaticInstance().onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals(frame(), glView().getParent());
		awaitEngine("nativeSetOfferwallRubies 0");
	}

	@Test
	public void onlyAPaidPurchaseReachesTheEngine() throws Exception {
		launchWithExpansionFile();
		// Item 2 maps to drunk_vikings_ruby_pack_big. With no purchase response the dialog is
		// dismissed and the engine gets nothing.
		DVikingsActivity.makeInApp(2);
		idle();
		assertEquals("drunk_vikings_ruby_pack_big: dismissed purchase dialog\n", lastLog("DVikings"));
		assertFalse(engine().contains("nativeProcessInApp 2"));

		// Only a PURCHASED response for that product forwards nativeProcessInApp 2, once the main
		// looper runs.
		assertTrue(ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, "drunk_vikings_ruby_pack_big", 0, null));
		idle();
		awaitEngine("nativeProcessInApp 2");
	}

	@Test
	public void billingUnsupportedOrUnreachableShowsItsDialog() throws Exception {
		// Each flag chooses the dialog shown at launch. The second launch keeps sSupported false
		// but also makes billing unreachable, and the unreachable message is the one shown.
		BillingService.sSupported = false;
		launchWithExpansionFile();
		assertEquals(mActivity.getString(R.string.billing_not_supported_message), dialogMessage());

		BillingService.sReachable = false;
		launch();
		assertEquals(mActivity.getString(R.string.cannot_connect_message), dialogMessage());
	}

	@Test
	public void kindleFirePurchasesGoThroughAmazon() throws Exception {
		// The payment method is swapped directly in the static field's storage through Unsafe. The
		// finally block writes the original back so later tests see it.
		Field method = DVikingsActivity.class.getDeclaredField("PAYMENT_METHOD");
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
		Object base = unsafe.staticFieldBase(method);
		long offset = unsafe.staticFieldOffset(method);
		Object googlePlay = unsafe.getObject(base, offset);
		// the build's choice of payment method
		unsafe.putObject(base, offset, googlePlay.getClass().getEnumConstants()[1]);
		try {
			launch();
			createSurface();
			View view = glView();
			awaitEngine("nativeResize " + view.getWidth() + " " + view.getHeight());
			DVikingsActivity.makeInApp(1);
			// Item 1 has no status set and never reaches the engine. Item 2 with SUCCESSFUL
			// forwards 2, and item 3 with ALREADY_ENTITLED forwards 4, so the number passed on
			// need not match the item asked for.
			PurchasingManager.setStatus("com.welberex.dviking.big_pack", PurchaseRequestStatus.SUCCESSFUL);
			DVikingsActivity.makeInApp(2);
			PurchasingManager.setStatus("com.welberex.dviking.huge_pack", PurchaseRequestStatus.ALREADY_ENTITLED);
			DVikingsActivity.makeInApp(3);
			awaitEngine("nativeProcessInApp 2", "nativeProcessInApp 4");
			assertFalse(engine().contains("nativeProcessInApp 1"));
		} finally {
			unsafe.putObject(base, offset, googlePlay);
		}
	}

	@Test
	public void ratePromptChoicesReachTheEngine() throws Exception {
		launchWithExpansionFile();
		// Positive, negative and neutral reach the engine as 1, 0 and 2, in the order they were
		// clicked.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			DVikingsActivity.showRateItPromt();
			assertEquals("rate_it_title", dialogMessage());
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle();
		}
		awaitEngine("nativeProcessRatePromt 1", "nativeProcessRatePromt 0", "nativeProcessRatePromt 2");
	}

	@Test
	public void sharingOpensTheSendChooser() throws Exception {
		launchWithExpansionFile();
		// Every shared text ends with a space, a newline and this store link, and the achievement
		// share adds its image link after it.
		String store = " \nhttps://play.google.com/store/apps/details?id=com.welberex.DrunkVikings";
		DVikingsActivity.tellAFriend();
		assertShared("email_body_android" + store);
		DVikingsActivity.postFacebookScore(120);
		assertShared("tweet_score_android" + store);
		DVikingsActivity.postFacebookScoreSurvival(130);
		assertShared("tweet_endless_score_android" + store);
		DVikingsActivity.postFacebookAchievement(5);
		assertShared("tweet_achiv_android" + store + " \nhttp://images.example/android/DrunkVikings/FacebookAchievements/Dragon's-BBQ.jpg");
		// The achievement's name is fetched from the engine by key, which shows up as that call's
		// line.
		assertTrue(engine().contains("nativeGetLocalizedString achieve_dragon_bbq"));
	}

	@Test
	public void openURLOpensTheBrowser() throws Exception {
		launchWithExpansionFile();
		DVikingsActivity.openURL("https://example.com/vikings");
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/vikings", intent.getDataString());
	}

	@Test
	public void scoresWaitForARegisteredPlayer() throws Exception {
		launchWithExpansionFile();
		// Scores posted before a player registers are held back, and both the leaderboard and the
		// achievements pages open the register page instead.
		DVikingsActivity.postScore(1500);
		DVikingsActivity.postScoreSurvival(1400);
		assertNull(PPYSocial.getScore("DVikingsLeaderboard"));
		DVikingsActivity.showLeaderboard();
		assertEquals("register page", lastLog("Papaya"));
		DVikingsActivity.showAchievments();
		assertEquals("register page", lastLog("Papaya"));

		// After registering, opening the leaderboard sends the held 1500 and 1400 and sets
		// ppy_sync_score to 0, and later scores go straight through.
		PPYSocial.register("Olaf");
		DVikingsActivity.showLeaderboard();
		assertEquals(1500, (int) PPYSocial.getScore("DVikingsLeaderboard"));
		assertEquals(1400, (int) PPYSocial.getScore("DVikingsLeaderboardSurvival"));
		assertTrue(lastLog("Papaya").startsWith("leaderboard page of Olaf"));
		assertEquals(0, ABCEngineControllerJava.mUserSettings.getInt("ppy_sync_score"));
		DVikingsActivity.postScore(1600);
		assertEquals(1600, (int) PPYSocial.getScore("DVikingsLeaderboard"));
		DVikingsActivity.showAchievments();
		assertTrue(lastLog("Papaya").startsWith("social page 8 of Olaf"));
	}

	@Test
	public void achievementsMarkedInTheSettingsAreUnlockedOnStart() throws Exception {
		PPYAchievement marked = PPYSocial.addAchievement(501);
		PPYAchievement other = PPYSocial.addAchievement(502);
		// The abcGame setting papaya_achiev_id_501 = 1 marks achievement 501, which the launch
		// unlocks, while 502 has no mark and stays locked.
		RuntimeEnvironment.getApplication().getSharedPreferences("abcGame", 0).edit().putInt("papaya_achiev_id_501", 1).commit();
		launchWithExpansionFile();
		assertTrue(marked.isUnlocked());
		assertFalse(other.isUnlocked());
	}

	@Test
	public void introVideoGivesWayToANewGlView() throws Exception {
		launchWithExpansionFile();
		// Each of the four ways out of the video replaces it with a new GL view and adds one
		// nativeBlockSplash, so the count runs from 1 to 4. The four ways are completion, a touch,
		// the back key, and a pause then resume.
		View gl = openVideo();
		shadowOf((android.widget.VideoView) video()).getOnCompletionListener().onCompletion(null);
		assertNewGlView(gl, 1);
		gl = openVideo();
		video().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNewGlView(gl, 2);
		gl = openVideo();
		video().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNewGlView(gl, 3);
		gl = openVideo();
		mController.pause().resume();
		assertNewGlView(gl, 4);
	}

	@Test
	public void offerWallOpensAndNewCoinsReachTheEngine() throws Exception {
		// Coins earned before launch reach the engine once the game starts.
		SponsorPayPublisher.earnCoins(25);
		launchWithExpansionFile();
		awaitEngine("nativeSetOfferwallRubies 25");
		DVikingsActivity.showSponsorpayOfferWall();
		ShadowActivity.IntentForResult wall = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(OfferWallActivity.class.getName(), wall.intent.getComponent().getClassName());
		// 255 is the request code the activity starts the offer wall with.
		assertEquals(255, wall.requestCode);
	}

	@Test
	public void subscriberScreenSendsTheSubscription() throws Exception {
		launchWithExpansionFile();
		DVikingsActivity.showSubsciber();
		// The intent the activity started is fed to the subscriber screen, so that screen receives
		// the app name extra.
		SubscriberActivity screen = Robolectric.buildActivity(SubscriberActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup().get();
		assertEquals("Drunk Vikings", ((TextView) screen.findViewById(R.id.subscriber_app_name)).getText().toString());
		screen.findViewById(R.id.subscriber_button).performClick();
		// An empty address gives the toast and starts no mail intent.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(screen.getString(R.string.subscriber_no_email), ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.subscriber_email)).setText("olaf@example.com");
		screen.findViewById(R.id.subscriber_button).performClick();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:YOUR_SUBSCRIBE_EMAIL", mail.getDataString());
		assertEquals("Drunk Vikings", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("olaf@example.com"));
	}

	@Test
	public void pushMessageShowsItsText() throws Exception {
		launchWithExpansionFile();
		// A new intent carrying PUSH_RECEIVE_EVENT shows its text as a toast.
		mController.newIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "A feast tonight!"));
		assertEquals("A feast tonight!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void analyticsSessionsFollowTheActivity() throws Exception {
		launchWithExpansionFile();
		assertTrue(FlurryAgent.isSessionActive());
		// An event with a parameter logs it as a map, and a null parameter name logs the bare
		// event name.
		DVikingsActivity.flurryLogEvent("level_won", "level", 3);
		assertEquals("event level_won {level=3}", lastLog("FlurryAgent"));
		DVikingsActivity.flurryLogEvent("shop_opened", null, 0);
		assertEquals("event shop_opened", lastLog("FlurryAgent"));
		// Stopping the activity ends the analytics session.
		mController.pause().stop();
		assertFalse(FlurryAgent.isSessionActive());
	}

	@Test
	public void stopUnregistersThePurchaseObserverAndUnbindsBilling() throws Exception {
		launchWithExpansionFile();
		mController.pause().stop();
		// After stop, a purchase response finds no observer and returns false, and billing is no
		// longer bound.
		assertFalse(ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, "drunk_vikings_all_in", 0, null));
		assertFalse(mActivity.mBillingService.isBound());
	}

	private static String lastLog(String aTag) {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(aTag);
		// Throws if the tag has logged nothing, because the index would be -1.
		return logs.get(logs.size() - 1).msg;
	}

	private static String dialogMessage() {
		// The latest dialog must be an AlertDialog, or the cast fails.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private void assertShared(String aText) {
		// Consumes the next started activity, so successive calls check successive shares in
		// order.
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("email_subj", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(aText, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private View video() {
		// Returns null once the video has been removed.
		return mActivity.findViewById(5555);
	}

	/**
	 * Checks that the video took the GL view's place in the frame, and returns the old GL view so
	 * the caller can confirm that its replacement is new.
	 */
	private View openVideo() {
		View gl = glView();
		DVikingsActivity.openVideo("intro");
		idle();
		assertNull(glView());
		assertEquals(frame(), video().getParent());
		return gl;
	}

	/**
	 * aSplashes is the total nativeBlockSplash count so far, not the count for this step alone.
	 */
	private void assertNewGlView(View aOld, int aSplashes) {
		assertNull(video());
		assertNotNull(glView());
		assertNotSame(aOld, glView());
		assertEquals(aSplashes, Collections.frequency(engine(), "nativeBlockSplash"));
	}
}
