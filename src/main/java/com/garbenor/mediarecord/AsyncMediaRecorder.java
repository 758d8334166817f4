package com.garbenor.mediarecord;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records AMR-NB voice into a file on a background thread. Reports go to the listener on the main
 * thread; a record stops by itself after {@link #TIME_RECORD_MAX} milliseconds.
 */
public class AsyncMediaRecorder {
	
	public static int TIME_RECORD_MAX = 60 * 1000;
	
	private static final int DecibelInterval = 200;
	
	private MediaRecordManager.OnRecordListener mListener;
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaRecorder mMediaRecorder;
	private long mStartTime;
	
	public AsyncMediaRecorder(MediaRecordManager.OnRecordListener listener){
		mListener = listener;
	}
	
	public boolean isRecording(){
		return mMediaRecorder != null;
	}
	
	public void startRecord(final String filePath){
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				MediaRecorder mr = null;
				try{
					mr = new MediaRecorder();
					mr.setAudioSource(MediaRecorder.AudioSource.MIC);
					mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mr.setOutputFile(filePath);
					mr.prepare();
					mr.start();
					mMediaRecorder = mr;
					mStartTime = System.currentTimeMillis();
					success = true;
				}catch(Exception e){
					e.printStackTrace();
					if(mr != null){
						mr.release();
					}
				}
				final boolean result = success;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onStarted(result);
						if(result){
							mHandler.postDelayed(mTicker, DecibelInterval);
						}
					}
				});
			}
		});
	}
	
	public void stopRecord(){
		mHandler.removeCallbacks(mTicker);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final boolean success = release();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onStoped(success);
					}
				});
			}
		});
	}
	
	private boolean release(){
		MediaRecorder mr = mMediaRecorder;
		mMediaRecorder = null;
		if(mr == null){
			return false;
		}
		boolean success = true;
		try{
			mr.stop();
		}catch(Exception e){
			success = false;
		}
		mr.release();
		return success;
	}
	
	private Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			MediaRecorder mr = mMediaRecorder;
			if(mr == null){
				return;
			}
			if(System.currentTimeMillis() - mStartTime >= TIME_RECORD_MAX){
				mListener.onExceedMaxTime();
				stopRecord();
				return;
			}
			int amplitude = 0;
			try{
				amplitude = mr.getMaxAmplitude();
			}catch(Exception e){
			}
			mListener.onDecibelChanged(amplitude > 0 ? 20 * Math.log10(amplitude) : 0);
			mHandler.postDelayed(this, DecibelInterval);
		}
	};
}
