/*
 * Tab activity that loads report settings once the authorization check succeeds. onCreate
 * registers the "/more/setting/get" runner before requestGetAuth, so the runner is in place when
 * the request is pushed. onGetAuthSuccess pushes the request behind a progress dialog.
 * onEventRunEnd closes the dialog and either stores the settings through ReportSetting or hands
 * the failure to handleEventFail.
 */
package com.garbenor.waiqing.ui.report;

import android.os.Bundle;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;

import java.util.HashMap;

public class ReportTabActivity extends TitleTabViewPagerActivityGroup{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidEventManager.getInstance().registerEventRunner("/more/setting/get", new SimpleRunner("/more/setting/get"));
		requestGetAuth();
	}

	@Override
	protected void onGetAuthSuccess(int status){
		requestReportSetting();
	}
	
	public void requestReportSetting(){
		requestReportSetting(ReportSetting.Type_1 + "," + ReportSetting.Type_2 + "," + ReportSetting.Type_3);
	}
	public void requestReportSetting(String types){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", types);
		showXProgressDialog();
		AndroidEventManager.getInstance().pushEventEx("/more/setting/get", this, params);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if("/more/setting/get".equals(event.getStringCode())){
			// Dismissed before the success check so the dialog closes on failure as well.
			dismissXProgressDialog();
			if(event.isSuccess()){
				onGetSettingSuccess(event);
			}else{
				handleEventFail(event);
			}
		}
	}
	
	/**
	 * Subclasses can override this to act on the settings, calling super to keep storing them on
	 * the intent.
	 */
	protected void onGetSettingSuccess(Event event){
		ReportSetting.handleSettingSuccess(event, this);
	}
	
	@Override
	public boolean isDirectLoad() {
		return false;
	}
}
