/*
 * Goods function configuration that turns on custom fields and, once loaded, registers itself as
 * the plugin for its own function id. As a function-card provider, it adds one button labelled
 * with the goods-look string that opens GoodsActivity from the card's activity.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.main.FunctionCardButtonInfo;
import com.garbenor.waiqing.activity.main.FunctionCardProvider;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.List;

public class GoodsFunctionConfiguration extends FunctionConfiguration implements FunctionCardProvider{

	public GoodsFunctionConfiguration(String funId, Class<?> activityClass) {
		super(funId, activityClass);
		setUseCustomFields(true);
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		manageFunIdPlugin(getFunId(), this);
	}

	@Override
	public void onCreateFunctionCardButtonInfo(String funId, final BaseActivity activity, List<FunctionCardButtonInfo> list) {
		// Appends to the given list rather than replacing it, so buttons already in the list stay.
		list.add(new FunctionCardButtonInfo(activity.getString(R.string.goods_look), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemUtils.launchActivity(activity, GoodsActivity.class);
			}
		}));
	}

	@Override
	public String getFunName() {
		return null;
	}

	
}
