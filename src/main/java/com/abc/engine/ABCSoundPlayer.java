/*
 * Plays short sound effects from assets through one SoundPool of up to 20 simultaneous streams,
 * keyed by file name. loadSound and releaseSound keep a reference count per name, so a sample
 * shared by several users is loaded once and unloaded with the last release. playSound records
 * each started stream against its name, which lets stopSound by name, pauseAll, resumeAll and
 * stopAll find the live streams.
 */
package com.abc.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ABCSoundPlayer {

	public Context			mContext;
	private SoundPool		mSoundPool;
	/**
	 * Read at each playSound, so a change affects only streams started afterwards.
	 */
	private float			mVolume;
	private String 			mSoundsRoot;
	private HashMap<String, Integer> mSoundPoolMap;
	private HashMap<String, Integer> mReferences;
	/**
	 * Maps stream ID to sound name; entries are added on a successful play and removed by the stop
	 * methods.
	 */
	private HashMap<Integer, String> mStreamIds;
	
	private boolean 		mSoundOn;
	
	public ABCSoundPlayer(Context aContext, String aSoundsRoot) {
		mContext = aContext;
		mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 100);
		mSoundPoolMap = new HashMap<String, Integer>();
		mReferences = new HashMap<String, Integer>();
		mStreamIds = new HashMap<Integer, String>();
		mSoundsRoot = aSoundsRoot;
		mVolume = 1f;
		mSoundOn = true;
	}
	
	public void setSoundOn(boolean a_on) {
		mSoundOn = a_on;
		
		// Turning sound off also stops and forgets every tracked stream; turning it on again
		// resumes none of them.
		if (!mSoundOn) stopAll();
	}
	
	public void loadSound(String aSoundFile) {
		try {
			// Example: loading the same file twice loads it once and leaves its count at 2; one
			// releaseSound then drops the count to 1 and keeps the sample loaded.
			Integer counter = mReferences.get(aSoundFile);
			if (counter == null) {
		    	mSoundPoolMap.put(aSoundFile, 
		    			mSoundPool.load(mContext.getAssets().openFd(mSoundsRoot + aSoundFile), 1));
				mReferences.put(aSoundFile, 1);
			} else
				mReferences.put(aSoundFile, counter+1);
		}
		catch (IOException e) {
			Log.e("abc","loadSound("+aSoundFile+")");
			e.printStackTrace();
		}
	}
	
	public void unloadSound(String aSound) {
		// Unloading here ignores the reference count.
		stopSound(aSound);
		// The sample is unloaded only after every tracked stream playing it has been stopped.
		mSoundPool.unload(mSoundPoolMap.get(aSound));
		mSoundPoolMap.remove(aSound);
		mReferences.remove(aSound);
	}
		
	public int playSound(String aSound, boolean loop) {
		// Returns 0, which SoundPool uses to signal failure rather than as a stream ID, both when
		// sound is off and when the name was never loaded.
		if (mSoundOn == false) return 0;
		
		Integer id = mSoundPoolMap.get(aSound);
		if (id == null) 
			Log.i("abc","Sound " + aSound + " is not exists.");
		else {
			// With looping, -1 repeats endlessly; otherwise 0 plays once.
			int stream_id = mSoundPool.play(id,
					mVolume,
		    		mVolume,
		    		1, /* priority */
		    		loop ? -1 : 0, /* loop */
		    		1f); /* playback rate (1.0 = normal playback = 1f)*/
		    // A 0 from SoundPool means playback failed, so nothing is tracked.
		    if (stream_id != 0)
		    	mStreamIds.put(stream_id, aSound);
		    return stream_id;
		}
		return 0;
	}
	
	public void stopSound(int aStreamId) {
		mSoundPool.stop(aStreamId);
		mStreamIds.remove(aStreamId);
	}
		
	public void stopSound(String aSound) {
		Iterator<Map.Entry<Integer, String>> itr = mStreamIds.entrySet().iterator();
		Map.Entry<Integer, String> ent;
		while (itr.hasNext()) {
			ent = itr.next();
			// Removal goes through the iterator, because removing from the map directly during
			// iteration throws ConcurrentModificationException.
			if (aSound.equals(ent.getValue())) {
				mSoundPool.stop(ent.getKey());
				itr.remove();
			}
		}
	}
	
	public void releaseSound(String aSound) {
		Integer counter = mReferences.get(aSound);
		// Releasing a name that is not loaded, or is already unloaded, does nothing.
		if (counter == null) return;
		
		counter--;
		if (counter <= 0)
			unloadSound(aSound);
		else
			mReferences.put(aSound, counter);
	}

	public void setVolume(float aVolume) {
		mVolume = aVolume;
	}
	
	public void pauseAll() {
		// Pausing keeps the stream IDs, so resumeAll can restart the same streams.
		Iterator<Integer> itr = mStreamIds.keySet().iterator();
		while (itr.hasNext()) {
			mSoundPool.pause(itr.next());
		}
	}
	
	public void stopAll() {
		Iterator<Integer> itr = mStreamIds.keySet().iterator();
		while (itr.hasNext()) {
			mSoundPool.stop(itr.next());
		}
		mStreamIds.clear();
	}
	
	public void resumeAll() {
		Iterator<Integer> itr = mStreamIds.keySet().iterator();
		while (itr.hasNext()) {
			mSoundPool.resume(itr.next());
		}
	}
	
	public void freeAll() {
		// stopAll runs first, so no tracked stream still plays a sample being unloaded; the pool
		// itself stays usable for new loads.
		stopAll();
		Collection<Integer> c = mSoundPoolMap.values();
	    Iterator<Integer> itr = c.iterator();
	    while(itr.hasNext()) {
	    	Integer id = itr.next();
	    	mSoundPool.unload(id);
	    }
	    mSoundPoolMap.clear();
	    mReferences.clear();
	    mStreamIds.clear();
	}
        
}
