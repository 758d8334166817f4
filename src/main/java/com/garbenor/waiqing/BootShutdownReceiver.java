/*
 * On any broadcast it receives, and only when IMKernel.canLogin() returns true, calls
 * onBootShutdown on each BootShutdownPlugin registered with XApplication.
 */
package com.garbenor.waiqing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

public class BootShutdownReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(IMKernel.canLogin()){
			for(BootShutdownPlugin plugin : XApplication.getManagers(BootShutdownPlugin.class)){
				plugin.onBootShutdown();
			}
		}
	}

}
