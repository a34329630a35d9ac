/*
 * Drives the engine's Java side through the running game. Each test launches the activity, then
 * exercises the GL view, sensors, broadcasts, sound and music players or settings. It checks the
 * printed lines for each engine call, read back through GameTest's engine() and awaitEngine. Calls
 * made on the test thread are read at once, while lines that may arrive later from the rendering
 * thread are awaited.
 */
package com.abc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welberex.DrunkVikings.DVikingsActivity;
import com.welberex.DrunkVikings.GameTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EngineBridgeTest extends GameTest {

	@Test
	public void initMakesTheGlViewAndASecondInitKeepsThePlayers() throws Exception {
		// Covers two things: the first init builds players bound to the activity, and a second
		// initGLView makes a new view but keeps the static players and settings.
		launchWithExpansionFile();
		ABCSoundPlayer sounds = ABCEngineControllerJava.mSoundPlayer;
		ABCUserSettings settings = ABCEngineControllerJava.mUserSettings;
		assertSame(mActivity, sounds.mContext);
		assertSame(mActivity, ABCEngineControllerJava.mMusicPlayer.mContext);
		assertTrue(ABCEngineControllerJava.mNeedAccelerometer);
		ABCSurfaceView first = (ABCSurfaceView) glView();
		assertTrue(first.hasFocus());

		ABCSurfaceView second = (ABCSurfaceView) DVikingsActivity.initGLView();
		assertNotSame(first, second);
		// The new view carries the id that glView() looks up.
		assertEquals(10101010, second.getId());
		assertSame(sounds, ABCEngineControllerJava.mSoundPlayer);
		assertSame(settings, ABCEngineControllerJava.mUserSettings);
	}

	@Test
	public void surfaceHandsTheEngineItsPartsThenResizesAndRenders() throws Exception {
		launchWithExpansionFile();
		final int[] resized = { 0 };
		// The test expects one delegate call per onSurfaceChanged below, two in all.
		ABCEngineControllerJava.mLoadingDelegate = () -> resized[0]++;
		ABCSurfaceView view = (ABCSurfaceView) glView();
		int before = engine().size();
		// onSurfaceCreated must hand the engine its locale, sounds and settings before nativeInit,
		// then set callbacks and resume, in exactly this order.
		view.mRenderer.onSurfaceCreated(null, null);
		List<String> created = engine().subList(before, engine().size());
		assertEquals(Arrays.asList("nativeInitLocale en",
				"nativeInitSounds " + ABCEngineControllerJava.mSoundPlayer + " " + ABCEngineControllerJava.mMusicPlayer,
				"nativeInitSettings " + ABCEngineControllerJava.mUserSettings,
				"nativeInit", "nativeInitCallbacks", "nativeResume"), new ArrayList<String>(created));

		view.mRenderer.onSurfaceChanged(null, 800, 480);
		// After setKindleFire, the second resize reports the view's own size instead of the
		// surface's 800 x 480. The assertNotEquals confirms those two sizes differ, so the two
		// lines can be told apart.
		new ABCEngineControllerJava(mActivity).setKindleFire();
		view.mRenderer.onSurfaceChanged(null, 800, 480);
		view.mRenderer.onDrawFrame(null);
		String viewSize = "nativeResize " + view.getWidth() + " " + view.getHeight();
		assertNotEquals("nativeResize 800 480", viewSize);
		// These lines may arrive after the calls return, so they are awaited in order instead of
		// read at once.
		awaitEngine("nativeResize 800 480", viewSize, "nativeRender");
		assertEquals(2, resized[0]);
	}

	@Test
	public void touchesAreTrackedByPointerAndEndedOnesDropped() throws Exception {
		launchWithExpansionFile();
		ABCSurfaceView view = (ABCSurfaceView) glView();
		// Sent before createSurface, this touch never reaches the engine. The eight expected lines
		// are exactly those of the five events after it: 1 + 2 + 2 + 2 + 1.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		createSurface();
		// Puts pointer index 1 into the action's index bits, so the POINTER_DOWN and POINTER_UP
		// below concern the second finger.
		int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | pointer1, 10, 20, 30, 40));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | pointer1, 11, 21, 31, 41));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
		List<String> touches = new ArrayList<String>();
		for (String line : engine())
			if (line.startsWith("nativeTouchEvent ")) touches.add(line.substring(17));
		// Each line reads x, y, pointer id and two more fields. The fourth field is 0 for a new
		// touch, 1 for a held or moved one and 3 for a lifted one. During POINTER_UP only the
		// lifting pointer 1 gets 3, while pointer 0 stays at 1.
		assertEquals(Arrays.asList("10 20 0 0 0",
				"10 20 0 0 0", "30 40 1 0 0",
				"11 21 0 1 0", "31 41 1 1 0",
				"11 21 0 1 0", "31 41 1 3 0",
				"12 22 0 3 0"), touches);
		// Lifted pointers are removed from the view's map, so none remain after the final UP.
		assertTrue(view.map.isEmpty());
	}

	@Test
	public void keysReachTheEngineWithoutRepeats() throws Exception {
		launchWithExpansionFile();
		ABCSurfaceView view = (ABCSurfaceView) createSurface();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
		// Space is consumed, and the repeat sent next must not produce a second nativeKeyDown, as
		// the frequency check below confirms.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_SPACE, down));
		view.onKeyDown(KeyEvent.KEYCODE_SPACE, KeyEvent.changeTimeRepeat(down, 1, 1));
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE)));
		// 62 is the platform's KEYCODE_SPACE value.
		awaitEngine("nativeKeyDown 62", "nativeKeyUp 62");
		assertEquals(1, Collections.frequency(engine(), "nativeKeyDown 62"));
		// The view consumes Back but returns false for volume keys, leaving them to the system.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void accelerometerReadingsReachTheEngineDividedByTen() throws Exception {
		launchWithExpansionFile();
		ABCSurfaceView view = (ABCSurfaceView) createSurface();
		// The view itself is the accelerometer listener and is registered by the time the surface
		// exists.
		assertTrue(shadowOf(ABCEngineControllerJava.mSensorManager).hasListener(view));
		shadowOf(ABCEngineControllerJava.mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 9.81f, 0, -9.81f }).build());
		// 9.81 / 10 = 0.981 and -9.81 / 10 = -0.981, while 0 prints as 0, so each axis arrives
		// divided by ten.
		awaitEngine("nativeAccelerometer 0.981 0 -0.981");
	}

	@Test
	public void pauseAndLowBatteryReachTheEngine() throws Exception {
		launchWithExpansionFile();
		ABCSurfaceView view = (ABCSurfaceView) createSurface();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BIND_DEVICE_ADMIN");
		mActivity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		// Running the main looper delivers the broadcast to the receiver.
		idle();
		awaitEngine("nativePause 1");

		// Pausing sends nativePause 0 and removes the sensor listener and the battery receiver, so
		// the second low-battery broadcast has no effect.
		mController.pause();
		awaitEngine("nativePause 1", "nativePause 0");
		assertFalse(shadowOf(ABCEngineControllerJava.mSensorManager).hasListener(view));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_LOW)));
		mActivity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		idle();
		// The marker task queues on the rendering thread behind anything the broadcast could have
		// queued. Once it shows up, the count of one nativePause 1 is settled rather than left to
		// timing.
		ABCEngineControllerJava.performTaskOnRenderingThread(() -> System.out.println("ABCProject marker"));
		awaitEngine("marker");
		assertEquals(1, Collections.frequency(engine(), "nativePause 1"));

		// Resuming registers the listener and the receiver again.
		mController.resume();
		assertTrue(shadowOf(ABCEngineControllerJava.mSensorManager).hasListener(view));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_LOW)));
	}

	@Test
	public void resourcesFromThePackedAsset() throws Exception {
		// GameTest resets this flag before every test, so only this test reads resources from the
		// packed asset.
		DVikingsActivity.LOAD_RES_FROM_ASSETS = true;
		launch();
		AssetFileDescriptor asset = mActivity.getAssets().openFd(DVikingsActivity.RESOURCES_NAME);
		// A nonzero start offset shows the asset lies inside the package. The engine's first line
		// must carry that same length and offset.
		assertNotEquals(0, asset.getStartOffset());
		assertTrue(engine().get(0).matches("nativeInitResourcesRoot \\d+ " + asset.getLength() + " " + asset.getStartOffset()));
		// A missing asset adds no second nativeInitResourcesRoot line.
		new ABCEngineControllerJava(mActivity).initResourcesFromAssets("missing.mp3");
		assertEquals(1, engine().stream().filter(line -> line.startsWith("nativeInitResourcesRoot")).count());
	}

	@Test
	public void localizedStringsAndTasksOnTheRenderingThread() throws Exception {
		launchWithExpansionFile();
		// Here the lookup returns the key itself.
		assertEquals("rate_it_ok", ABCEngineControllerJava.getLocalizedString("rate_it_ok"));
		final String[] thread = { null };
		// The thread name is checked against GLThread, the prefix the platform's GLSurfaceView
		// gives its rendering thread.
		ABCEngineControllerJava.performTaskOnRenderingThread(() -> {
			thread[0] = Thread.currentThread().getName();
			System.out.println("ABCProject task");
		});
		awaitEngine("task");
		assertTrue(thread[0].startsWith("GLThread"));
	}

	@Test
	public void soundsAreCountedPlayedAndStopped() throws Exception {
		launchWithExpansionFile();
		ABCSoundPlayer sounds = ABCEngineControllerJava.mSoundPlayer;
		// Two loads then one release leave hit.wav playable. The release at the later step then
		// makes plays return 0, so loads are counted and the last release unloads.
		sounds.loadSound("hit.wav");
		sounds.loadSound("hit.wav");
		sounds.releaseSound("hit.wav");
		sounds.setVolume(0.5f);
		// looping true becomes SoundPool's loop -1, which SoundPoolShadow records as "looping".
		int looped = sounds.playSound("hit.wav", true);
		int once = sounds.playSound("hit.wav", false);
		assertEquals("looping", SoundPoolShadow.sStreams.get(looped));
		assertEquals("playing", SoundPoolShadow.sStreams.get(once));
		assertEquals(0.5f, SoundPoolShadow.sVolume, 0);
		// An unknown name gives stream id 0.
		assertEquals(0, sounds.playSound("missing.wav", false));

		sounds.pauseAll();
		assertEquals("paused", SoundPoolShadow.sStreams.get(looped));
		sounds.resumeAll();
		assertEquals("playing", SoundPoolShadow.sStreams.get(looped));
		// Stopping by name stops every stream of that sound, both the looped one and the one-shot.
		sounds.stopSound("hit.wav");
		assertEquals("stopped", SoundPoolShadow.sStreams.get(looped));
		assertEquals("stopped", SoundPoolShadow.sStreams.get(once));
		int third = sounds.playSound("hit.wav", false);
		sounds.stopSound(third);
		assertEquals("stopped", SoundPoolShadow.sStreams.get(third));

		int last = sounds.playSound("hit.wav", false);
		// Turning sound off stops the stream still playing and makes plays return 0 until it is
		// turned back on.
		sounds.setSoundOn(false);
		assertEquals("stopped", SoundPoolShadow.sStreams.get(last));
		assertEquals(0, sounds.playSound("hit.wav", false));
		sounds.setSoundOn(true);
		sounds.releaseSound("hit.wav");
		assertEquals(0, sounds.playSound("hit.wav", false));
		sounds.loadSound("hit.wav");
		// freeAll unloads the sound even though it was just loaded again.
		sounds.freeAll();
		assertEquals(0, sounds.playSound("hit.wav", false));
	}

	@Test
	public void musicPlaysFromTheAssets() throws Exception {
		// Gives every source a 1000 ms duration with no preparation delay, so the shadow
		// MediaPlayer can prepare and play it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		launchWithExpansionFile();
		ABCMusicPlayer music = ABCEngineControllerJava.mMusicPlayer;
		// A loop count of -1 sets looping, while the count of 2 below does not.
		music.playMusic("hit.wav", -1);
		assertTrue(music.isMusicPlaying());
		assertTrue(music.mMediaPlayer.isLooping());
		music.setMusicVolume(0.3f);
		assertEquals(0.3f, shadowOf(music.mMediaPlayer).getLeftVolume(), 0);
		music.pauseAll();
		assertFalse(music.isMusicPlaying());
		music.resumeAll();
		assertTrue(music.isMusicPlaying());
		music.playMusic("hit.wav", 2);
		assertFalse(music.mMediaPlayer.isLooping());
		music.stopAll();
		assertFalse(music.isMusicPlaying());

		// A file that fails to load leaves nothing playing and logs the failure under tag abc.
		music.playMusic("missing.ogg", -1);
		assertFalse(music.isMusicPlaying());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("abc");
		assertEquals("Failed to load music missing.ogg", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void settingsAreKeptAcrossInstances() {
		// Every instance reads the same stored preferences, so a new one sees values the first
		// wrote. Missing keys read as zero for numbers.
		ABCUserSettings first = new ABCUserSettings(RuntimeEnvironment.getApplication());
		first.setInt("level", 7);
		first.setFloat("volume", 0.25f);
		first.setString("name", "Olaf");
		ABCUserSettings second = new ABCUserSettings(RuntimeEnvironment.getApplication());
		assertEquals(7, second.getInt("level"));
		assertEquals(0.25f, second.getFloat("volume"), 0);
		assertEquals("Olaf", second.getString("name"));
		assertEquals(0, second.getInt("none"));
		assertEquals(0.0f, second.getFloat("none"), 0);
		assertEquals("", second.getString("none"));
	}

	/**
	 * Builds an event from x, y pairs, where pointer i gets id i and the i-th pair. For example,
	 * touch(a, 10, 20, 30, 40) makes id 0 at (10, 20) and id 1 at (30, 40).
	 */
	private static MotionEvent touch(int aAction, float... aXY) {
		int count = aXY.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = aXY[2 * i];
			coords[i].y = aXY[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, aAction, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
