package com.garbenor.waiqing.ui.offline;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;

import org.json.JSONObject;

/**
 * Answers a request from local data while offline (see OfflineManager.registerOfflineHttpProvider).
 */
public interface OfflineHttpProvider {
	public JSONObject onHandleEvent(String url, Event event, String method, RequestParams params) throws Exception;
}
