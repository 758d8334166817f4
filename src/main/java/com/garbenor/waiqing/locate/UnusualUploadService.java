package com.garbenor.waiqing.locate;

import android.content.Intent;
import android.os.IBinder;

import com.garbenor.common.NetworkManager;
import com.garbenor.compat.FocegroundService;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;

public class UnusualUploadService extends FocegroundService implements EventManager.OnEventListener,Runnable,NetworkManager.OnNetworkChangeListener{
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		String[] ids = new String[2];
		// canLogin fills ids. Without a user who can log in, the service stops itself in a posted
		// task that runs after onCreate returns.
		if (IMKernel.canLogin(ids)) {
			IMKernel.getInstance().initialUserModule(ids[0]);
		} else {
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					stopSelf();
				}
			});
		}
		AndroidEventManager.getInstance().addEventListener(URLUtils.UploadUnusual, this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending retry and removes the listeners, so nothing fires after destruction.
		XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
		NetworkManager.getInstance().removeNetworkListener(this);
		AndroidEventManager.getInstance().removeEventListener(URLUtils.UploadUnusual, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestUpload();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(URLUtils.UploadUnusual.equals(event.getStringCode())){
			if(event.isSuccess()){
				// The runner returns true only when no records are stored, and then the service
				// stops. Otherwise it requests the next batch.
				Boolean b = event.findReturnParam(Boolean.class);
				if(b != null && b){
					stopSelf();
				}else{
					requestUpload();
				}
			}else{
				// On failure it retries after 60,000 ms through run() if the network is up.
				// Otherwise it waits for onNetworkAvailable.
				if (SystemUtils.isNetworkAvailable(this)) {
					XApplication.getApplication().getMainThreadHandler().postDelayed(this, 60000);
				} else {
					NetworkManager.getInstance().addNetworkListener(this);
				}
			}
		}
	}

	@Override
	public void run() {
		requestUpload();
	}

	@Override
	public void onNetworkChanged() {
	}
	
	@Override
	public void onNetworkAvailable() {
		// Removes the listener first, so later network changes start no extra uploads.
		NetworkManager.getInstance().removeNetworkListener(this);
		requestUpload();
	}

	protected void requestUpload() {
		AndroidEventManager.getInstance().pushEvent(URLUtils.UploadUnusual);
	}
	
}
