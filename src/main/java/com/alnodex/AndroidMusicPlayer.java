/*
 * Plays a byte range of an already open file descriptor on the music stream at full volume on both
 * channels, optionally looping. prepare() is synchronous, so Play blocks until the data is ready;
 * on any exception the player is released.
 */
package com.alnodex;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;

/** Minimal wrapper around {@code MediaPlayer}. */
public class AndroidMusicPlayer
{
	MediaPlayer mediaPlayer = new MediaPlayer();
	
	void Play(FileDescriptor fileDescriptor, long startOffset, long length, boolean looping) {
		Log.v("Alnodex", "FD: " + fileDescriptor.valid() + " So: " + startOffset + "  " + length);
		 try {
			 mediaPlayer.setDataSource(fileDescriptor, startOffset, length);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			mediaPlayer.setLooping(looping);
			mediaPlayer.setVolume(1, 1);
			mediaPlayer.start();
		} catch (Exception e) {
			Log.v("Alnodex", "MediaPlayer failed!\n");
			mediaPlayer.release();
		}
	}

}
