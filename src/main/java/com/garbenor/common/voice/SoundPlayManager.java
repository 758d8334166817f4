package com.garbenor.common.voice;

import android.media.MediaPlayer;

import com.garbenor.core.XApplication;

/**
 * Plays short sounds of the app's raw resources.
 */
public class SoundPlayManager {

	public static void playSound(int rawResId){
		MediaPlayer mp = MediaPlayer.create(XApplication.getApplication(), rawResId);
		if(mp != null){
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
	}
}
