package com.garbenor.im.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.garbenor.core.XApplication;
import com.garbenor.mediarecord.AsyncMediaRecorder;
import com.garbenor.mediarecord.MediaRecordManager;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.UUID;

/**
 * Press-to-talk on a view: pressing starts a voice recording (if the listener allows it),
 * releasing ends it and hands the file to the listener; the cancel handler may drop it.
 */
public class RecordViewHelper implements View.OnTouchListener,MediaRecordManager.OnRecordListener{
	
	public interface OnRecordListener{
		public boolean onRecordCheck();
		
		public void onRecordStarted();
		
		public void onRecordFailed();
		
		public void onRecordEnded(String path);
	}
	
	public interface CancelHandler{
		public boolean isCancel(MotionEvent event,View talkView,View alertView);
	}
	
	private OnRecordListener	mListener;
	private CancelHandler		mCancelHandler;
	private boolean				mDelayHandleDown;
	private int[]				mImageTalkResIds;
	private View				mTalkView;
	private AsyncMediaRecorder	mRecorder;
	private String				mPath;
	private boolean				mCancel;
	
	public RecordViewHelper setOnRecordListener(OnRecordListener listener){
		mListener = listener;
		return this;
	}
	
	public RecordViewHelper setCancelHandler(CancelHandler handler){
		mCancelHandler = handler;
		return this;
	}
	
	public RecordViewHelper setDelayHandleDown(boolean delay){
		mDelayHandleDown = delay;
		return this;
	}
	
	public RecordViewHelper setImageTalkResIds(int... resIds){
		mImageTalkResIds = resIds;
		return this;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void onCreate(View parent){
		mTalkView = parent;
		parent.setOnTouchListener(this);
		mRecorder = new AsyncMediaRecorder(this);
	}
	
	public void onResume(){
	}
	
	public void onPause(){
		stop(true);
	}
	
	public void onDestroy(){
		stop(true);
	}
	
	private void stop(boolean cancel){
		if(mRecorder != null && mRecorder.isRecording()){
			mCancel = cancel;
			mRecorder.stopRecord();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(mListener == null || mListener.onRecordCheck()){
				mCancel = false;
				File folder = new File(SystemUtils.getExternalCachePath(XApplication.getApplication()), "voice");
				folder.mkdirs();
				mPath = new File(folder, UUID.randomUUID().toString() + ".amr").getAbsolutePath();
				mRecorder.startRecord(mPath);
			}
			return true;
		case MotionEvent.ACTION_UP:
			stop(mCancelHandler != null && mCancelHandler.isCancel(event, mTalkView, null));
			return true;
		case MotionEvent.ACTION_CANCEL:
			stop(true);
			return true;
		}
		return true;
	}

	@Override
	public void onStarted(boolean success) {
		if(mListener != null){
			if(success){
				mListener.onRecordStarted();
			}else{
				mListener.onRecordFailed();
			}
		}
	}

	@Override
	public void onStoped(boolean success) {
		if(mListener != null && success && !mCancel){
			mListener.onRecordEnded(mPath);
		}
	}

	@Override
	public void onInterrupted() {
		if(mListener != null){
			mListener.onRecordFailed();
		}
	}

	@Override
	public void onDecibelChanged(double decibel) {
	}

	@Override
	public void onExceedMaxTime() {
		stop(false);
	}
}
