/*
 * Every test class extends this to launch the activity under Robolectric and watch the engine.
 * Before each test System.out is copied into a buffer, and engine() keeps only lines starting with
 * "ABCProject ", so tests compare engine calls as strings. awaitEngine polls that buffer for lines
 * sent from another thread. Static controller fields are cleared first, so each launch builds its
 * players and settings again.
 */
package com.welberex.DrunkVikings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.abc.engine.ABCEngineControllerJava;
import com.abc.engine.EngineHost;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Starts the game as Android would, each test in a new process, and reads the lines that the
// engine's stand-in prints for each call that reaches it.
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected ActivityController<DVikingsActivity> mController;
	protected DVikingsActivity mActivity;
	private PrintStream mStdout;
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

	@Before
	public void newProcess() {
		ABCEngineControllerJava.mSoundPlayer = null;
		ABCEngineControllerJava.mMusicPlayer = null;
		ABCEngineControllerJava.mUserSettings = null;
		ABCEngineControllerJava.mLoadingDelegate = null;
		// Reset because one test turns it on, and it would otherwise carry into the next test.
		DVikingsActivity.LOAD_RES_FROM_ASSETS = false;
		mStdout = System.out;
		// Each byte goes to both the buffer and the real stdout, so output stays visible while
		// tests read it.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				mOut.write(b);
				mStdout.write(b);
			}
		}, true));
	}

	@After
	public void restoreOut() {
		System.setOut(mStdout);
	}

	/** The expansion file, as a finished download leaves it: a sparse file of the expected size. */
	protected File writeExpansionFile() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Names the main expansion file for version code 7 where the downloader expects it.
		File file = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 7)));
		file.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// setLength writes no content, so a file of this size is made quickly.
		raf.setLength(22521296L);
		raf.close();
		return file;
	}

	/** Created, started and resumed, with READ_PHONE_STATE granted as an install would. */
	protected DVikingsActivity launch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// idle() then runs whatever the activity posted to the main looper while starting.
		mController = Robolectric.buildActivity(DVikingsActivity.class).create().start().resume();
		mActivity = mController.get();
		idle();
		return mActivity;
	}

	protected DVikingsActivity launchWithExpansionFile() throws Exception {
		writeExpansionFile();
		return launch();
	}

	protected void idle() {
		// Only main-looper tasks run here, which leaves rendering-thread work to awaitEngine.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected FrameLayout frame() {
		return (FrameLayout) mActivity.findViewById(R.id.layout_frame);
	}

	protected View glView() {
		return mActivity.findViewById(10101010);
	}

	/** The GL host creates the surface (800 x 480) and draws one frame. */
	protected View createSurface() {
		View view = glView();
		EngineHost.createSurface(view, 800, 480);
		return view;
	}

	/** The engine's lines so far, without the "ABCProject " prefix. */
	protected List<String> engine() {
		List<String> lines = new ArrayList<String>();
		// The whole buffer is read on each call, so the list always starts from the test's first
		// line and grows as more lines arrive.
		for (String line : new String(mOut.toByteArray()).split("\n"))
			if (line.startsWith("ABCProject ")) lines.add(line.substring(11));
		return lines;
	}

	/** Waits for lines that the rendering thread sends, in this order after what came before. */
	protected void awaitEngine(String... aLines) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts, so a missing line
		// fails with the lines actually seen.
		for (int i = 0; i < 100 && !containsInOrder(engine(), aLines); i++)
			Thread.sleep(50);
		assertTrue("engine got " + Arrays.asList(aLines) + " in " + engine(), containsInOrder(engine(), aLines));
	}

	private static boolean containsInOrder(List<String> lines, String[] expected) {
		int at = 0;
		for (String line : lines)
			if (at < expected.length && line.equals(expected[at])) at++;
		return at == expected.length;
	}
}
