package com.garbenor.waiqing.ui.report.scan.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scan screen after five minutes without a decode.
 */
public final class InactivityTimer {
	
	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;
	
	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
	private final Activity mActivity;
	private ScheduledFuture<?> mFuture;
	
	public InactivityTimer(Activity activity){
		mActivity = activity;
		onActivity();
	}
	
	public synchronized void onActivity(){
		cancel();
		if(!mExecutor.isShutdown()){
			mFuture = mExecutor.schedule(new Runnable() {
				@Override
				public void run() {
					mActivity.finish();
				}
			}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
		}
	}
	
	private void cancel(){
		if(mFuture != null){
			mFuture.cancel(true);
			mFuture = null;
		}
	}
	
	public synchronized void shutdown(){
		cancel();
		mExecutor.shutdown();
	}
}
