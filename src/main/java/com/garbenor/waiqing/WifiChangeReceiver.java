package com.garbenor.waiqing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hears connectivity changes and tells the listeners of WQApplication whether wifi is on.
 */
public class WifiChangeReceiver extends BroadcastReceiver{
	
	public interface INetworkChangeListener{
		public void onWifiChange(boolean enable);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		WQApplication.notifyWifiChange(info != null && info.isConnected() 
				&& info.getType() == ConnectivityManager.TYPE_WIFI);
	}
}
