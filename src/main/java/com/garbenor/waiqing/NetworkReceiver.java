/*
 * Reacts to a broadcast by starting the location service as a foreground service, but only when
 * the network is reachable and a user is logged in.
 */
package com.garbenor.waiqing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.locate.LocateService;

public class NetworkReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		XApplication.getLogger().warning("network receiver");
		// Both checks must pass; otherwise the broadcast is only logged and ignored.
		if(SystemUtils.isNetworkAvailable(context) && XApplication.IsLogined()){
			Intent intent = new Intent(context,LocateService.class);
			intent.putExtra("from_net", true);
			ServiceCompat.startForegroundService(context, intent);
		}
		
	}

}
