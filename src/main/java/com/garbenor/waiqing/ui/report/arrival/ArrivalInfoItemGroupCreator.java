/*
 * Builds the form rows for one arrival item inside a report group: goods, order quantity, arrival
 * quantity, arrival time, order id and remark. Each row is keyed by a sub id of the group and
 * pre-filled from the given Arrival. Each row's http provider decides what that row adds to the
 * submitted parameters. The class also names "list" as the sub-data key, supplies a default
 * Arrival, and tags goods properties with an order number before delegating.
 */
package com.garbenor.waiqing.ui.report.arrival;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.time.ChooseTimeInfoItemLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.GoodsInfoItemCallback;
import com.garbenor.waiqing.ui.report.GoodsInfoViewProvider;
import com.garbenor.waiqing.ui.report.GoodsSettingFieldsDataLoader;
import com.garbenor.waiqing.ui.report.NumberViewProvider;
import com.garbenor.waiqing.ui.report.Report;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;
import com.garbenor.waiqing.ui.report.goods.Goods;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class ArrivalInfoItemGroupCreator extends ReportInfoItemGroupCreator{

	public ArrivalInfoItemGroupCreator(String amountKey) {
		super(amountKey);
	}

	@Override
	protected void createGroupItemAdapter(FillActivity activity,
			InfoItemGroupAdapter.InfoItemGroup group, final Report report, boolean mCanModify) {
		// The report must be an Arrival; any other Report subclass makes this cast throw
		// ClassCastException.
		final Arrival order = (Arrival) report;
		
		// The goods row is display only: it cannot be filled, and its empty http provider adds
		// nothing. The goods id is sent by the arrival quantity row instead.
		new SimpleFieldsItem(group.buildSubId("mer_name"), report.getDeclaredGoods())
			.setNameChangeByCustomFields(false)
			.setInfoItemBuilder(
					new FieldsItem.InfoItemBuilder().nameColorResId(R.color.must_fit_light))
			.setInfoItemViewProvider(new GoodsInfoViewProvider())
			.setFieldsDataLoader(new GoodsSettingFieldsDataLoader(activity))
			.setInfoItemCallback(new GoodsInfoItemCallback(order))
			.setCanFill(false)
			.setCanEmpty(true)
			.setHttpProvider(new FillActivity.FillDataContextHttpValueProvider() {
				
				@Override
				public void onBuildFillHttpValue(String key, DataContext dataContext,
						Propertys propertys) {
				}
			})
			.addToBuild(group);
		
		// The order quantity row is seeded with order.order_number as both id and text, and is
		// submitted under "order_number".
		new SimpleFieldsItem(group.buildSubId("order_number"), R.string.report_arrival_order_number)
			.setInfoItemBuilder(
					new FieldsItem.InfoItemBuilder().nameColorResId(R.color.must_fit_light))
			.setNameChangeByCustomFields(false)
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("order_number"))
			.setCanEmpty(true)
			.setInfoItemViewProvider(new NumberViewProvider(createCountChangeListener(activity)).setNameShowNum(true))
			.setDataContext(new DataContext(order.order_number, order.order_number))
			.setHttpProvider(new FillActivity
					.SimpleFillDataContextHttpValueProvider("order_number"))
			.addToBuild(group);
		// The row id and request key come from getAmountHttpKeyName(), while values are read
		// through "arrival_number", the key the configuration supplies.
		new SimpleFieldsItem(group.buildSubId(getAmountHttpKeyName()), R.string.report_arrival_arrival_number)
			.setInfoItemBuilder(
					new FieldsItem.InfoItemBuilder().nameColorResId(R.color.must_fit_light))
			.setInfoItemViewProvider(new NumberViewProvider(createCountChangeListener(activity)).setNameShowNum(true))
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("arrival_number"))
			.setCanEmpty(true)
			.setDataContext(new DataContext(order.arrival_number, order.arrival_number))
			.setHttpProvider(new FillActivity.FillDataContextHttpValueProvider() {
				
				@Override
				public void onBuildFillHttpValue(String key, DataContext dataContext,
						Propertys propertys) {
					// mer_id goes with the quantity because the goods row submits nothing. The
					// quantity sent is the data context's id, not its display text.
					propertys.put("mer_id", order.mer_id);
					propertys.put(getAmountHttpKeyName(), dataContext.getId());
				}
			})
			.addToBuild(group);
		
		// One launch provider serves both as the time picker and as the values creator. It seeds
		// the row from order.arrival_time in the getBarsYMd format and writes back under
		// "arrival_time".
		ChooseTimeInfoItemLaunchProvider timeLaunchProvider = new ChooseTimeInfoItemLaunchProvider(
				new TimeValuesDataContextCreator("arrival_time").setDateFormat(DateFormatUtils.getBarsYMd()),
				false);
		new SimpleFieldsItem(group.buildSubId("arrival_time"), R.string.report_arrival_arrival_time)
			.setLaunchProvider(timeLaunchProvider)
			.setValuesDataContextCreator(timeLaunchProvider.getTimeValuesDataContextCreator())
			.setDataContext(timeLaunchProvider.buildDataContext(order.arrival_time))
			.setHttpProvider(
					new FillActivity.SimpleFillDataContextHttpValueProvider("arrival_time"))
			.addToBuild(group);
		
		// The order id is edited as free text, may be empty, and defaults to order.order_id.
		new SimpleFieldsItem(group.buildSubId("order_id"), R.string.report_arrival_order_id)
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("order_id"))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
			.canEmpty(true)
			.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("order_id"))
			.defaultFindResult(new DataContext(order.order_id, order.order_id)))
			.setUseEdit()
			.addToBuild(group);
		
		// The remark row is added last, after all arrival-specific rows.
		addRemarkItem(group, report);
	}

	@Override
	public String getSubDataskey() {
		return "list";
	}

	@Override
	public Report createDefaultItem() {
		// A new default item is an Arrival built with "default".
		return new Arrival("default");
	}

	@Override
	public boolean onBuildGoodsPropertys(Propertys propertys,
			Goods checkInGoods) {
		// "order_number" is set to "1" before delegating, and the base class's result is returned
		// unchanged.
		propertys.put("order_number", "1");
		return super.onBuildGoodsPropertys(propertys, checkInGoods);
	}

}
