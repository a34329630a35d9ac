/*
 * Plays one background track at a time from assets under a fixed root. A single MediaPlayer is
 * reused, and each playMusic call resets and reloads it. Volume, pause, resume and stop all act on
 * that same player.
 */
package com.abc.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

class ABCMusicPlayer {

	public Context			mContext;
	MediaPlayer				mMediaPlayer = null;
	private String 			mSoundsRoot;
	
	
	public ABCMusicPlayer(Context aContext, String aSoundsRoot) {
		
		mContext = aContext;
		mMediaPlayer = new MediaPlayer();
		mSoundsRoot = aSoundsRoot;
	}	
		
	public void playMusic(String aFileName, int aLoops) {
		AssetFileDescriptor fd = null;
		try {
			fd = mContext.getAssets().openFd(mSoundsRoot + aFileName);
			
			// reset returns the player to its idle state, so a new source can be set whatever it
			// was doing before.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// Only -1 loops forever; any other value, including 3, plays the track once.
			mMediaPlayer.setLooping(aLoops == -1);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
		catch (Exception e) {
			// If the asset can't be opened, the previous track keeps playing; a failure after
			// reset leaves the player with no source.
			Log.i("abc","Failed to load music " + aFileName);
			return;
		}
		finally {
			// The player keeps its own copy of the descriptor.
			try { if (fd != null) fd.close(); } catch (IOException e) {}
		}
	}
	
	public void setMusicVolume(float a_volume) {
		mMediaPlayer.setVolume(a_volume, a_volume);
	}
	
	public boolean isMusicPlaying() {
		return mMediaPlayer.isPlaying();
	}
	
	public void pauseAll () {
		mMediaPlayer.pause();
	}
	
	public void resumeAll () {
		mMediaPlayer.start();
	}
	
	public void stopAll (){
		mMediaPlayer.stop();
	}


}
