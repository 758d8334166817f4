package com.garbenor.waiqing.locate;

import android.content.Intent;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.function.FunUtils;

/**
 * A function shortcut of the location service's notification: its name, icon and the intent it
 * opens.
 */
public class RemoteUIBuilder {
	final String mFunId;
	final String mName;
	int mIcon;
	Intent mIntent;

	public RemoteUIBuilder(String funId,String name){
		mFunId = funId;
		mName = name;
	}

	public RemoteUIBuilder setIcon(int icon){
		mIcon = icon;
		return this;
	}

	/**
	 * Opens the function's start screen (none when the function isn't granted).
	 */
	public RemoteUIBuilder setSimpleIntent(){
		Class<?> cls = FunUtils.getFunctionLaunchActivity(mFunId);
		if(cls != null){
			mIntent = new Intent(XApplication.getApplication(), cls);
			mIntent.putExtra("fun_id", mFunId);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return this;
	}
}
