/*
 * A listener hook that receives the activity and a URL and returns a boolean.
 */
package com.garbenor.waiqing.ui.a.web;

import android.app.Activity;

import com.garbenor.core.module.AppBaseListener;

public interface WebUrlOverridePlugin extends AppBaseListener{

	public boolean onOverrideUrlLoading(Activity activity,String url);
}
