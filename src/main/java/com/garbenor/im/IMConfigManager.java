package com.garbenor.im;

import android.app.Notification;

import com.garbenor.core.SharedPreferenceDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message notification switches ("1" on, "0" off), each kept as a setting; the ones that
 * were set are sent to the server as the notify extras. Observers hear each change.
 */
public class IMConfigManager {
	
	private static final String Prefix = "im_config_";
	private static final String KEY_Keys = "im_config_keys";
	
	private static final IMConfigManager instance = new IMConfigManager();
	
	public static IMConfigManager getInstance(){
		return instance;
	}
	
	public interface ConfigObserver{
		public void onConfigChanged(String key,String value);
	}
	
	private List<ConfigObserver> mObservers = new ArrayList<ConfigObserver>();
	
	private IMConfigManager(){
	}
	
	public static boolean toBoolean(String value){
		return "1".equals(value) || "true".equals(value);
	}
	
	public void registerConfigObserver(ConfigObserver observer){
		synchronized (mObservers) {
			if(!mObservers.contains(observer)){
				mObservers.add(observer);
			}
		}
	}
	
	public boolean isNotify(String key,boolean defValue){
		String value = SharedPreferenceDefine.getStringValue(Prefix + key, null);
		return value == null ? defValue : toBoolean(value);
	}
	
	public void setNotify(String key,boolean notify){
		String value = notify ? "1" : "0";
		SharedPreferenceDefine.setStringValue(Prefix + key, value);
		String keys = SharedPreferenceDefine.getStringValue(KEY_Keys, "");
		if(!("," + keys + ",").contains("," + key + ",")){
			SharedPreferenceDefine.setStringValue(KEY_Keys, keys.length() == 0 ? key : keys + "," + key);
		}
		List<ConfigObserver> observers;
		synchronized (mObservers) {
			observers = new ArrayList<ConfigObserver>(mObservers);
		}
		for(ConfigObserver o : observers){
			o.onConfigChanged(key, value);
		}
	}
	
	/**
	 * Every switch that was set, key to "1" or "0".
	 */
	public Map<String, String> getNotifyExtras(){
		Map<String, String> map = new HashMap<String, String>();
		String keys = SharedPreferenceDefine.getStringValue(KEY_Keys, "");
		for(String key : keys.split(",")){
			if(key.length() > 0){
				map.put(key, isNotify(key, true) ? "1" : "0");
			}
		}
		return map;
	}
	
	public String getMessageNotifyKey(){
		return "push_message";
	}
	
	public String getMessageSoundNotifykey(){
		return "push_sound";
	}
	
	public String getMessageVibrateNotifyKey(){
		return "push_vibrate";
	}
	
	public boolean isReceiveNewMessageNotify(){
		return isNotify(getMessageNotifyKey(), true);
	}
	
	public boolean isReceiveNewMessageSoundNotify(){
		return isNotify(getMessageSoundNotifykey(), true);
	}
	
	public boolean isReceiveNewMessageVibrateNotify(){
		return isNotify(getMessageVibrateNotifyKey(), true);
	}
	
	/**
	 * The notification sounds and vibrates as the switches say.
	 */
	public static void initNotificationSoundAndVibrate(Notification notification){
		if(getInstance().isReceiveNewMessageSoundNotify()){
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if(getInstance().isReceiveNewMessageVibrateNotify()){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
	}
}
