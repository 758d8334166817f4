/*
 * Defines the route-name form field, taking its label from a string resource and binding its value
 * to the key route_name. It turns on setUseEdit, passes false to changeColorByCanEmpty and uses
 * the version-2 info item view.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2InfoItemViewProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class RouteNameFieldsItem extends SimpleFieldsItem{

	public RouteNameFieldsItem(String id){
		super(id, WUtils.getString(R.string.plan_routename));
		setFillInfoBuilder(new FillActivity.FillInfoBuilder().changeColorByCanEmpty(false));
		setValuesDataContextCreator(new SimpleValuesDataContextCreator("route_name"))
		.setUseEdit().setInfoItemViewProvider(new Version2InfoItemViewProvider());
	}
	
}
