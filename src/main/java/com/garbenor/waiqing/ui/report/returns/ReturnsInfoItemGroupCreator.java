package com.garbenor.waiqing.ui.report.returns;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.GoodsInfoItemCallback;
import com.garbenor.waiqing.ui.report.GoodsNumberInfoViewProvider;
import com.garbenor.waiqing.ui.report.GoodsSettingFieldsDataLoader;
import com.garbenor.waiqing.ui.report.Report;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;

/**
 * Builds the items of one goods row of a returns report: its amount and remark.
 */
public class ReturnsInfoItemGroupCreator extends ReportInfoItemGroupCreator{

	public ReturnsInfoItemGroupCreator(String amountKey) {
		super(amountKey);
	}
	
	@Override
	public Report createDefaultItem() {
		return new Returns("default");
	}
	
	@Override
	protected void createGroupItemAdapter(FillActivity fillActivity,InfoItemGroupAdapter.InfoItemGroup infoItemGroup, Report item, boolean isDetailItem) {
		Returns data = (Returns) item;
		// Without a number of its own the row shows the "mer_num" it was read with.
		final String number = TextUtils.isEmpty(data.number) 
				? data.mPropertys.getStringValue("mer_num") : data.number;
		new SimpleFieldsItem(infoItemGroup.buildSubId(getAmountHttpKeyName()), data.getDeclaredGoods())
		.setValuesDataContextCreator(new SimpleValuesDataContextCreator("number"))
		.setInfoItemViewProvider(new GoodsNumberInfoViewProvider(createCountChangeListener(fillActivity)))
		.setFieldsDataLoader(new GoodsSettingFieldsDataLoader(fillActivity))
		.setCanEmpty(true).setInfoItemCallback(new GoodsInfoItemCallback(data))
		.setDataContext(new DataContext(number,number))
		.setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider(getAmountHttpKeyName()))
		.addToBuild(infoItemGroup);
		
		addRemarkItem(infoItemGroup, data);
	}
	
	@Override
	public String getSubDataskey() {
		return "mer_list";
	}
}
