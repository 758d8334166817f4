/*
 * Detail screen for one arrival report. onInitParams sets the delete, edit and detail codes,
 * parses the response as ArrivalCfy, and opens ArrivalFillActivity for editing. onAddFieldsItem
 * builds a goods group from the "list" items, a photo field from "pics", then the user name and
 * time. onInitModifyInfoItemGroup builds each goods item's group and passes the counts and arrival
 * date to ArrivalDetailViewProvider through a DataContext.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoValuesDataContextCreator;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.GoodsInfoItemCallback;
import com.garbenor.waiqing.ui.report.ReportDetailActivity;
import com.garbenor.waiqing.ui.report.ReportDetailGoodsFieldsItemUIType;
import com.garbenor.waiqing.ui.report.ReportGroupUIProvider;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

public class ArrivalDetailActivity extends ReportDetailActivity
		implements InfoItemGroupFieldsItem.InfoItemGroupBuildListener{
	
	/**
	 * Keys shared with ArrivalDetailViewProvider, which reads these values back from the goods
	 * row's DataContext.
	 */
	public static final String ArrivalCount = "arrival_count";
	public static final String OrderCount = "order_count";
	public static final String ArrivalTime = "arrival_time";

	@Override
	public void onAddFieldsItem() {
		super.onAddFieldsItem();
		
		// This activity is the build listener, so each Arrival in the list is turned into a group
		// by onInitModifyInfoItemGroup.
		new InfoItemGroupFieldsItem("goods")
		.setInfoItemGroupBuildListener(this)
		.setGroupName(getString(R.string.report_goods_detail))
		.setGroupUIProvider(new ReportGroupUIProvider())
		.setSubFieldsItemUIType(new ReportDetailGoodsFieldsItemUIType(false))
		.setValuesDataContextCreator(new ListValuesDataContextCreator<Arrival>("list",Arrival.class))
		.addToBuild(this);
		
		new PhotoFieldsItem("pics")
		.setName(R.string.photo)
		.setValuesDataContextCreator(new PhotoValuesDataContextCreator("pics"))
		.addToBuild(this);

		addUnameAndTimeFields();
	}
	
	@Override
	protected void onInitParams() {
		super.onInitParams();
		
		code_delete = "/reportdel/arrivaldel";
		code_modify = "/reportedit/arrivaledit";
		detail_url = "/reportdetail/arrivaldetail";
		detailDataClazz = ArrivalCfy.class;
		toFillClazz = ArrivalFillActivity.class;
	}

	@Override
	public void onAddInfoItemGroup(InfoItemGroupFieldsItem.InfoItemGroupBuilder igb) {
		
	}

	@Override
	public InfoItemGroupAdapter.InfoItemGroup onInitModifyInfoItemGroup(InfoItemGroupFieldsItem.SubDataProtocol subData) {
		Arrival arrival = (Arrival) subData;
		
		InfoItemGroupAdapter.InfoItemGroup group = new InfoItemGroupAdapter.InfoItemGroup(arrival.getId());
		// The date is formatted here once, and the view provider shows the resulting text as
		// given.
		String arrivalTime = DateFormatUtils.format(arrival.arrival_time, DateFormatUtils.getBarsYMd());

		DataContext dataContext = new DataContext("");
		// Both counts are parsed as doubles and stored as text, so "1" appears as "1.0". What an
		// unparsable value yields depends on safeParseDouble.
		dataContext.setValue(ArrivalCount, WUtils.safeParseDouble(arrival.arrival_number) + "");
		dataContext.setValue(OrderCount, WUtils.safeParseDouble(arrival.order_number) + "");
		dataContext.setValue(ArrivalTime, arrivalTime);
		// Sub ids come from group.buildSubId, so each field is scoped to this arrival's group.
		new SimpleFieldsItem(group.buildSubId("mer_name"), arrival.getDeclaredGoods())
		.setInfoItemViewProvider(new ArrivalDetailViewProvider())
		.setInfoItemCallback(new GoodsInfoItemCallback(arrival))
		.setDataContext(dataContext)
		.addToBuild(group);

		new SimpleFieldsItem(group.buildSubId("order_id"), R.string.report_arrival_order_id)
		.setDataContext(new DataContext(arrival.order_id,arrival.order_id))
		.addToBuild(group);

		// The order id row is always added, but the remark row is left out when the remark is null
		// or empty.
		if(!TextUtils.isEmpty(arrival.remark)){
			new SimpleFieldsItem(group.buildSubId("remark"), R.string.report_arrival_arrival_remark)
			.setDataContext(new DataContext(arrival.remark,arrival.remark))
			.addToBuild(group);
		}
		return group;
	}
}
