package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A boolean in the reply's JSON decides whether the filter shows
 */
public class JsonBooleanFilterDataLoader extends FilterItemDataLoader implements EventManager.OnEventListener{
	
	private String mEventCode;
	private String mJsonKey;
	private boolean mUseCache = true;
	
	public JsonBooleanFilterDataLoader(String eventCode,String jsonKey){
		mEventCode = eventCode;
		mJsonKey = jsonKey;
	}
	
	public JsonBooleanFilterDataLoader setUseCache(boolean useCache){
		mUseCache = useCache;
		return this;
	}

	@Override
	protected void onLoadFilterData() {
		HashMap<String, String> params = new HashMap<String, String>();
		if(!mUseCache){
			params.put("useCache", "0");
		}
		AndroidEventManager.getInstance().pushEventEx(mEventCode, this, params);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			JSONObject jo = event.findReturnParam(JSONObject.class);
			if(jo != null && WUtils.safeGetBoolean(jo, mJsonKey)){
				mFilterItem.show();
			}else{
				mFilterItem.hide();
			}
		}
		setLoadFilterDataEnd();
	}
}
