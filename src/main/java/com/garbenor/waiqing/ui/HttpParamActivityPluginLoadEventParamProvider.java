package com.garbenor.waiqing.ui;

import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;

import java.util.HashMap;

/**
 * 加载参数由界面中所有{@link HttpParamActivityPlugin}提供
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
