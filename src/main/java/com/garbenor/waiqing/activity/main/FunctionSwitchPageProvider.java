package com.garbenor.waiqing.activity.main;

import com.garbenor.core.module.AppBaseListener;

import java.util.Collection;

/**
 * A page of the workbench of its own, holding these functions under the page's name.
 */
public interface FunctionSwitchPageProvider extends AppBaseListener{
	public String getPageName();
	
	public Collection<String> getPageFunIds();
}
