/*
 * Function configuration for photo reports. It enables drafts, registers a client work plugin
 * under the id "9" and sets Find2Activity as the find screen. onCreateFilterItems appends
 * look-range, template, time, customer and staff filters after the base filters.
 */
package com.garbenor.waiqing.ui.report;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.filteritem.CustomFieldsFilterItemDataLoader;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleLookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.clientmanage.plugin.SimpleClientWorkExecutePlugin;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.List;

public class ReportPhotoFunctionConfiguration extends FunctionConfiguration{

	public ReportPhotoFunctionConfiguration(String funId,
			Class<?> activityClass) {
		super(funId, activityClass);

		setHasDraft(true);
		manageFunIdPlugin("9", new SimpleClientWorkExecutePlugin(funId){

			@Override
			public boolean ignoreVerify() {
				// Delegates to ignoreClientVerify, so a subclass can skip client verification by
				// overriding that method; the default is false.
				return ReportPhotoFunctionConfiguration.this.ignoreClientVerify();
			}
			
		});
		//查找
		setFindActivityClass(Find2Activity.class);
		
	}
	
	@Override
	public void onCreateFilterItems(BaseActivity activity,
			List<FilterItem> list) {
		super.onCreateFilterItems(activity, list);
		
		list.add(new SimpleLookRangeFilterItem());
		// The template filter comes from the configuration of the client function associated with
		// this function id.
		list.add(FunctionManager.getFunctionConfiguration(ClientManageUtils.getAssociatedClientFunId(getFunId())).createTempleteFitlerItem(getFunId()));
		list.add(new TimeFilterItem("time", activity.getString(R.string.time)));
		// The customer filter picks a value in CompanyChooseTabActivity and loads its data through
		// custom fields.
		list.add(new SimpleFilterItem("cli_id", activity.getString(R.string.customer))
		.setLaunchClass(CompanyChooseTabActivity.class)
		.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity)));
		// The staff filter takes its default from the look type, and its data loader uses the
		// "uid" fields id.
		list.add(new StaffFilterItem().setUseDefaultValueByLookType()
				.setName(R.string.report_uname)
				.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity)
					.setFieldsId("uid")));
	}
	
	public boolean ignoreClientVerify(){
		return false;
	}

}
