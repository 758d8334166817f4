/*
 * Detail screen for product-date reports. onInitParams sets the delete, edit and detail endpoints,
 * the decoded class, and DateFillActivity for editing. onAddFieldsItem adds the "add_mer" group,
 * built from mer_list, followed by the uploader and time fields. The group passes each mer_list
 * entry, decoded as Date, to onInitModifyInfoItemGroup. That method returns one sub-group with a
 * goods item and a remark item.
 */
package com.garbenor.waiqing.ui.report.date;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.GoodsInfoItemCallback;
import com.garbenor.waiqing.ui.report.ReportDetailActivity;
import com.garbenor.waiqing.ui.report.ReportDetailGoodsFieldsItemUIType;
import com.garbenor.waiqing.ui.report.ReportGroupUIProvider;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class DateDetailActivity extends ReportDetailActivity implements InfoItemGroupFieldsItem.InfoItemGroupBuildListener{
	
	@Override
	public void onAddFieldsItem() {
		super.onAddFieldsItem();
		new InfoItemGroupFieldsItem("add_mer")
			.setInfoItemGroupBuildListener(this)
			.setGroupName(getString(R.string.report_goods_detail))
			.setGroupUIProvider(new ReportGroupUIProvider())
			.setSubFieldsItemUIType(new ReportDetailGoodsFieldsItemUIType(false))
			.setValuesDataContextCreator(new ListValuesDataContextCreator("mer_list", Date.class)).addToBuild(this);
			
		addUnameAndTimeFields();
	}
	
	@Override
	protected void onInitParams() {
		super.onInitParams();
		code_delete = "/reportdel/datedel";
		code_modify = "/reportedit/dateedit";
		detail_url = "/reportdetail/datedetail";
		detailDataClazz = Date.class;
		toFillClazz = DateFillActivity.class;
	}
	
	@Override
	public InfoItemGroupAdapter.InfoItemGroup onInitModifyInfoItemGroup(InfoItemGroupFieldsItem.SubDataProtocol subData) {
		// This relies on the list creator producing Date objects; any other type would throw
		// ClassCastException here.
		Date date = (Date) subData;
		// The group is keyed by mer_id. buildSubId derives per-group ids, so the mer_name and
		// remark items of different entries do not collide.
		InfoItemGroupAdapter.InfoItemGroup infoItemGroup = new InfoItemGroupAdapter.InfoItemGroup(date.mer_id);
		String num = date.mPropertys.getStringValue("mer_num");
		// The timestamp is formatted with the bar-separated year-month-day pattern.
		String product_date = DateFormatUtils.format(date.product_date, DateFormatUtils.getBarsYMd());
		
		SimpleFieldsItem fi = new SimpleFieldsItem(infoItemGroup.buildSubId("mer_name"), date.getDeclaredGoods());
		// DateDetailViewProvider draws this item, and it reads the date_count and date_time values
		// set just below.
		fi.setInfoItemViewProvider(new DateDetailViewProvider())
			.setInfoItemCallback(new GoodsInfoItemCallback(date));
		DataContext dc = new DataContext(String.valueOf(num), String.valueOf(num));
		dc.setValue("date_count", num);
		dc.setValue("date_time", product_date);
		fi.setDataContext(dc).addToBuild(infoItemGroup);
		
		SimpleFieldsItem fiRemark = new SimpleFieldsItem(infoItemGroup.buildSubId("remark"),R.string.remark);
		DataContext dcRemark = new DataContext(date.remark, date.remark);
		fiRemark.setDataContext(dcRemark).addToBuild(infoItemGroup);
		
		return infoItemGroup;
	}
	
	@Override
	public void onAddInfoItemGroup(InfoItemGroupFieldsItem.InfoItemGroupBuilder infoItemGroupBuilder) {
		
	}
}
