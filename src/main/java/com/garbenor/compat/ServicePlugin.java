/*
 * Base class whose hooks all do nothing by default, so subclasses override only the callbacks they
 * need.
 */
package com.garbenor.compat;

import android.app.Service;
import android.content.Intent;

public abstract class ServicePlugin<T extends Service> implements ServiceBsaePlugin{

	public void onAttachService(T service){
		
	}

	public void onServiceDestory(){
		
	}

	/**
	 * Returning true claims the command, and the service then returns its onStartCommand2 result.
	 */
	public boolean onStartCommand(Intent intent, int flags, int startId){
		return false;
	}
	
}
