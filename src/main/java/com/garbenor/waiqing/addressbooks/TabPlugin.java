/*
 * Holds one extra address-book tab: its title, the activity class to open and optional intent
 * extras, all read by WQAddressBooksActivity.
 */
package com.garbenor.waiqing.addressbooks;

import android.os.Bundle;

public class TabPlugin {
	
	String mName;
	Class<?> mClass;
	Bundle mBundle;
	
	public TabPlugin(String name, Class<?> cls){
		mName = name;
		mClass = cls;
	}

	public TabPlugin setBundle(Bundle bundle){
		mBundle = bundle;
		return this;
	}
}
