package com.garbenor.waiqing.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;

import java.util.ArrayList;
import java.util.List;

public class SimpleGetDetailExRunner extends SimpleGetDetailRunner{

	public SimpleGetDetailExRunner(String url, Class<?> cls) {
		super(url, cls);
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		super.onEventRun(event);
		
		// Adds a one-element list holding the item super returned, for callers that expect a list.
		List<Object> list = new ArrayList<Object>();
		list.add(event.findReturnParam(mItemClass));
		event.addReturnParam(list);
	}
	
}
