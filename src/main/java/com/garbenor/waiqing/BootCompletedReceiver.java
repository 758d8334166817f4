package com.garbenor.waiqing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.compat.ServiceCompat;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.locate.LocateService;

/**
 * After the phone starts, a kept login starts the location service again.
 */
public class BootCompletedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(IMKernel.canLogin()){
			ServiceCompat.startForegroundService(context, new Intent(context, LocateService.class));
		}
	}
}
