package com.garbenor.waiqing.ui.a.pulltorefresh;

/**
 * One tab of a configured list screen: its colour and name on the tab bar, the value sent for it
 * under the configuration's tab key, and the key of its count in the list reply.
 */
public class Tab {

	public int mColor;
	public String mName;
	public String mHttpValue;
	public String mRetCountJsonKey;

	public Tab(int color,String name,String httpValue){
		mColor = color;
		mName = name;
		mHttpValue = httpValue;
	}

	public Tab setRetCountJsonkey(String key){
		mRetCountJsonKey = key;
		return this;
	}

	public String getName(){
		return mName;
	}

	public String getHttpValue(){
		return mHttpValue;
	}

	public int getColor(){
		return mColor;
	}
}
