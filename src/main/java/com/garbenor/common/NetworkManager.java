package com.garbenor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners about network changes while any listener is registered.
 */
public class NetworkManager {

	public interface OnNetworkChangeListener{
		public void onNetworkChanged();
		
		public void onNetworkAvailable();
	}
	
	private static NetworkManager sInstance;
	
	public static synchronized NetworkManager getInstance(){
		if(sInstance == null){
			sInstance = new NetworkManager();
		}
		return sInstance;
	}
	
	private List<OnNetworkChangeListener> mListeners = new ArrayList<OnNetworkChangeListener>();
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean available = SystemUtils.isNetworkAvailable(context);
			for(OnNetworkChangeListener l : new ArrayList<OnNetworkChangeListener>(mListeners)){
				l.onNetworkChanged();
				if(available){
					l.onNetworkAvailable();
				}
			}
		}
	};
	
	private NetworkManager(){
	}
	
	public synchronized void addNetworkListener(OnNetworkChangeListener listener){
		if(!mListeners.contains(listener)){
			if(mListeners.isEmpty()){
				XApplication.getApplication().registerReceiver(mReceiver, 
						new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			mListeners.add(listener);
		}
	}
	
	public synchronized void removeNetworkListener(OnNetworkChangeListener listener){
		if(mListeners.remove(listener) && mListeners.isEmpty()){
			XApplication.getApplication().unregisterReceiver(mReceiver);
		}
	}
	
	public synchronized boolean hasNetworkListener(OnNetworkChangeListener listener){
		return mListeners.contains(listener);
	}
}
