/*
 * Forwards each HTTP result to the static update method. It keeps static counters snapshotted from
 * TrafficStats for this app's uid, and TrafficDB is an IDObject record holding byte totals.
 */
package com.garbenor.waiqing.test;

import android.net.TrafficStats;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.HttpResultHandler;

import org.json.JSONObject;

public class TrafficManager implements HttpResultHandler{

	private static long lastRxBytes;
	private static long lastTxBytes;
	
	private static boolean inited;
	
	@Override
	public void onHandleHttpResult(Event event, String url, RequestParams params, String result, JSONObject json) {
		update(result, url, params);
	}
	
	/**
	 * Takes the current receive and transmit totals for this app's uid as the baseline and marks
	 * the counters as initialised.
	 */
	public static void start(){
		lastRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
		lastTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
		inited = true;
	}
	
	public static synchronized void update(String result,String url,RequestParams params){
	}
	
	private static class TrafficDB extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public long sendBytes;
		public long receiveBytes;
		public long usedBytes;
		public long httpBytes;
		
		public TrafficDB(String id) {
			super(id);
		}
	}
}
