package com.garbenor.waiqing.ui.offline;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.waiqing.http.HttpCacheManager;

import org.json.JSONObject;

/**
 * Answers an offline request with the reply kept from the last online request of the same path and
 * params (an empty object when none was kept).
 */
public class HttpCacheDataOfflineHttpProvider implements OfflineHttpProvider{

	@Override
	public JSONObject onHandleEvent(String url, Event event, String method,
			RequestParams params) throws Exception {
		String json = HttpCacheManager.getInstance().readCacheData(event);
		return TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
	}
}
