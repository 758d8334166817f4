/*
 * Base list screen for reports. A subclass's initReportActivity must call initEventAndRunner to
 * supply the add, delete, modify and list event codes and the list runner before onCreate wires
 * them up. onCreate registers a handler only for each non-empty add, delete or modify code, then
 * registers the list runner under the list code. onGetLoadEventCode also returns that list code as
 * the load event, and load requests get data_type defaulted to "1".
 */
package com.garbenor.waiqing.ui.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.pulltorefresh.AddOrRefreshActivityEventHandler;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.HashMap;

public abstract class ReportActivity<T extends Report> extends ListItemActivity<T> implements View.OnClickListener{
	
	private String code_add;
	private String code_delete;
	private String code_list;
	private String code_modify;
	private EventManager.OnEventRunner listRunner;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the registrations below, since they read the code fields that
		// initEventAndRunner sets; if it never sets them, no add, delete or modify handler is
		// registered.
		initReportActivity();
		
		if(!TextUtils.isEmpty(code_delete)){
			registerActivityEventHandlerEx(code_delete, new DeleteItemActivityEventHandler(mSetAdapter));
		}
		if(!TextUtils.isEmpty(code_modify)){
			registerActivityEventHandlerEx(code_modify, new AddOrModifyActivityEventHandler(mSetAdapter, getItemClass()));
		}
		if(!TextUtils.isEmpty(code_add)){
			registerActivityEventHandlerEx(code_add, new AddOrRefreshActivityEventHandler(mPullToRefreshPlugin, mSetAdapter, getItemClass()));
		}
		
		// Registered without the emptiness check used for the three handlers above; the same code
		// is what onGetLoadEventCode returns as the load event.
		mEventManager.registerEventRunner(code_list, listRunner);
	}
	
	protected abstract void initReportActivity();
	
	/**
	 * Stores what onCreate reads; passing null or an empty string for add, delete or modify leaves
	 * that action without a handler.
	 */
	protected void initEventAndRunner(String code_add,String code_delete,
			String code_modify,String code_list,
			EventManager.OnEventRunner listRunner){
		this.code_add = code_add;
		this.code_delete = code_delete;
		this.code_list = code_list;
		this.code_modify = code_modify;
		this.listRunner = listRunner;
	}

	@Override
	protected String onBuildNoResultText() {
		// Result is prefix + getFunctionName() + suffix, all but the name taken from string
		// resources.
		StringBuffer sb = new StringBuffer(getString(R.string.no_result_prefix));
		sb.append(getFunctionName());
		sb.append(getString(R.string.no_result_suffix));
		return sb.toString();
	}
	
	@Override
	protected String getFunctionName(){
		return FunUtils.getFunName(this);
	}
	
	@Override
	public String onGetLoadEventCode() {
		return code_list;
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Sets data_type only when absent, so a value put by the superclass survives: a map
		// already holding data_type=2 keeps 2, while one without it gets 1.
		if(!values.containsKey("data_type")){
			values.put("data_type", "1");
		}
	}

	@Override
	public abstract Class<T> getItemClass();
	
}
