/*
 * Filter entry labelled with the goods string that filters on "mer_id" by default and opens
 * GoodsActivity. When another item is chosen, it relaunches GoodsActivity for a result, passing
 * the current filter's id and display text, or nulls when no filter is set.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.app.Activity;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class GoodsFilterItem  extends SimpleFilterItem{
	
	public GoodsFilterItem() {
		this("mer_id");
	}
	
	public GoodsFilterItem(String idField) {
		super(idField, WUtils.getString(R.string.goods));
		setLaunchClass(GoodsActivity.class);
	}
	

	@Override
	public void onOtherFindInfoItemChoosed(Activity activity, InfoItemAdapter.InfoItem item) {
		DataContext dc = getCurrentFilterData();
		GoodsActivity.launchWithResult(activity, dc == null ? null : dc.getId(),
				dc == null ? null : dc.showString, getActivityRequestCode(), 1);
	}
}
