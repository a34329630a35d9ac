/*
 * Checks that one launch followed by a first frame sets up everything at startup. That means the
 * GL view is placed and focused, push is registered, one more install is reported, and an
 * analytics session runs. It also means billing is bound, the engine's resource root is the whole
 * expansion file from offset 0, and the first resize and render arrive.
 */
package com.welberex.DrunkVikings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.abc.engine.ABCSurfaceView;
import com.arellomobile.android.push.PushManager;
import com.flurry.android.FlurryAgent;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

import org.junit.Test;

import java.util.Arrays;

// The start: the game launched with its expansion file in place, then the GL host creates the
// surface and draws a frame.
public class DVikingsLaunchTest extends GameTest {

	@Test
	public void launchWithTheExpansionFile() throws Exception {
		long length = writeExpansionFile().length();
		// Read before launch because the counter is static and may already be nonzero.
		int installs = SponsorPayAdvertiser.getInstallReports();

		launch();
		createSurface();

		assertSame(frame(), glView().getParent());
		assertTrue(glView() instanceof ABCSurfaceView);
		assertTrue(glView().hasFocus());
		assertNotNull(PushManager.getRegistered());
		assertEquals(installs + 1, SponsorPayAdvertiser.getInstallReports());
		assertTrue(FlurryAgent.isSessionActive());
		assertTrue(mActivity.mBillingService.isBound());
		// The root spans the file's full length starting at offset 0.
		assertTrue(engine().get(0).matches("nativeInitResourcesRoot \\d+ " + length + " 0"));
		assertTrue(engine().containsAll(Arrays.asList("nativeInit", "nativeResize 800 480", "nativeRender")));
		awaitEngine("nativeSetOfferwallRubies 0");
	}
}
