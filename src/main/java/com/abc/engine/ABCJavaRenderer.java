/*
 * Implements the GL renderer callbacks by calling the native engine on the rendering thread.
 * Surface creation initialises the locale, audio, settings and engine, a resize passes the
 * viewport size, and each frame renders. The key and accelerometer methods are invoked from
 * runnables that the surface view queues, so they also run on this thread. Setting the view's
 * m_isSurfaceCreated flag last in onSurfaceCreated lets queued input reach native code only after
 * initialisation.
 */
package com.abc.engine;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ABCJavaRenderer implements GLSurfaceView.Renderer {

	/**
	 * Held weakly, so this renderer's reference alone does not keep the view from being collected.
	 */
	private WeakReference<ABCSurfaceView>	m_view = null;
	boolean  m_kindleFire = false;
	
	public ABCJavaRenderer(ABCSurfaceView a_view) {
		m_view = new WeakReference<ABCSurfaceView>(a_view);
	}
	
	// ------------------------
	// Event handling methods
	// ------------------------
	
	public void onKeyDown(int aKeyCode, final KeyEvent a_event) {
		nativeKeyDown(aKeyCode);
	}
	
	public void onKeyUp(int aKeyCode, final KeyEvent a_event) {
		nativeKeyUp(aKeyCode);	
	}
	
	public void onAccelerometer(float a_x, float a_y, float a_z) {
		nativeAccelerometer(a_x, a_y, a_z);
	}
	
	// -------------------
	// Rendering methods
	// -------------------
	
	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();		
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		// When the flag is set, the view's own size is used instead of the size this callback
		// supplies.
		if (m_kindleFire) {
			nativeResize(m_view.get().getWidth(), m_view.get().getHeight());
		}
		else {
			nativeResize(width, height);
		}
		
		if (ABCEngineControllerJava.mLoadingDelegate != null) 
			ABCEngineControllerJava.mLoadingDelegate.onSurfaceResized();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Init locale
		String aLocale = Locale.getDefault().getLanguage();
		// Only the language code is passed, for example "en" for an English default locale.
		nativeInitLocale(aLocale);
		
		// Sound objects
		nativeInitSounds(ABCEngineControllerJava.mSoundPlayer,
						 ABCEngineControllerJava.mMusicPlayer);
		// The controller's init creates these static objects before it creates this renderer's
		// view, so they already exist here.
		nativeInitSettings(ABCEngineControllerJava.mUserSettings);
		
		// Init game
		nativeInit();
		nativeInitCallbacks();
		nativeResume();
	
	    // Set last, so that input and pause requests are queued only after native init and resume
	    // have run.
	    m_view.get().m_isSurfaceCreated = true;
   }
	
	// -------------------------------
	// Native implementations methods
	// -------------------------------
	
	private static native void nativeInit();
	private static native void nativeInitCallbacks();
	private static native void nativeInitLocale(String nLocale);
	private static native void nativeInitSounds(Object nSoundPlayer,
												Object nMusicPlayer);
	private static native void nativeInitSettings(Object nSettings);
	
	private static native void nativeResume();
	
	private static native void nativeRender();
	private static native void nativeResize(int w, int h);

	private static native void nativeKeyDown(int keyCode);
	private static native void nativeKeyUp(int aKeyCode);
	
	private static native void nativeAccelerometer(float a_x, float a_y, float a_z);

}
