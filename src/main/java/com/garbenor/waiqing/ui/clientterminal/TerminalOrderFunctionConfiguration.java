/*
 * Adapts the order function to terminal (farmer) orders. The constructor adds fun_id to common
 * HTTP requests, returns no fill text, turns drafts off and sets several order-list values. onLoad
 * adds a farmer field ahead of the time field on forms that are not in fill mode, then registers
 * the shared farmer switch page and a remote UI manager. onCreateFilterItems builds the list
 * filters: a look-range choice whose options depend on view type and leader status, followed by
 * farmer, associated-template, terminal and time filters. The client, message, notify and URL
 * hooks do nothing or return false.
 */
package com.garbenor.waiqing.ui.clientterminal;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.function.AddFieldsItemFunPlugin;
import com.garbenor.waiqing.function.FillTextCreator;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.SimpleRemoteUIManager;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.HttpParamProvider;
import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientNeedable;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.order.OrderFunctionConfiguration;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

public class TerminalOrderFunctionConfiguration extends OrderFunctionConfiguration implements ClientNeedable{

	public TerminalOrderFunctionConfiguration(String funId) {
		super(funId);
		
		setCommonHttpParamProvider(new HttpParamProvider(){

			@Override
			public void onAddHttpParam(HashMap<String, String> param) {
				// getFunId() is read from the outer instance each time params are added, so the
				// value always follows this configuration's id.
				param.put("fun_id", TerminalOrderFunctionConfiguration.this.getFunId());
			}});
		setFillTextCreator(new FillTextCreator(){

			@Override
			public CharSequence onCreateFillText(boolean fill) {
				return null;
			}});
		setValue("has_purchase_record", false);
		setValue("list_src_name_key", "farmer_name");
		setValue("show_order_id", false);
		// Detail lookups store a fixed id here rather than getFunId().
		setValue("detail_get_fun_id", "12");
		setHasDraft(false);
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		
		manageFunIdPlugin(getFunId(), new AddFieldsItemFunPlugin(){

			@Override
			public void onAddFieldsItem(FieldsBaseActivity activity) {
				// Skipped in fill mode. Otherwise a farmer_id field, labelled with the
				// owning-dealer string, is built with farmer_id and farmer_name as its HTTP and
				// display keys, added to the build, and then placed before the "time" field.
				if(activity.isFill() == false){
					new SimpleFieldsItem("farmer_id", R.string.clientmanage_own_dealer)
					.setTwoParamHttpProviderAndValuesDataCreator(
							"farmer_id", "farmer_name")
							.addToBuild(activity);
					
					activity.getCustomFieldsHandler().addBeforeId("time", "farmer_id");
				}
			}
			
		} );
		
		manageAppPlugin(TerminalFunctionSwitchProvider.getInstance());
		manageAppPlugin(new SimpleRemoteUIManager(getFunId(), R.string.terminal_order, R.drawable.notify2_solid_12));
	}
	
	@Override
	public String getClientFunId() {
		return CommonModulesPlugin.FunId_Terminal;
	}
	
	@Override
	protected void onInitClientPlugin() {
		
	}
	
	@Override
	public void onCreateFilterItems(BaseActivity activity,
			List<FilterItem> items) {
		// The option keyed "2" gets a provider whose HTTP value is an empty string.
		MultiItemFilterItem filterItem = new MultiItemFilterItem("uid", R.string.look_range)
		.setAddAll(false)
		.registerHttpValueProvider("2", new MultiItemFilterItem.HttpValueProvider(){
			@Override
			public String getHttpValue() {
				return "";
			}});
		// The options depend on view type and leader status. If the type needs both the all-look
		// and sub-look types, a leader gets -1, 0 and 2, and a non-leader gets -1 and 2. With a
		// sub type, a leader gets -1, 0 and 2, and a non-leader gets only 2.
		int type = WUtils.getViewType(activity);
		if(ViewTypeUtils.needAllLookType(type)){
			filterItem.addInfoItem("-1", R.string.clientmanage_all_dealer);
			if(ViewTypeUtils.needSubLookType(type)){
				if(WQApplication.isLeader()){
					filterItem.addInfoItem("0", R.string.clientmanage_sub_dealer);// 我下属负责的
				}
			}
		}else if(ViewTypeUtils.isSub(type)){
			if(WQApplication.isLeader()){
				filterItem.addInfoItem("-1", R.string.clientmanage_all_dealer);
				filterItem.addInfoItem("0", R.string.clientmanage_sub_dealer);// 我下属负责的
			}
		}
		filterItem.addInfoItem("2", R.string.clientmanage_me_dealer);// 我负责的
		// With one option or fewer there is nothing to choose, so the filter is hidden. It is
		// still added to the list below.
		if(filterItem.getInfoItems().size() <= 1){
			filterItem.hide();
		}
		items.add(filterItem);
		
		Bundle bundle = new Bundle();
		// The farmer chooser opens CompanyChooseTabActivity scoped to the farmer function id.
		bundle.putString("fun_id", CommonModulesPlugin.FunId_Farmer);
		items.add(new SimpleFilterItem("f_farmer_id", activity.getString(R.string.clientmanage_own_dealer))
			.setLaunchClass(CompanyChooseTabActivity.class)
			.setBundle(bundle));
		
		//客户关联的特性页面
		items.add(FunctionManager.getFunctionConfiguration(
				ClientManageUtils.getAssociatedClientFunId(this.getFunId()))
			.createTempleteFitlerItem(this.getFunId()));
		
		Bundle bundle2 = new Bundle();
		bundle2.putString("fun_id", CommonModulesPlugin.FunId_Terminal);
		items.add(new SimpleFilterItem("cli_id", activity.getString(R.string.terminal))
				.setLaunchClass(CompanyChooseTabActivity.class)
				.setBundle(bundle2));
		
		items.add(new TimeFilterItem("time", activity.getString(R.string.time)));
		
	}
	
	@Override
	protected void onInitMessagePlugin() {
		
	}
	
	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder notifyBuilder) {
		
	}

	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		return false;
	}
}
