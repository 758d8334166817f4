/*
 * Sets up the farmerpig function: its list and find screens, draft support, filter items,
 * new-message settings entry and IM notice handling. The constructor fixes the screen classes and
 * find style, attaches a client-work plugin under the client fun id, and registers the text shown
 * for sub-unread changes. onLoad registers handlers for comment and add notices, and the add
 * handler also records each unread sub type in Unread_Table. getClientFunId links this function to
 * client function "9", which FarmerFunctionConfiguration.onInterceptVariable checks through
 * ClientNeedable.
 */
package com.garbenor.waiqing.ui.farmerpig;

import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.NewNoticeNotificationManager;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.function.AddFunctionSubUnreadIMNoticeProvider;
import com.garbenor.waiqing.function.AddFunctionUnreadIMNoticeProvider;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.ReadInfo;
import com.garbenor.waiqing.ui.a.common_modules.SearchPeopleAndClientActivity;
import com.garbenor.waiqing.ui.a.filteritem.CustomFieldsFilterItemDataLoader;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleVersion2;
import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SearchFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleLookTypeGenerator;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientNeedable;
import com.garbenor.waiqing.ui.clientmanage.plugin.SimpleClientWorkExecutePlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class FarmerpigFunctionConfiguration extends FunctionConfiguration implements ClientNeedable,
																					 FunctionMessageNotifyUIPlugin{

	/**
	 * Table for the ReadInfo rows written by the add notice handler in onLoad.
	 */
	static final String Unread_Table = "farmerpig_unread";
	static final String Unread_Delete_Event_Code = "farmerpig_unread_delete";
	
	public FarmerpigFunctionConfiguration(String funId) {
		super(funId, FarmerpigListActivity.class);
		setHasDraft(true);
		setShortNameId(R.string.farmerpig_short_name);
		manageAppPlugin(this);
		setFindActivityClass(Find2Activity.class);
		setFindStyleCreator(new Creator<FindStyle, Void>() {
			@Override
			public FindStyle createObject(Void data) {
				// Each call builds a new FindStyleVersion2 for the Find2Activity set above.
				return new FindStyleVersion2();
			}
		});
		// Runs inside the constructor, so getClientFunId must not depend on state set later; it
		// returns a constant. The plugin attached for that fun id returns true from ignoreVerify.
		manageFunIdPlugin(getClientFunId(), new SimpleClientWorkExecutePlugin(funId){
			@Override
			public boolean ignoreVerify() {
				return true;
			}
		});
		NewNoticeNotificationManager.getInstance().registerSubUnreadChangeHandler(
				getFunId(), new NewNoticeNotificationManager.NotifyTextProvider() {
					
					@Override
					public String getNotifyText(String notice_id) {
						// The notice id is ignored, so every notification uses the same text built
						// from the farmerpig report string.
						return WUtils.getString(R.string.notify_add,
								WUtils.getString(R.string.farmerpig_report));
					}
				});
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		
		// Comment notices go to AddFunctionUnreadIMNoticeProvider. Add notices use the sub-unread
		// provider with the "push_add_farmerpig" type, the same key used in buildNotifyUIBuilder.
		FunctionManager.getInstance().registerFunIMNoticeHandler("farmerpig_comm", new AddFunctionUnreadIMNoticeProvider(getFunId()));
		FunctionManager.getInstance().registerFunIMNoticeHandler("farmerpig_add", 
				new AddFunctionSubUnreadIMNoticeProvider(getFunId(), "push_add_farmerpig"){
					@Override
					public void onHandleIMNotice(IMNotice notice, boolean hasRead) {
						super.onHandleIMNotice(notice, hasRead);
						// The parent handles the notice first. A row is stored only for an unread
						// notice whose sub type is non-empty.
						if(!hasRead && !TextUtils.isEmpty(notice.mSubType)){
							XDB.getInstance().updateOrInsert(Unread_Table, new ReadInfo(notice.mSubType));
						}
					}
				});
	}

	@Override
	public String getClientFunId() {
		return "9";
	}

	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder builder) {
		// The key matches the sub-unread type registered in onLoad; sort key 1 sets this item's
		// place among the settings items.
		builder.addInfoItem("push_add_farmerpig", WUtils.getString(R.string.notify_push_add, 
				WUtils.getString(R.string.farmerpig_report))).setSortKey(1);
	}

	@Override
	protected Class<?> onBuildListActivityClass(String type) {
		// Every type maps to the same list activity.
		return FarmerpigListActivity.class;
	}
	
	@Override
	public void onCreateFilterItems(BaseActivity activity,
			List<FilterItem> listFilterItem) {
		super.onCreateFilterItems(activity, listFilterItem);
		// View type 3 uses the client search hint; any other view type uses the general one.
		String searchhint = WUtils.getViewType(activity) == 3 ? WUtils.getString(R.string.visit_plan_search_client_hint): WUtils.getString(R.string.visit_plan_search_hint);
		listFilterItem.add(new SearchFilterItem(searchhint, SearchPeopleAndClientActivity.class).setType(1));
		// Look range values are sent under the "type" key: all is "1", me is "2", sub is "3".
		listFilterItem.add(new LookRangeFilterItem()
				.setLookTypeGenerator(new SimpleLookTypeGenerator().setAllHttpValue("1").setMeHttpValue("2").setSubHttpValue("3"))
				.setLookRangeHttpKey("type"));
		// Filters on is_excellent, the same field Farmerpig holds, with "1" and "0" as the two
		// choices.
		listFilterItem.add(new MultiItemFilterItem("is_excellent", R.string.farmerpig_filter_excellent)
				.addInfoItem("1", R.string.farmerpig_filter_excellent_1)
				.addInfoItem("0", R.string.farmerpig_filter_excellent_0));
		// Each time filter sends its range as a start and end key pair: here
		// initial_time_start/initial_time_end, and below end_time_start/end_time_end.
		listFilterItem.add(new TimeFilterItem("initial_time", WUtils.getString(R.string.farmerpig_initial_time))
						.setTimeHttpKey("initial_time_start", "initial_time_end"));
		listFilterItem.add(new TimeFilterItem("end_time", WUtils.getString(R.string.farmerpig_end_time))
						.setTimeHttpKey("end_time_start", "end_time_end"));
		// The customer is picked in CompanyChooseTabActivity and sent as cli_id; the staff filter
		// below is sent as uid.
		listFilterItem.add(new SimpleFilterItem("cli_id", activity.getString(R.string.customer)).setLaunchClass(CompanyChooseTabActivity.class).setFilterItemDataLoader(
				new CustomFieldsFilterItemDataLoader(activity)));
		listFilterItem.add(new StaffFilterItem("uid").setName(WUtils.getString(R.string.farmerpig_filetr_person)));
	}
}
