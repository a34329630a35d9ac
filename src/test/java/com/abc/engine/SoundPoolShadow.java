/*
 * Replaces SoundPool wherever this shadow is installed. It keeps static records that tests read
 * directly: which sound ids are loaded, each stream's state and the left volume of the last play.
 */
package com.abc.engine;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.HashSet;

// The device's sound mixer for the tests: Robolectric's own SoundPool gives every stream the id 1
// and keeps no stream's state, so this one numbers the sounds and streams and keeps their state.
@Implements(SoundPool.class)
public class SoundPoolShadow {
	static final HashSet<Integer> sLoaded = new HashSet<Integer>();
	static final HashMap<Integer, String> sStreams = new HashMap<Integer, String>();
	static float sVolume;
	/**
	 * One counter numbers both sounds and streams, so no stream id ever equals a sound id and
	 * every id is unique.
	 */
	private static int sIds = 0;

	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		sLoaded.add(++sIds);
		return sIds;
	}

	@Implementation
	protected boolean unload(int soundID) {
		return sLoaded.remove(soundID);
	}

	@Implementation
	protected int play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
		// An unloaded sound, or one unloaded again, plays nothing and returns 0, which callers
		// treat as no stream.
		if (!sLoaded.contains(soundID)) return 0;
		sVolume = leftVolume;
		// Loop -1 repeats forever in SoundPool and is recorded as "looping", while any other count
		// is recorded as "playing".
		sStreams.put(++sIds, loop == -1 ? "looping" : "playing");
		return sIds;
	}

	@Implementation
	protected void pause(int streamID) {
		sStreams.put(streamID, "paused");
	}

	@Implementation
	protected void resume(int streamID) {
		sStreams.put(streamID, "playing");
	}

	@Implementation
	protected void stop(int streamID) {
		sStreams.put(streamID, "stopped");
	}
}
