/*
 * Does the GL thread's work for one view, in the order a real host calls it: the surface is
 * created, sized to the given width and height, and one frame is drawn.
 */
package com.abc.engine;

import android.view.View;

// The GL host's part that Robolectric lacks: it never creates a GL surface, so the tests hand the
// surface callbacks to the view's renderer as the GL thread would.
public class EngineHost {

	public static void createSurface(View aView, int aWidth, int aHeight) {
		ABCJavaRenderer renderer = ((ABCSurfaceView) aView).mRenderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, aWidth, aHeight);
		renderer.onDrawFrame(null);
	}
}
