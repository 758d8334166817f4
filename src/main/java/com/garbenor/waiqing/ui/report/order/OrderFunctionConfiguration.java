package com.garbenor.waiqing.ui.report.order;

import android.app.Activity;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.MessagePlugin;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientNeedable;
import com.garbenor.waiqing.ui.clientmanage.plugin.SimpleClientWorkExecutePlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;
import com.garbenor.waiqing.ui.report.goods.GoodsFilterItem;

import java.util.List;

/**
 * The order function: OrderActivity, OrderFillActivity and OrderDetailActivity found by the Order
 * prefix, goods rows built by OrderInfoItemGroupCreator (amounts under "amount", rows under
 * "data"), drafts, order messages in chat and the order work of the client screens.
 */
public class OrderFunctionConfiguration extends FunctionConfiguration implements ClientNeedable,
		FunctionMessageNotifyUIPlugin,WebUrlOverridePlugin{

	public OrderFunctionConfiguration(String funId) {
		super(funId, OrderActivity.class);
		setReflectPrefix(Order.class.getName());
		setHasDraft(true);
		setFindActivityClass(Find2Activity.class);
		getInterfaceHelper().setInterface(ReportInfoItemGroupCreator.class, new OrderInfoItemGroupCreator("amount"){
			@Override
			public String getSubDataskey() {
				return "data";
			}
		});
		manageAppPlugin(this);
		onInitClientPlugin();
		onInitMessagePlugin();
	}
	
	/**
	 * Orders are a work of the client screens of the associated client function.
	 */
	protected void onInitClientPlugin(){
		manageFunIdPlugin(getClientFunId(), new SimpleClientWorkExecutePlugin(getFunId()));
	}
	
	/**
	 * Order cards in chat.
	 */
	protected void onInitMessagePlugin(){
		new MessagePlugin(new OrderMessagePluginConfig(getFunId()));
	}
	
	/**
	 * Drafts are whole orders, as the list's draft rows draw them (OrderCfy), not goods rows (Order).
	 */
	@Override
	public Class<? extends BaseItem> getDraftClass() {
		return OrderCfy.class;
	}
	
	@Override
	public String getClientFunId() {
		return "9";
	}
	
	@Override
	public void onCreateFilterItems(BaseActivity activity, List<FilterItem> items) {
		super.onCreateFilterItems(activity, items);
		items.add(new OrderLookRangeFilterItem());
		items.add(FunctionManager.getFunctionConfiguration(getClientFunId()).createTempleteFitlerItem(getFunId()));
		items.add(new SimpleFilterItem("cli_id", activity.getString(R.string.customer))
			.setLaunchClass(CompanyChooseTabActivity.class));
		items.add(new TimeFilterItem("time", activity.getString(R.string.time)));
		items.add(new GoodsFilterItem());
	}
	
	/**
	 * Orders have no push switch of their own.
	 */
	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder builder) {
	}

	/**
	 * Orders have no web route of their own.
	 */
	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		return false;
	}
}
