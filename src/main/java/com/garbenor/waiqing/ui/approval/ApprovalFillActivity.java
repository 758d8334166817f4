/*
 * Base fill screen for approval functions: it forces the FillVersion2 item layout, and after the
 * base onCreate it registers a ModifyIdProviderHttpParamActivityPlugin with
 * setJustUseDetail(true). Its onClick is empty, so subclasses override it to react to clicks.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;
import android.view.View;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.MoneyInfoItemDisplayer;

public abstract class ApprovalFillActivity extends FillActivity implements View.OnClickListener {
	
	/**
	 * Money displayer instance available to subclasses.
	 */
	protected MoneyInfoItemDisplayer mCostInfoItemDisplayer = new MoneyInfoItemDisplayer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin().setJustUseDetail(true));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}

}
