/*
 * A generic multi-level chooser whose item class comes from the first registered
 * SimpleMultiLevelChoosePlugin. Single select and the OK button both run the base handling first
 * and then end in handleChooseResult.
 */
package com.garbenor.waiqing.activity.choose;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;

public class SimpleMultiLevelChooseActivity extends BaseUserMultiLevelActivity{

	public interface SimpleMultiLevelChoosePlugin extends ActivityBasePlugin{
		public Class<?> getItemClass();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerPlugin(new InputHttpValueActivityPlugin());
		handleInputData();
	}
	
	/**
	 * The loop returns on its first pass, so only the first plugin counts; with no plugin
	 * registered the result is null.
	 */
	@Override
	public Class<?> getItemClass() {
		for(SimpleMultiLevelChoosePlugin plugin : getPlugins(SimpleMultiLevelChoosePlugin.class)){
			return plugin.getItemClass();
		}
		return null;
	}
	
	@Override
	protected void onHandleSingleSelect() {
		super.onHandleSingleSelect();
		handleChooseResult();
	}
	
	@Override
	protected void onOKBtnClick(View v) {
		super.onOKBtnClick(v);
		handleChooseResult();
	}
}
