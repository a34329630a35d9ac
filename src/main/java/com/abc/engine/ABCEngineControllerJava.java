/*
 * Connects the native engine to the Android activity. It loads the engine's resource package,
 * creates the GL surface view and the shared sound, music and settings objects, and forwards
 * lifecycle, battery-low and accelerometer events to native code. Its static fields are shared
 * with the renderer and surface view, which read the players and the loading delegate when the
 * surface is created or resized. init must run before registerAccelerometer, onPause and onResume,
 * because those dereference the view it creates. onResume and onPause must alternate, since each
 * registers or unregisters the same receiver and sensor listener.
 */
package com.abc.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

// build a bridge between ABC Engine Java and Android platform
public class ABCEngineControllerJava {

	// *****************
	// Sound players
	// *****************
	
	public static ABCSoundPlayer		mSoundPlayer = null;
	/**
	 * Players and settings are static, so they outlive a single controller; init builds them once
	 * and afterwards only points the players at the new activity.
	 */
	public static ABCMusicPlayer		mMusicPlayer = null;
	
	public static ABCUserSettings		mUserSettings = null;
	
	// *************************************
	// Accelerometer support (and sensors)
	// *************************************
	
	public static SensorManager			mSensorManager = null;
	/**
	 * Set by init; when false, registerAccelerometer and onPause skip the sensor listener
	 * entirely.
	 */
	public static boolean				mNeedAccelerometer = false;
	
	// ***********************************************************************
	// Loading delegate (used to post processing after surface loaded)
	// ***********************************************************************
	
	public interface ABCEngineLoadingDelegate {
		// callback when surface is resized
		public void onSurfaceResized();
	}
	
	/**
	 * Invoked from the renderer's onSurfaceChanged on the rendering thread, after nativeResize, so
	 * the delegate sees the new size every time the surface changes.
	 */
	public static ABCEngineLoadingDelegate mLoadingDelegate = null;
	
	// *****************************************************************
	// Surface view, also accessed from the broadcast receiver
	// ***************************************************************** 
	
	private static ABCSurfaceView	mGLView = null;
	
	// **************************
	// Broad Cast Receiver
	// **************************
	
    private class BroadcastReceiver extends android.content.BroadcastReceiver {

        /**
         * Runs on the main thread. Only a battery-low broadcast that arrives while the surface
         * exists queues a native pause, with reason 1 to tell it apart from the lifecycle pause in
         * onPause, which passes 0.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (mGLView.m_isSurfaceCreated) {
        		if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
                	mGLView.queueEvent(new Runnable() {
                		public void run() { nativePause(1); }
                	});
                }
        	}
       }
   }
   private BroadcastReceiver 		m_broadcastReceiver = null;
	
	// ------------------------------
	// Primary activity
	// ------------------------------
	
	public ABCEngineControllerJava(Activity aAppActivity) {
		mAppActivity = aAppActivity;
		// One receiver instance is kept so that onPause unregisters exactly the object that
		// onResume registered.
		m_broadcastReceiver = new BroadcastReceiver();
	}
	
    public Activity		mAppActivity;
    
	/**
	 * Resolves the key on the native side, which receives its locale from the renderer when the
	 * surface is created.
	 */
	public static String getLocalizedString(String aStringKey) {
		return nativeGetLocalizedString(aStringKey);
	}
	
	/**
	 * Before init the task is dropped silently; otherwise it runs later on the GL rendering
	 * thread, where the renderer makes its native calls.
	 */
	public static void performTaskOnRenderingThread(Runnable a_task) {
		if (mGLView != null) mGLView.queueEvent(a_task);
	}
	
