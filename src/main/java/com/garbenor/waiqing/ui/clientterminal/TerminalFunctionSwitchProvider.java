/*
 * Supplies one shared function-switch page, titled with the farmer string, that lists two function
 * ids: terminal, then terminal order. The single instance is created in a static initializer.
 * getPageFunIds builds a fresh list on each call, so a caller that changes the returned collection
 * does not affect later calls.
 */
package com.garbenor.waiqing.ui.clientterminal;

import com.garbenor.waiqing.activity.main.FunctionSwitchPageProvider;
import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TerminalFunctionSwitchProvider implements FunctionSwitchPageProvider{
	
	private static TerminalFunctionSwitchProvider instance;
	
	static{
		instance = new TerminalFunctionSwitchProvider();
	}
	
	public static TerminalFunctionSwitchProvider getInstance(){
		return instance;
	}
	
	@Override
	public String getPageName() {
		return WUtils.getString(R.string.farmer);
	}

	@Override
	public Collection<String> getPageFunIds() {
		List<String> funIds = new ArrayList<String>();
		funIds.add(CommonModulesPlugin.FunId_Terminal);
		funIds.add(CommonModulesPlugin.FunId_TerminalOrder);
		return funIds;
	}

}
