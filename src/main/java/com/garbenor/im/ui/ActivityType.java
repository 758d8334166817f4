package com.garbenor.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garbenor.im.ui.simpleimpl.GroupChatActivity;
import com.garbenor.im.ui.simpleimpl.SingleChatActivity;

/**
 * Chat activity types: 1 a single chat, 2 a group chat, 3 a discussion (organisation group); other
 * types (the organisation's 6) chat with one user. The
 * screens are the manifest's activities that extend SingleChatActivity and GroupChatActivity.
 */
public class ActivityType {
	
	public static final int SingleChat	= 1;
	public static final int GroupChat	= 2;
	public static final int Discussion	= 3;
	
	public static void launchChatActivity(Activity activity,int type,String id,String name){
		Class<?> cls = findActivity(activity, type == GroupChat || type == Discussion ? GroupChatActivity.class : SingleChatActivity.class);
		Intent intent = new Intent(activity, cls);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}
	
	/**
	 * The manifest's activity that extends base (other than base itself), else base.
	 */
	static Class<?> findActivity(Context context,Class<?> base){
		try{
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if(pi.activities != null){
				for(ActivityInfo ai : pi.activities){
					try{
						Class<?> c = Class.forName(ai.name);
						if(c != base && base.isAssignableFrom(c)){
							return c;
						}
					}catch(ClassNotFoundException | LinkageError e){
					}
				}
			}
		}catch(Exception e){
		}
		return base;
	}
	
	/**
	 * The full name of the manifest's activity of the simple name (a viewer the app declares), or null.
	 */
	static String findActivity(Context context,String simpleName){
		try{
			for(ActivityInfo ai : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities){
				if(ai.name.endsWith("." + simpleName)){
					return ai.name;
				}
			}
		}catch(Exception e){
		}
		return null;
	}
}
