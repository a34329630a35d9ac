/*
 * Hosts the GL surface and turns touch, key and accelerometer input into native engine calls.
 * Touches are kept in a map by pointer ID and updated from each MotionEvent. All of them are then
 * reported, and ended or cancelled touches are dropped after their final report. Key and sensor
 * events are copied and queued onto the rendering thread through queueEvent, but only while
 * m_isSurfaceCreated is set; the renderer sets it and the controller clears it on pause.
 */
package com.abc.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ABCSurfaceView extends GLSurfaceView implements SensorEventListener { 
	
	private class ABCTouch {
		public int		touchId;
		public float	touchX;
		public float    touchY;
		public int		touchPhase;	// 0 - Began; 1 - Moved; 3 - Ended; 4 - Cancelled;
	}
	
	/**
	 * Keyed by pointer ID; an entry lives from the first event that mentions the pointer until it
	 * has been reported in phase 3 or 4.
	 */
	HashMap<Integer, ABCTouch>		map = new HashMap<Integer, ABCTouch>();
	
	ABCJavaRenderer					mRenderer;
	boolean							m_isSurfaceCreated = false;
	
	static final int				MAX_TOUCH = 10;
	
	public ABCSurfaceView(Context context)
	{
		super(context);
		mRenderer = new ABCJavaRenderer(this);
		setRenderer(mRenderer);
	}
	
	private static native void nativeTouchEvent(int pX, int pY, int pID, int pPhase, float pVelocity);

	/**
	 * Every tracked touch is reported on each call, not just the one that changed, and the
	 * velocity is always 0.
	 */
	public void processTouchMap () {
	    Collection<ABCTouch> c = map.values();
	    Iterator<ABCTouch> itr = c.iterator();
		ABCTouch curTouch;
		
	    while(itr.hasNext()){
			curTouch = itr.next();
			
			nativeTouchEvent((int)curTouch.touchX, (int)curTouch.touchY, curTouch.touchId, curTouch.touchPhase, 0);
			
			if (curTouch.touchPhase == 3 || curTouch.touchPhase == 4) {
				itr.remove();
			}
		}		
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		
		// Touches that arrive before the surface exists are consumed but not recorded.
		if (m_isSurfaceCreated == false) return true;
		
		// The action's pointer index is extracted and mapped to a stable pointer ID. Example: a
		// second finger going down gives ACTION_POINTER_DOWN with index 1, and that pointer's ID
		// then gets phase 0.
		int pID = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
		pID = event.getPointerId(pID);
		ABCTouch curTouch = map.get(pID);
		if (curTouch == null) {
			curTouch = new ABCTouch();
			curTouch.touchId = pID;
			map.put(pID, curTouch);
		}
		
		int pPhase;
	    switch (event.getAction() & MotionEvent.ACTION_MASK ) {
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	pPhase = 0;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	pPhase = 1;
	        	break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_POINTER_UP:
	        	pPhase = 3;
	            break;
	        case MotionEvent.ACTION_CANCEL:
	        	pPhase = 4;
	            break;
	        default:
	        	pPhase = 4;
	        	break;
    	}
	    
	    // Only the pointer named by the action gets this phase; the other pointers are handled in
	    // the loop below.
	    curTouch.touchPhase = pPhase;

	    // Every pointer in the event gets fresh coordinates. Pointers first seen here start as
	    // began. On a move, tracked touches become moved unless they are already ended or
	    // cancelled; on other actions they keep their previous phase.
	    for (int pi = 0; pi < event.getPointerCount(); pi++) {
	    	pID = event.getPointerId(pi);
	    	curTouch = map.get(pID);
	    	if (curTouch == null) {
	    		curTouch = new ABCTouch();
	    		curTouch.touchId = pID;
	    		curTouch.touchPhase = 0;
	    		map.put(pID, curTouch);
	    	}
	    	else if (pPhase == 1) {
	    		// correct touch Phase
	    		if (curTouch.touchPhase == 3 || curTouch.touchPhase == 4) {
	    			// don't change phase of ended or cancelled touches
	    		}
	    		else
	    			curTouch.touchPhase = pPhase;
	    	}
	    	curTouch.touchX = event.getX(pi);
	    	curTouch.touchY = event.getY(pi);
	    }

	    // Reports from the UI thread, calling native code directly rather than through queueEvent.
	    processTouchMap ();

	    return true;
	}
		
	/**
	 * Home and volume keys go to the default handling; every other key is consumed by returning
	 * true.
	 */
	public boolean isPassThroughKey(int aKeyCode) {
		if (aKeyCode == KeyEvent.KEYCODE_HOME || 
			aKeyCode == KeyEvent.KEYCODE_VOLUME_UP ||
			aKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
			aKeyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
			return true;
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A copy is made so the queued runnable does not depend on the framework's event object
		// after this call returns.
		final KeyEvent tEvent = new KeyEvent(event);
		// Auto-repeat downs are ignored, so a held key reaches native code only once until it is
		// released.
		if (m_isSurfaceCreated && event.getRepeatCount() == 0) {
			queueEvent(new Runnable() {
				public void run() { mRenderer.onKeyDown(keyCode, tEvent); }
			});
		}
		
		return (isPassThroughKey(keyCode) ? super.onKeyDown(keyCode, event) : true);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		final KeyEvent tEvent = new KeyEvent(event);
		if (m_isSurfaceCreated) {
			queueEvent(new Runnable() {
				public void run() { mRenderer.onKeyUp(keyCode, tEvent); }
			});
		}
		
		return (isPassThroughKey(keyCode) ? super.onKeyUp(keyCode, event) : true);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (m_isSurfaceCreated) {
			// The framework reuses the event object, so its values are copied before queueing.
			final float[] tValues = event.values.clone();
			queueEvent(new Runnable() {
				// Readings are divided by ten, so a device at rest reading 9.81 m/s2 arrives as
				// about 0.98.
				public void run() { mRenderer.onAccelerometer(tValues[0]/10.0f, tValues[1]/10.0f, tValues[2]/10.0f); }
			});
		}
	}

}
