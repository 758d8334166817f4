/*
 * A plugin hook that receives a URL and returns a boolean.
 */
package com.garbenor.waiqing.ui.a.web;

import com.garbenor.core.ActivityBasePlugin;

public interface WebUrlOverrideActivityPlugin extends ActivityBasePlugin{

	public boolean onOverrideUrlLoading(String url);
}
