package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.HttpParamProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Requests a list as the options of a choice filter
 */
public class EventFilterItemDataLoader extends FilterItemDataLoader implements EventManager.OnEventListener{
	
	private static HashSet<String> sRegisteredCodes = new HashSet<String>();
	
	private String mEventCode;
	private ListMultiItemDataProvider mDataProvider;
	private HttpParamProvider mHttpParamProvider;
	
	public EventFilterItemDataLoader(String eventCode,ListMultiItemDataProvider provider){
		mEventCode = eventCode;
		mDataProvider = provider;
	}
	
	public EventFilterItemDataLoader setHttpParamProvider(HttpParamProvider provider){
		mHttpParamProvider = provider;
		return this;
	}

	@Override
	protected void onLoadFilterData() {
		if(sRegisteredCodes.add(mEventCode)){
			AndroidEventManager.getInstance().registerEventRunner(mEventCode, 
					new SimpleGetListRunner(mEventCode, IdAndName.class));
		}
		HashMap<String, String> params = new HashMap<String, String>();
		if(mHttpParamProvider != null){
			mHttpParamProvider.onAddHttpParam(params);
		}
		AndroidEventManager.getInstance().pushEventEx(mEventCode, this, params);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess() && mFilterItem instanceof MultiItemFilterItem){
			mDataProvider.onProvideItems((MultiItemFilterItem)mFilterItem, event.findReturnParam(List.class));
		}
		setLoadFilterDataEnd();
	}
}
