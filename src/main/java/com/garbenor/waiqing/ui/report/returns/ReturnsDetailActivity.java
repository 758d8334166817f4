package com.garbenor.waiqing.ui.report.returns;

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
import com.garbenor.waiqing.ui.report.date.DateDetailViewProvider;

public class ReturnsDetailActivity extends ReportDetailActivity implements InfoItemGroupFieldsItem.InfoItemGroupBuildListener{
	
	@Override
	public void onAddFieldsItem() {
		super.onAddFieldsItem();
		new InfoItemGroupFieldsItem("add_mer")
			.setInfoItemGroupBuildListener(this)
			.setGroupName(getString(R.string.report_goods_detail))
			.setGroupUIProvider(new ReportGroupUIProvider())
			.setSubFieldsItemUIType(new ReportDetailGoodsFieldsItemUIType(false))
			.setValuesDataContextCreator(new ListValuesDataContextCreator("mer_list", Returns.class)).addToBuild(this);
		addUnameAndTimeFields();
	}
	
	@Override
	protected void onInitParams() {
		super.onInitParams();
		code_delete = "/reportdel/returndel";
		code_modify = "/reportedit/returnedit";
		detail_url = "/reportdetail/returndetail";
		detailDataClazz = Returns.class;
		toFillClazz = ReturnsFillActivity.class;
	}
	
	@Override
	public InfoItemGroupAdapter.InfoItemGroup onInitModifyInfoItemGroup(InfoItemGroupFieldsItem.SubDataProtocol subData) {
		Returns item = (Returns) subData;
		InfoItemGroupAdapter.InfoItemGroup infoItemGroup = new InfoItemGroupAdapter.InfoItemGroup(item.mer_id);
		String num = item.mPropertys.getStringValue("mer_num");
		SimpleFieldsItem fi = new SimpleFieldsItem(infoItemGroup.buildSubId("mer_name"), item.getDeclaredGoods());
		fi.setInfoItemViewProvider(new DateDetailViewProvider())
			.setInfoItemCallback(new GoodsInfoItemCallback(item));
		DataContext dc = new DataContext(String.valueOf(num), String.valueOf(num));
		dc.setValue("date_count", num);
		fi.setDataContext(dc).addToBuild(infoItemGroup);
		
		new SimpleFieldsItem(infoItemGroup.buildSubId("remark"),R.string.remark)
			.setDataContext(new DataContext(item.remark, item.remark)).addToBuild(infoItemGroup);
		return infoItemGroup;
	}
	
	@Override
	public void onAddInfoItemGroup(InfoItemGroupFieldsItem.InfoItemGroupBuilder infoItemGroupBuilder) {
	}
}
