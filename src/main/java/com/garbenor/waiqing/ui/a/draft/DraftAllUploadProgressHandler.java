/*
 * Counts finished uploads for one function and reports (finished, total) to a ProgressListener.
 * The constructor registers an execute listener with DraftUploadManager plus an activity destroy
 * hook that removes it. If an upload is already running, it restores both counts from the manager
 * and reports at once. setUploadStart resets the counts for a new batch, and each finish callback
 * increments them.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.common.ExecutorManager;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ProgressListener;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.utils.WUtils;

public class DraftAllUploadProgressHandler {

	private ProgressListener mProgressListener;
	/**
	 * Incremented on every finish callback whether or not bCompleted is true, so failures also
	 * advance progress.
	 */
	private int mFinishCount;
	private int mSize;
	
	public DraftAllUploadProgressHandler(BaseActivity activity,final ProgressListener progressListener){
		mProgressListener = progressListener;
		final String funId = WUtils.getFunId(activity);
		activity.registerPlugin(new ActivityPlugin<BaseActivity>(){
			@Override
			protected void onDestroy() {
				super.onDestroy();
				DraftUploadManager.getInstance().removeExecuteListener(funId, mExecuteListener);
			}
		});
		DraftUploadManager.getInstance().setExecuteListener(funId, mExecuteListener);
		if(DraftUploadManager.getInstance().hasUploading(funId)){
			mFinishCount = DraftUploadManager.getInstance().getFinishCount(funId);
			mSize = DraftUploadManager.getInstance().getUploadCount(funId);
			mProgressListener.onProgress(mFinishCount, mSize);
		}
	}
	
	/**
	 * Must be called before the batch is queued, or early finish callbacks would be counted
	 * against the previous total.
	 */
	public void setUploadStart(int size){
		mSize = size;
		mFinishCount = 0;
		mProgressListener.onProgress(mFinishCount, mSize);
	}
	
	private ExecutorManager.ExecuteListener<BaseItem> mExecuteListener = new ExecutorManager.ExecuteListener<BaseItem>() {

		@Override
		public void onExecuteFinish(BaseItem runner, boolean bCompleted) {
			++mFinishCount;
			mProgressListener.onProgress(mFinishCount, mSize);
		}
	};
}
