/*
 * Configures terminal visits on top of the client-visit function. The constructor sets five IM
 * notice types, a URL provider that adds nothing to ClientVisitURL, database saving by function
 * id, no analysis, and fun_id on common requests. onLoad adds a remote UI manager with 0 as its
 * string resource. Client work under the terminal function id runs through a
 * SimpleClientWorkExecutePlugin that skips verification. onOverrideUrlLoading handles one native
 * navigation link.
 */
package com.garbenor.waiqing.ui.clientterminal;

import android.app.Activity;

import com.garbenor.waiqing.function.SimpleRemoteUIManager;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.HttpParamProvider;
import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.clientmanage.plugin.SimpleClientWorkExecutePlugin;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitFunctionConfiguration;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitURL;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitUtils;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

public class TerminalVisitFunctionConfiguration extends ClientVisitFunctionConfiguration{

	public TerminalVisitFunctionConfiguration(String funId) {
		super(funId);
		
		setIMNoticeType("terminal_visit_add",
				"push_add_terminal_visit",
				"terminal_visit_comm",
				"terminal_visit_plan_lock",
				"terminal_visit_plan_unlock");
		setUrlProvider(new TerminalVisitUrl());
		setIsSaveDbByFunId(true);
		
		setHasAnalysis(false);
		setValue("recent_fun_id", true);
		
		setCommonHttpParamProvider(new HttpParamProvider(){

			@Override
			public void onAddHttpParam(HashMap<String, String> param) {
				param.put("fun_id", TerminalVisitFunctionConfiguration.this.getFunId());
			}});
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		
		manageAppPlugin(new SimpleRemoteUIManager(getFunId(),
				0,
				com.garbenor.waiqing.ui.common_module.R.drawable.notify2_solid_8));
	}
	
	@Override
	public String getClientFunId() {
		return CommonModulesPlugin.FunId_Terminal;
	}
	
	@Override
	protected void onInitClientFunIdPlugin() {
		// The plugin is registered under the terminal client function id, while the plugin itself
		// is built with this visit function's id.
		manageFunIdPlugin(getClientFunId(), new SimpleClientWorkExecutePlugin(getFunId()){

			@Override
			public boolean ignoreVerify() {
				return true;
			}
		});
	}
	
	@Override
	public void onAddClientSortInfo(List<IdAndName> sortInfos) {
		
	}
	
	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		
	}
	
	@Override
	public String getDefaultClientSortId() {
		return "";
	}
	
	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		boolean ret = false;
		// Example: a url starting with this prefix and carrying cli_id and cli_name opens the
		// visit record list for that client with this function's id, and the method returns true.
		// Any other url returns false.
		if(url.startsWith("xbwq://navigate.native.terminal_visit_record_list")){
			ClientVisitUtils.launchClientVisitRecordActivity(activity, 
					getFunId(),
					WUtils.getUrlParam(url, "cli_id"),
					WUtils.getUrlParam(url, "cli_name"));
			ret = true;
		}
		return ret;
	}
	
	private static class TerminalVisitUrl extends ClientVisitURL{

	}

}
