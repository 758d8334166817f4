/*
 * Builds the input rows for one Date item inside a report group: an optional amount row tied to
 * the item's declared goods, a product-date picker row, and then a remark row. The amount row and
 * the product-date row each pair a data context for display with an HTTP provider that posts the
 * value under its own key. createDefaultItem supplies a blank item with the id "default".
 */
package com.garbenor.waiqing.ui.report.date;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.time.ChooseTimeInfoItemLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.GoodsInfoItemCallback;
import com.garbenor.waiqing.ui.report.GoodsNumberInfoViewProvider;
import com.garbenor.waiqing.ui.report.GoodsSettingFieldsDataLoader;
import com.garbenor.waiqing.ui.report.Report;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class DateInfoItemGroupCreator extends ReportInfoItemGroupCreator{

	public DateInfoItemGroupCreator(String id) {
		super(id);
	}
	
	@Override
	public Report createDefaultItem() {
		return new Date("default");
	}
	
	@Override
	protected void createGroupItemAdapter(FillActivity fillActivity,InfoItemGroupAdapter.InfoItemGroup infoItemGroup, Report item, boolean isDetailItem) {
		Date data = (Date) item;
		// The count falls back to the "mer_num" property when the item's own number is empty. For
		// example, number "" with mer_num "3" gives "3". The result serves as both the id and the
		// display text of the amount row's data context.
		final String number = TextUtils.isEmpty(data.number) 
				? data.mPropertys.getStringValue("mer_num") : data.number;
		GoodsInfoItemCallback callback = new GoodsInfoItemCallback(data);
		// The row's sub id and its HTTP key both come from getAmountHttpKeyName(), so the value is
		// posted under the same name the row is built with. The row may be left empty.
		new SimpleFieldsItem(infoItemGroup.buildSubId(getAmountHttpKeyName()), data.getDeclaredGoods())
		.setValuesDataContextCreator(new SimpleValuesDataContextCreator("number"))
		.setInfoItemViewProvider(new GoodsNumberInfoViewProvider(createCountChangeListener(fillActivity)))
		.setFieldsDataLoader(new GoodsSettingFieldsDataLoader(fillActivity))
		.setCanEmpty(true).setInfoItemCallback(callback)
		.setDataContext(new DataContext(number,number))
		.setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider(getAmountHttpKeyName()))
		.addToBuild(infoItemGroup);
		
		// The launch provider and the time creator it holds share the "product_date" key and a
		// year-month-day format. The same provider also builds the data context from
		// data.product_date, so the shown value and the posted value use one format.
		ChooseTimeInfoItemLaunchProvider findv = new ChooseTimeInfoItemLaunchProvider(
				new TimeValuesDataContextCreator("product_date")
			.setDateFormat(DateFormatUtils.getBarsYMd()), false);
		new SimpleFieldsItem(infoItemGroup.buildSubId("product_date"), R.string.report_date_product_date)
		.setLaunchProvider(findv)
		.setValuesDataContextCreator(findv.getTimeValuesDataContextCreator())
		.setDataContext(findv.buildDataContext(data.product_date))
		.setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("product_date"))
		.addToBuild(infoItemGroup);

		// The remark row is added after the amount and product-date rows.
		addRemarkItem(infoItemGroup, data);
	}
	
	@Override
	public String getSubDataskey() {
		// The sub-data key for this group is "mer_list".
		return "mer_list";
	}
}
