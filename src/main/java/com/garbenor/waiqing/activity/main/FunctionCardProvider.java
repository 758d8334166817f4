package com.garbenor.waiqing.activity.main;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunIdBasePlugin;

import java.util.List;

/**
 * The buttons on its function's workbench card, and the card's name (empty: the function's).
 */
public interface FunctionCardProvider extends FunIdBasePlugin{
	public String getFunName();
	
	public void onCreateFunctionCardButtonInfo(String funId,BaseActivity activity,List<FunctionCardButtonInfo> list);
}