	// **************************************************
	// Native resource offset initializations
	// **************************************************
	public void initResourcesFromAssets(String aResourcesFile) {
		try {
			// openFd gives a descriptor into the package file, so the native side must read length
			// bytes starting at startOffset, not at the descriptor's start. If the asset cannot be
			// opened, nothing reaches the native side and the error is printed.
			AssetFileDescriptor afd = mAppActivity.getAssets().openFd(aResourcesFile);
			FileDescriptor fd = afd.getFileDescriptor();
	        long length = afd.getLength();
	        long startOffset = afd.getStartOffset();
	        
	        nativeInitResourcesRoot(fd, length, startOffset);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A standalone file needs no offset, so the whole file from byte zero is handed over; any
	 * exception, such as a missing file, is printed and the native side is not called.
	 */
	public void initResourcesFromExpansion(String aExpansionPath) {
		File file = new File(aExpansionPath);
		try {
			FileInputStream theFileStream = new FileInputStream(file);
			FileDescriptor fd = theFileStream.getFD();
			long length = file.length();
			long startOffset = 0;
			nativeInitResourcesRoot(fd, length, startOffset);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// -------------
	// Init engine
	// -------------
	
	public ABCSurfaceView init(final String aMusicRoot, boolean aNeedAccelerometer) {
		
		// Init sound
		if (mSoundPlayer == null) {
			// The settings object is created only here, with the first activity, and is not
			// rebound afterwards.
			mSoundPlayer = new ABCSoundPlayer(mAppActivity, aMusicRoot);
			mMusicPlayer = new ABCMusicPlayer(mAppActivity, aMusicRoot);	
			mUserSettings = new ABCUserSettings(mAppActivity);
		}
		else {
			// Later activities reuse the existing players and only swap the context they use to
			// open assets.
			mSoundPlayer.mContext = mAppActivity;
			mMusicPlayer.mContext = mAppActivity;
		}
		
		// Init accelerometer support
		mSensorManager = (SensorManager) mAppActivity.getSystemService(Context.SENSOR_SERVICE);
		mNeedAccelerometer = aNeedAccelerometer;
		
		// Create surface
        mGLView = new ABCSurfaceView(mAppActivity);
        mGLView.setId(10101010);
        mGLView.setFocusableInTouchMode(true);
		mGLView.requestFocus();
		
		return mGLView;
	}
	
	public void setKindleFire() {
		mGLView.mRenderer.m_kindleFire = true;
	}
	
	/**
	 * Samples at game rate; readings reach the view's onSensorChanged, which forwards them to the
	 * rendering thread only while the surface exists.
	 */
	public void registerAccelerometer() {
		if (mNeedAccelerometer) 
			mSensorManager.registerListener(mGLView, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);		
	}
	
	
	public void onPause() {

		// This must pair with the registration in onResume, since unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		UnregisterBroadcastReceiver();
		
		if (mNeedAccelerometer) mSensorManager.unregisterListener(mGLView);
	    
		// pause native side only when rendering thread alive
		if (mGLView.m_isSurfaceCreated) {
			// Queued rather than called directly, so the native pause runs on the rendering thread
			// like the renderer's native calls.
			mGLView.queueEvent(new Runnable() {
    			public void run() { 
    				nativePause(0);
    			}
			});
		}
		
		mGLView.onPause();
		
		// Clearing the flag stops the view and the receiver from queueing input or pauses until
		// the renderer's onSurfaceCreated sets it true again.
		mGLView.m_isSurfaceCreated = false; // important
	}
	
	public void onResume() {
		
		mGLView.onResume();
		
		// The view resumes before the listeners are registered; sensor events that arrive before
		// the surface is recreated are dropped by the view's flag check.
		registerAccelerometer();
		
		// Register battery low receiver
		RegisterBroadcastReceiver();
	}

	private void RegisterBroadcastReceiver() {
		// Passing a permission limits delivery to broadcasters that hold it; the null handler
		// makes onReceive run on the main thread.
		mAppActivity.registerReceiver(m_broadcastReceiver, 
        							  new IntentFilter(Intent.ACTION_BATTERY_LOW),
        							  "android.permission.BIND_DEVICE_ADMIN", 
        							  null);
	}
	
	private void UnregisterBroadcastReceiver() {
    	mAppActivity.unregisterReceiver(m_broadcastReceiver);
	}

	// Native functions
	private static native void nativeInitResourcesRoot(FileDescriptor aFileDescriptor,
													   long aSize,
													   long aOffset);	
	private static native String nativeGetLocalizedString(String nKey);
	private static native void nativePause(int aReason);

}
