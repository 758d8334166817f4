package com.garbenor.waiqing.ui.offline;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;

import org.json.JSONObject;

/**
 * Answers a request from local data while offline (see OfflineManager.registerOfflineHttpProvider).
 * The first argument is the group of the asking offline screen (its parent function), else the path.
 */
public interface OfflineHttpProvider {
	public JSONObject onHandleEvent(String url, Event event, String method, RequestParams params) throws Exception;
}
