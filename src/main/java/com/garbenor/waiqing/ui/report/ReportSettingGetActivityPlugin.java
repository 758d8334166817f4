/*
 * Plugin for a pull-to-refresh activity that adds a settings fetch to each pull-down refresh and
 * stores the result on the activity's intent. On attach it registers a
 * PullDownToRefreshInterceptPlugin bound to "/more/setting/get", whose load parameters carry
 * mType. When that event succeeds, onInterceptEventSuccessEnd passes it to
 * ReportSetting.handleSettingSuccess.
 */
package com.garbenor.waiqing.ui.report;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.ui.a.common_modules.PullDownToRefreshInterceptPlugin;

import java.util.HashMap;

public class ReportSettingGetActivityPlugin extends ActivityPlugin<PullToRefreshActivity> 
	implements PullDownToRefreshInterceptPlugin.PullDownToRefreshInterceptListener{
	
	/**
	 * Comma-separated setting types to request; the no-argument constructor builds "1,2,3" from
	 * the three ReportSetting type constants.
	 */
	String mType;

	public ReportSettingGetActivityPlugin() {
		this(ReportSetting.Type_1 + "," + ReportSetting.Type_2 + "," + ReportSetting.Type_3);
	}
	
	public ReportSettingGetActivityPlugin(String type) {
		mType = type;
	}

	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		
		// Each pull-down refresh also fetches settings. The same comma-separated type string sent
		// here is split again by handleSettingSuccess.
		activity.registerPlugin(new PullDownToRefreshInterceptPlugin()
		.bindGetRunner("/more/setting/get", 
				new SimpleRunner("/more/setting/get"))
		.setOnLoadParamsProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
			
			@Override
			public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", mType);
				return params;
			}
		}));
	}
	
	@Override
	public void onInterceptEventSuccessEnd(final Event event) {
		// Other intercepted events pass through untouched; only the settings event is stored.
		if(event.isEventCode("/more/setting/get")){
			ReportSetting.handleSettingSuccess(event, mActivity);
		}
	}
}
