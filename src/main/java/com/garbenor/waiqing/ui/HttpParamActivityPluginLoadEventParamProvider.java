package com.garbenor.waiqing.ui;

import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;

import java.util.HashMap;

/**
 * The load params come from all {@link HttpParamActivityPlugin}s of the screen
 */
public class HttpParamActivityPluginLoadEventParamProvider implements SimplePullToRefreshPlugin.LoadEventParamProvider{
	
	private BaseActivity mActivity;
	
	public HttpParamActivityPluginLoadEventParamProvider(BaseActivity activity){
		mActivity = activity;
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin from) {
		HashMap<String, String> params = new HashMap<String, String>();
		for(HttpParamActivityPlugin plugin : mActivity.getPlugins(HttpParamActivityPlugin.class)){
			plugin.onAddHttpParam(params);
		}
		return params;
	}
}
