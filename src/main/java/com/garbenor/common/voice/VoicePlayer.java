package com.garbenor.common.voice;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one voice file at a time and tells its listeners when it starts, stops, completes or
 * fails. Users call {@link #initial()} and {@link #release()} in pairs.
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

	public interface OnVoicePlayListener{
		public void onVoicePlayStarted(VoicePath voicePath);
		
		public void onVoicePlayStoped(VoicePath voicePath);
		
		public void onVoicePlayCompletioned(VoicePath voicePath);
		
		public void onVoicePlayErrored(VoicePath voicePath);
	}
	
	public static class SimpleVoicePath implements VoicePath{
		private String mPath;
		
		public SimpleVoicePath(String path){
			mPath = path;
		}
		
		@Override
		public String getVoiceFilePath() {
			return mPath;
		}

		@Override
		public boolean equals(Object o) {
			if(this == o){
				return true;
			}
			if(o == null || !(o instanceof VoicePath)){
				return false;
			}
			return TextUtils.equals(mPath, ((VoicePath)o).getVoiceFilePath());
		}

		@Override
		public int hashCode() {
			return mPath == null ? 0 : mPath.hashCode();
		}
	}
	
	private static VoicePlayer sInstance;
	
	public static synchronized VoicePlayer getInstance(){
		if(sInstance == null){
			sInstance = new VoicePlayer();
		}
		return sInstance;
	}
	
	private int mInitialCount;
	private MediaPlayer mMediaPlayer;
	private VoicePath mPlayingPath;
	private List<OnVoicePlayListener> mListeners = new ArrayList<OnVoicePlayListener>();
	
	private VoicePlayer(){
	}
	
	public void initial(){
		mInitialCount++;
	}
	
	/**
	 * The last release stops the playing voice.
	 */
	public void release(){
		if(mInitialCount > 0 && --mInitialCount == 0){
			stop();
		}
	}
	
	public void addVoicePlayListener(OnVoicePlayListener listener){
		if(!mListeners.contains(listener)){
			mListeners.add(listener);
		}
	}
	
	public void removeVoicePlayListener(OnVoicePlayListener listener){
		mListeners.remove(listener);
	}
	
	public boolean isPlaying(){
		return mPlayingPath != null;
	}
	
	public boolean isPlaying(VoicePath path){
		return mPlayingPath != null && mPlayingPath.equals(path);
	}
	
	/**
	 * In milliseconds; 0 when nothing plays.
	 */
	public int getCurrentPlayPosition(){
		return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
	}
	
	/**
	 * Stops the playing voice first.
	 */
	public void play(VoicePath path){
		stop();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mPlayingPath = path;
		try{
			mMediaPlayer.setDataSource(path.getVoiceFilePath());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}catch(Exception e){
			finish();
			for(OnVoicePlayListener l : new ArrayList<OnVoicePlayListener>(mListeners)){
				l.onVoicePlayErrored(path);
			}
			return;
		}
		for(OnVoicePlayListener l : new ArrayList<OnVoicePlayListener>(mListeners)){
			l.onVoicePlayStarted(path);
		}
	}
	
	public void stop(){
		VoicePath path = finish();
		if(path != null){
			for(OnVoicePlayListener l : new ArrayList<OnVoicePlayListener>(mListeners)){
				l.onVoicePlayStoped(path);
			}
		}
	}
	
	private VoicePath finish(){
		VoicePath path = mPlayingPath;
		mPlayingPath = null;
		if(mMediaPlayer != null){
			try{
				mMediaPlayer.stop();
			}catch(Exception e){
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return path;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		VoicePath path = finish();
		if(path != null){
			for(OnVoicePlayListener l : new ArrayList<OnVoicePlayListener>(mListeners)){
				l.onVoicePlayCompletioned(path);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		VoicePath path = finish();
		if(path != null){
			for(OnVoicePlayListener l : new ArrayList<OnVoicePlayListener>(mListeners)){
				l.onVoicePlayErrored(path);
			}
		}
		return true;
	}
}
