/*
 * Construction registers a GET list runner for "/common/enter/iosblacklist", which the push in
 * onUserInitial uses. On each user initialisation it pushes that event and passes every returned
 * string ID to MockLocationCheckManager.addMockSoftWare.
 */
package com.garbenor.waiqing;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.map.MockLocationCheckManager;

import java.util.List;

public class LocateAppBlackListManager implements UserInitialListener{

	public LocateAppBlackListManager(){
		AndroidEventManager.getInstance()
				.registerEventRunner("/common/enter/iosblacklist",
						new SimpleGetListRunner("/common/enter/iosblacklist", String.class));
	}
	
	@Override
	public void onUserInitial(String account, boolean blocking) {
		// The blocking argument is not used; the ID list is handled in the listener when the event
		// finishes running.
		AndroidEventManager.getInstance().pushEventEx("/common/enter/iosblacklist",
				new EventManager.OnEventListener() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void onEventRunEnd(Event event) {
						List<String> ids = event.findReturnParam(List.class);
						// When the event carries no list result, nothing is added.
						if(ids != null){
							for(String id : ids){
								MockLocationCheckManager.getInstance().addMockSoftWare(id);
							}
						}
					}
				});
	}
	
}
