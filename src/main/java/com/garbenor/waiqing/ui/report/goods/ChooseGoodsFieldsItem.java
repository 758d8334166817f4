/*
 * Goods field row for a fill form. It turns a server record's mer_id and mer_name into a one-item
 * goods data context, and on tap opens the goods picker with the current choice and a fixed amount
 * of 1.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.view.View;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;

public class ChooseGoodsFieldsItem extends SimpleFieldsItem{

	public ChooseGoodsFieldsItem(String id) {
		super(id, WUtils.getString(R.string.goods));
		// The amount is final so the anonymous launch provider can capture it, and it is passed as
		// 1 on every launch.
		final int amount = 1;
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			
			@Override
			public DataContext createDataContext(Propertys p) {
				// The list always holds exactly one Goods, built from the "mer_id" and "mer_name"
				// properties.
				ArrayList<Goods> list = new ArrayList<Goods>();
				list.add(new Goods(p.getStringValue("mer_id"), p.getStringValue("mer_name")));
				return GoodsActivity.buildGoodsDataContext(list);
			}
		}).setLaunchProvider(new FillActivity.InfoItemLaunchProvider() {
			
			@Override
			public void onLaunch(FillActivity.InfoItemLaunchInfo launchInfo, InfoItemAdapter.InfoItem item, View v, FillActivity activity) {
				DataContext dc = launchInfo.mFindResult;
				// With an earlier result, the picker receives its id and display text. Otherwise
				// both are passed as null. The request code from launchInfo routes the picked
				// result back to this row.
				if(dc != null){
					GoodsActivity.launchWithResult(activity, dc.getId(), dc.showString, launchInfo.getRequestCode(),amount);
				}else{
					GoodsActivity.launchWithResult(activity,null , null , launchInfo.getRequestCode(),amount);
				}
			}
		});
	}

	@Override
	public void onBuildFillItem(FillActivity fillActivity, InfoItemAdapter adapter) {
		super.onBuildFillItem(fillActivity, adapter);
	}
	
}
