package com.garbenor.mediarecord;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's voice recorder: records into one file and tells its listeners. Users call
 * {@link #open()} and {@link #close()} in pairs.
 */
public class MediaRecordManager {

	public interface OnRecordListener{
		public void onStarted(boolean success);
		
		public void onStoped(boolean success);
		
		public void onInterrupted();
		
		public void onDecibelChanged(double decibel);
		
		public void onExceedMaxTime();
	}
	
	private static MediaRecordManager sInstance;
	
	public static synchronized MediaRecordManager getInstance(Context context){
		if(sInstance == null){
			sInstance = new MediaRecordManager(context.getApplicationContext());
		}
		return sInstance;
	}
	
	private String mRecordFilePath;
	private int mOpenCount;
	private AsyncMediaRecorder mRecorder;
	private List<OnRecordListener> mListeners = new ArrayList<OnRecordListener>();
	
	private MediaRecordManager(Context context){
		File dir = context.getExternalCacheDir();
		if(dir == null){
			dir = context.getCacheDir();
		}
		mRecordFilePath = new File(dir, "record.amr").getAbsolutePath();
		mRecorder = new AsyncMediaRecorder(new OnRecordListener() {
			@Override
			public void onStarted(boolean success) {
				for(OnRecordListener l : new ArrayList<OnRecordListener>(mListeners)){
					l.onStarted(success);
				}
			}
			
			@Override
			public void onStoped(boolean success) {
				for(OnRecordListener l : new ArrayList<OnRecordListener>(mListeners)){
					l.onStoped(success);
				}
			}
			
			@Override
			public void onInterrupted() {
				for(OnRecordListener l : new ArrayList<OnRecordListener>(mListeners)){
					l.onInterrupted();
				}
			}
			
			@Override
			public void onDecibelChanged(double decibel) {
				for(OnRecordListener l : new ArrayList<OnRecordListener>(mListeners)){
					l.onDecibelChanged(decibel);
				}
			}
			
			@Override
			public void onExceedMaxTime() {
				for(OnRecordListener l : new ArrayList<OnRecordListener>(mListeners)){
					l.onExceedMaxTime();
				}
			}
		});
	}
	
	public void open(){
		mOpenCount++;
	}
	
	/**
	 * The last close ends a running record, which then counts as interrupted.
	 */
	public void close(){
		if(mOpenCount > 0 && --mOpenCount == 0 && mRecorder.isRecording()){
			for(OnRecordListener l : new ArrayList<OnRecordListener>(mListeners)){
				l.onInterrupted();
			}
			mRecorder.stopRecord();
		}
	}
	
	public void addOnRecordListener(OnRecordListener listener){
		if(!mListeners.contains(listener)){
			mListeners.add(listener);
		}
	}
	
	public void removeOnRecordListener(OnRecordListener listener){
		mListeners.remove(listener);
	}
	
	public String getRecordFilePath(){
		return mRecordFilePath;
	}
	
	public void startRecord(){
		mRecorder.startRecord(mRecordFilePath);
	}
	
	public void stopRecord(){
		mRecorder.stopRecord();
	}
}
