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
import com.garbenor.waiqing.ui.report.goods.GoodsFilterItem;

import java.util.List;

/**
 * Sets up report functions: the list screen opens Find2Activity, and a client work plugin is
 * registered under function id "9".
 */
public class ReportFunctionConfiguration extends FunctionConfiguration{

	public ReportFunctionConfiguration(String funId, Class<?> classFill) {
		super(funId, classFill);
		setFindActivityClass(Find2Activity.class);
		
		manageFunIdPlugin("9", new SimpleClientWorkExecutePlugin(funId));
	}

	@Override
	public void onCreateFilterItems(BaseActivity activity,
			List<FilterItem> list) {
		// Filters appear in the order they are added after the base ones: look range, client
		// template, time, customer, goods and reporter.
		super.onCreateFilterItems(activity, list);
		list.add(new SimpleLookRangeFilterItem().setLookRangeHttpKey(null));
		// The template filter comes from the client function associated with this report's
		// function id, and is built with the report's id as its argument.
		FunctionConfiguration clientFc = FunctionManager.getFunctionConfiguration(ClientManageUtils.getAssociatedClientFunId(getFunId()));
		list.add(clientFc.createTempleteFitlerItem(getFunId()));
		list.add(new TimeFilterItem("time" ,activity.getString(R.string.time)));
		list.add(new SimpleFilterItem("cli_id", activity.getString(R.string.customer))
			.setLaunchClass(CompanyChooseTabActivity.class));
		list.add(new GoodsFilterItem());
		// The reporter filter takes its default from the look type and loads its choices through
		// the "uid" custom field.
		list.add(new StaffFilterItem().setUseDefaultValueByLookType().setName(R.string.report_uname).setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity).setFieldsId("uid")));
	}
	
	@Override
	public CharSequence getFillText(boolean isModify) {
		return super.getFillText(isModify);
	}
}
