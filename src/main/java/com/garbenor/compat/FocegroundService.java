/*
 * Keeps the service in the foreground and hands start commands to plugins chosen by the intent's
 * action. It calls startForeground both on creation and on every start command, using the id and
 * notification the application object builds. Plugins are kept in a lazily created PluginHelper;
 * action plugins are also mapped by action string. handleAction offers a matching intent to its
 * plugin first. On destroy, the ServicePlugin instances the helper returns get onServiceDestory
 * before the helper is cleared.
 */
package com.garbenor.compat;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.garbenor.core.PluginHelper;
import com.garbenor.core.XApplication;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class FocegroundService extends Service{

	private PluginHelper<ServiceBsaePlugin> mPluginHelper;
	private HashMap<String, ServicePlugin> mActionServicePlugin;
	
	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(buildFocegroundId(), buildFocegroundNotification());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(buildFocegroundId(), buildFocegroundNotification());
		// When the action plugin claims the intent, onStartCommand2 supplies the return value so a
		// subclass can override it; otherwise the default super result is used.
		if(handleAction(intent, flags, startId)){
			return onStartCommand2(intent, flags, startId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns true only if the intent is non-null, its action is non-empty, a plugin is mapped to
	 * that action, and that plugin's onStartCommand returns true; a null intent or unmapped action
	 * gives false.
	 */
	public boolean handleAction(Intent intent, int flags, int startId){
		if(intent != null){
			String action = intent.getAction();
			if(TextUtils.isEmpty(action) == false){
				ServicePlugin plugin = getActionPlugin(action);
				if(plugin != null && plugin.onStartCommand(intent, flags, startId)){
					return true;
				}
			}
		}
		return false;
	}
	
	public int onStartCommand2(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		stopForeground(true);
		super.onDestroy();
		// The helper exists only after a registerPlugin call, so with no registrations no plugin
		// is notified.
		if(mPluginHelper != null){
			for(ServicePlugin plugin : getPlugins(ServicePlugin.class)){
				plugin.onServiceDestory();
			}
			mPluginHelper.clear();
		}
	}
	
	public int buildFocegroundId(){
		return XApplication.getApplication().buildFocegroundId();
	}
	
	public Notification buildFocegroundNotification(){
		return XApplication.getApplication().buildFocegroundNotification();
	}

	/**
	 * Every plugin is stored, but only ServicePlugin instances are attached to this service
	 * through onAttachService.
	 */
	public void registerPlugin(ServiceBsaePlugin plugin){
		if(mPluginHelper == null){
			mPluginHelper = new PluginHelper<ServiceBsaePlugin>();
		}
		mPluginHelper.addManager(plugin);
		if(plugin instanceof ServicePlugin){
			((ServicePlugin)plugin).onAttachService(this);
		}
	}
	
	public <T extends ServiceBsaePlugin> Collection<T> getPlugins(Class<T> clazz){
		return mPluginHelper == null ? Collections.<T>emptySet() : mPluginHelper.getManagers(clazz);
	}
	
	/**
	 * Returns whichever matching plugin the collection yields first, or null when none match.
	 */
	public <T extends ServiceBsaePlugin> T get(Class<T> clazz){
		Collection<T> plugins = getPlugins(clazz);
		for(T t : plugins){
			return t;
		}
		return null;
	}
	
	/**
	 * Each action maps to at most one plugin. A second registration for the same action throws
	 * before the plugin is stored or attached. Otherwise the plugin is registered and attached,
	 * then mapped.
	 */
	public void registerActionPlugin(String action,ServicePlugin plugin){
		if(getActionPlugin(action) == null){
			registerPlugin(plugin);
			if(mActionServicePlugin == null){
				mActionServicePlugin = new HashMap<String, ServicePlugin>();
			}
			mActionServicePlugin.put(action, plugin);
		}else{
			throw new IllegalArgumentException("plugin has registed");
		}
	}
	
	public ServicePlugin getActionPlugin(String action){
		return mActionServicePlugin != null ? mActionServicePlugin.get(action) : null;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
