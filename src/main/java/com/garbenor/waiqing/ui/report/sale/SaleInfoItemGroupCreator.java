package com.garbenor.waiqing.ui.report.sale;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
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
 * Builds the items of one goods row of a sale report: its amount and remark.
 */
public class SaleInfoItemGroupCreator extends ReportInfoItemGroupCreator{

	public SaleInfoItemGroupCreator(String amountKey) {
		super(amountKey);
	}
	
	@Override
	public Report createDefaultItem() {
		return new Sale("default");
	}
	
	@Override
	protected void createGroupItemAdapter(FillActivity fillActivity,InfoItemGroupAdapter.InfoItemGroup infoItemGroup, Report item, boolean isDetailItem) {
		Sale data = (Sale) item;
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
		
		new SimpleFieldsItem(infoItemGroup.buildSubId("product_price"), R.string.report_order_price)
		.setValuesDataContextCreator(new SimpleValuesDataContextCreator("product_price"))
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
			.canEmpty(true)
			.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("product_price"))
			.defaultFindResult(new DataContext(data.product_price, data.product_price)))
		.setInfoItemBuilder(FieldsItem.buildEditPriceBuilder())
		.addToBuild(infoItemGroup);
		
		addRemarkItem(infoItemGroup, data);
	}
	
	@Override
	public String getSubDataskey() {
		return "mer_list";
	}
}
