/*
 * Sets up the shop-inspection function and routes its screens. The constructor registers a nested
 * plugin under this function's id, registers this object as app plugin and client-sort provider,
 * attaches client-work plugins under client function "9", and registers an upload URL for offline
 * code "25". onLoad adds the offline download, upload, HTTP and download-UI handlers that the
 * offline launch check depends on. The remaining overrides turn web links into native screens,
 * open the fill screen from detail bundles, and supply sort options, report settings,
 * function-card buttons and list filters.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.main.FunctionCardButtonInfo;
import com.garbenor.waiqing.activity.main.FunctionCardProvider;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SearchFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.a.plan.PlanDataContext;
import com.garbenor.waiqing.ui.a.plan.PlanFillLaunchPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanSearchActivity;
import com.garbenor.waiqing.ui.a.plan.PlanUtils;
import com.garbenor.waiqing.ui.a.plan.client.PlanClientSortProvider;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.NoSaleListBuilder;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientNeedable;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkCoverListConfigurationCreator;
import com.garbenor.waiqing.ui.clientmanage.plugin.SimpleClientWorkExecutePlugin;
import com.garbenor.waiqing.ui.clientmanage.plugin.SimpleClientWorkListFilterItemPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.locus.BusinessDataGroup;
import com.garbenor.waiqing.ui.locus.BusinessInfo;
import com.garbenor.waiqing.ui.locus.LocusBusinessNamePlugin;
import com.garbenor.waiqing.ui.locus.LocusBusinessUIPlugin;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetPlugin;
import com.garbenor.waiqing.ui.offline.OfflineActivityLaunchPlugin;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.offline.OfflineUtils;
import com.garbenor.waiqing.ui.shopinspection.offline.OfflineStorePlanActivity;
import com.garbenor.waiqing.ui.shopinspection.offline.OfflineStorePlanDownloadFileHandler;
import com.garbenor.waiqing.ui.shopinspection.offline.StoreGetDetailOfflineHttpProvider;
import com.garbenor.waiqing.ui.shopinspection.offline.StoreGetModuleOfflineHttpProvider;
import com.garbenor.waiqing.ui.shopinspection.offline.StoreOfflineDataDownloadUIProvider;
import com.garbenor.waiqing.ui.shopinspection.offline.StoreOfflineUploadDataProvider;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 巡店
 * 
 *
 */
public class ShopInspectionFunctionConfiguration extends FunctionConfiguration implements WebUrlOverridePlugin, ManageReportSetPlugin,
		ClientNeedable,PlanClientSortProvider{

	public ShopInspectionFunctionConfiguration(String funId, Class<?> launchClass) {
		super(funId, launchClass);
		FunctionManager.registerFunIdPlugin(funId, new FunIdPlugin());
		manageAppPlugin(this);
		setShortNameId(R.string.shopinspection);
		// These three plugins are keyed by the client function id ("9" from getClientFunId), not
		// by funId, but each is given funId so it acts on this function's work records.
		manageFunIdPlugin(getClientFunId(), new SimpleClientWorkExecutePlugin(funId));
		manageFunIdPlugin(getClientFunId(), new SimpleClientWorkListFilterItemPlugin("plan_visit_status", funId));
		manageFunIdPlugin(getClientFunId(), new ClientManageFunIdPlugin());
		
		// Makes onAddClientSortInfo and getDefaultClientSortId reachable through the
		// PlanClientSortProvider interface lookup.
		getInterfaceHelper().setInterface(PlanClientSortProvider.class,this);
		
		// Code "25" gets its upload URL here and its upload data provider in onLoad.
		OfflineManager.getInstance().registerUploadUrl("25", "/offline/uppatrol");
	}
	
	@Override
	protected void onLoad() {
		// super.onLoad runs before these registrations, so the superclass's own load work comes
		// first.
		super.onLoad();
		OfflineManager.getInstance().registerDownloadFileHandler(Record.class,
				new OfflineStorePlanDownloadFileHandler());
		OfflineManager.getInstance().registerUploadDataProvider("27", new StoreOfflineUploadDataProvider());
		OfflineManager.getInstance().registerUploadDataProvider("25", new StoreOfflineUploadDataProvider());
		// Requests to these two patrol paths are answered by local providers when offline.
		OfflineManager.getInstance().registerOfflineHttpProvider("/patrol/det", new StoreGetDetailOfflineHttpProvider());
		OfflineManager.getInstance().registerOfflineHttpProvider("/patrol/modules",new StoreGetModuleOfflineHttpProvider());
		// "/offline/downpatrol" is the same key that onInterceptLaunchOfflineActivity checks
		// before opening the offline plan list.
		OfflineManager.getInstance().registerOfflineDataDownloadUIProvider("/offline/downpatrol", new StoreOfflineDataDownloadUIProvider());
	}

	@Override
	public void onAddClientSortInfo(List<IdAndName> list) {
		// Sort id "1" is the one getDefaultClientSortId returns, so it is the initial choice.
		list.add(new IdAndName("1", WUtils.getString(R.string.shopvisitenumbertolow)));
		list.add(new IdAndName("2", WUtils.getString(R.string.shopvisitenumbertohight)));
		list.add(new IdAndName("3", WUtils.getString(R.string.unshopvisittimetolow)));
	}

	@Override
	protected void onLaunchDetailActivity(Activity activity, Bundle bundle) {
		String id = bundle.getString("id");
		if (TextUtils.isEmpty(id)) {
			return;
		}

		String client_id = bundle.getString("cli_id");
		if (TextUtils.isEmpty(client_id)) {
			return;
		}

		String uid = bundle.getString("uid");
		if (TextUtils.isEmpty(uid)) {
			return;
		}

		long time = bundle.getLong("time", 0);
		if (time <= 0) {
			return;
		}

		// Time is integer-divided by 1000 before use, so 1500999 becomes 1500.
		SystemUtils.launchActivity(activity, ShopInspectionFillActivity.class, 
				ShopInspectionUtils.buildFillBundle(bundle, id, time / 1000, client_id, uid));
	}

	/**
	 * Registered under this function's id in the constructor; covers offline launch, track map
	 * display, plan fill and function-card buttons.
	 */
	private class FunIdPlugin implements OfflineActivityLaunchPlugin,
			LocusBusinessNamePlugin, LocusBusinessUIPlugin,
			PlanFillLaunchPlugin,FunctionCardProvider {

		@Override
		public void onInitPlanFillBundle(Bundle bundle, PlanDataContext pdc,
				HashMap<String, Propertys> rcdCurRCD) {
			ShopInspectionUtils.buildFillBundle(bundle, pdc.plan_cli_id, 
					XApplication.getFixSystemTime() / 1000, pdc.cli_id, 
					IMKernel.getLocalUser());
		}

		@Override
		public String getFunName() {
			return null;
		}

		@Override
		public boolean onInterceptLaunchOfflineActivity(Activity activity,
				FunctionInfo fi) {
			if (OfflineManager.getInstance().isOfflineDataDownloaded("/offline/downpatrol")) {
				Intent intent = new Intent(activity,
						OfflineStorePlanActivity.class);
				intent.putExtras(FunUtils.buildOfflineBundle(fi));
				// SINGLE_TOP reuses the offline plan screen if it is already on top instead of
				// stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
			}else if(activity instanceof BaseActivity){
				OfflineUtils.showNoDownloadDialog((BaseActivity)activity, 
						((BaseActivity)activity).getString(R.string.offline_my_store), false);
			}
			return true;
		}

		@Override
		public boolean canLaunchDetail(String funId, BusinessDataGroup bdg) {
			return true;
		}

		@Override
		public int getMapMarkerResId(BusinessInfo bi) {
			return R.drawable.selector_track_map2_blue;
		}

		@Override
		public int getMapMarkerTextSelectColor(BusinessInfo bi) {
			return 0;
		}

		@Override
		public int getListModeIcon(BusinessInfo bi) {
			return R.drawable.track_timeline_shop;
		}

		@Override
		public int getGroupDataIcon(BusinessDataGroup group) {
			return 0;
		}

		@Override
		public String getBusinessName(String actionId) {
			return WUtils.getString(R.string.shopinspection_sign);
		}

		@Override
		public void onCreateFunctionCardButtonInfo(final String funId,
				final BaseActivity activity, List<FunctionCardButtonInfo> list) {
			list.add(new FunctionCardButtonInfo(activity
					.getString(R.string.visit_plan_add),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Rights are fetched with an HTTP_GetAuth event on every click; on
							// failure nothing happens, and on success the returned Auth decides
							// whether the plan fill screen opens.
							activity.pushEvent(WQEventCode.HTTP_GetAuth, funId).addEventListener(new EventManager.OnEventListener() {
								
								@Override
								public void onEventRunEnd(Event e) {
									if (e.isSuccess()) {
										Auth auth = e.findReturnParam(Auth.class);
										PlanUtils.checkPlanAuthAndLaunchPlanFill(activity, 
												ShopInspectionAddPlanActivity.class, auth, funId);
									}
								}
							});
						}
					}));
			// The label joins the "add" and "shopinspection" strings.
			list.add(new FunctionCardButtonInfo(activity
					.getString(R.string.add)
					+ activity.getString(R.string.shopinspection),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							launchActivity(activity, getFillActivityClass(), null);
						}
					}));
		}

	}

	@Override
	public String getClientFunId() {
		// Also used by the no-sale list launch in onOverrideUrlLoading.
		return "9";
	}
	
	@Override
	public String getDefaultClientSortId() {
		return "1";
	}

	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		if (url.startsWith("xbwq://navigate.native.patrol_list")) {
			FunUtils.launchFunctionActivity(activity, "25");
		} else if (url.contains("web/chart/patrol")) {
			launchActivity(activity, BusinessAnalysisSubActivity.class,
					WebViewActivity.buildLaunchBundle(url,
							WUtils.getUrlParam(url, "title"), false, false));
		} else if (url.startsWith("xbwq://navigate.native.patrol_history_list")) {
			// The client id comes from the JSON in "params"; when params is empty, or the JSON
			// cannot be parsed or lacks cli_id, the plain cli_id query parameter is used instead.
			// Example: params={"cli_id":"12"} gives "12".
			String param = WUtils.getUrlParam(url, "params");
			String clientId = null;
			if (TextUtils.isEmpty(param)) {
				clientId = WUtils.getUrlParam(url, "cli_id");
			} else {
				try {
					JSONObject json = new JSONObject(param);
					clientId = json.getString("cli_id");
				} catch (Exception e) {
					clientId = WUtils.getUrlParam(url, "cli_id");
					e.printStackTrace();
				}
			}
			// With no client id the tab screen opens on page 1; otherwise the record list for that
			// one client opens.
			if (TextUtils.isEmpty(clientId)) {
				Bundle bundle = new Bundle();
        		bundle.putInt("page", 1);
				launchActivity(activity, ShopInspectionTabActivity.class, bundle);
			} else {
				Bundle bundle = new Bundle();
        		bundle.putString("id", clientId);
        		launchActivity(activity, ShopInspectionRecordClientActivity.class, bundle);
			}
		} else if (url.startsWith("xbwq://navigate.native.patrol_user_progress_list")) {
			// A malformed params value or any missing key throws, is caught, and returns false so
			// the web view keeps the URL. Note that time_start/time_end are passed on as
			// start_time/end_time.
			String param = WUtils.getUrlParam(url, "params");
			try {
				JSONObject json = new JSONObject(param);
				String uid = json.getString("uid");
				String name = json.getString("name");
				long timeStart = json.getLong("time_start");
				long timeEnd = json.getLong("time_end");
				
				Bundle bundle = new Bundle();  
        		bundle.putString("uid", uid);
        		bundle.putString("name", name);
        		bundle.putLong("start_time", timeStart);
        		bundle.putLong("end_time", timeEnd);  
        		SystemUtils.launchActivity(activity, ShopInspectionAnalysisProgressActivity.class, bundle);
        		
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else if (url.startsWith("xbwq://navigate.native.patrol_det_progress_list")) {
			// Same as the user progress branch, but keyed by dept_id instead of uid.
			String param = WUtils.getUrlParam(url, "params");
			try {
				JSONObject json = new JSONObject(param);
				String deptId = json.getString("dept_id");
				String name = json.getString("name");
				long timeStart = json.getLong("time_start");
				long timeEnd = json.getLong("time_end");
				
				Bundle bundle = new Bundle();  
        		bundle.putString("dept_id", deptId);
        		bundle.putString("name", name);
        		bundle.putLong("start_time", timeStart);
        		bundle.putLong("end_time", timeEnd);  
        		SystemUtils.launchActivity(activity, ShopInspectionAnalysisProgressActivity.class, bundle);
        		
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}else if(url.startsWith("xbwq://navigate.native.cli_patrol_cover")){
			// The shared creator decides whether the URL was handled, and its result is returned
			// directly.
			return ClientWorkCoverListConfigurationCreator.handleWebUrlOverride(activity, 
					getFunId(), url, ShopInspectionClientCoverListConfigurationCreator.class);
			
		}
		else if(url.startsWith("xbwq://navigate.native.cli_no_sale_list")){
			// Only type "3" is handled here; any other type, or a missing one, returns false.
			HashMap<String, String> param_value = 
					ClientManageUtils.getMapFromUrlParams(url);
		
			if(param_value.get("type") != null && param_value.get("type").equals("3")){
				
				IdAndName info = ClientManageUtils.getCliTypeFromMap(param_value);
				String time_str = param_value.get("time_str");
				// The ": " suffix is used only in the left header; setTimeStr receives the raw
				// time_str. For example, "Week" becomes "Week: " followed by the formatted date
				// range.
				if(!TextUtils.isEmpty(time_str)){
					time_str = time_str + ": ";
		    	}else{
		    		time_str = "";
		    	}
				NoSaleListBuilder builder = new NoSaleListBuilder();
				builder.setCountKey("no_visit_count")
					.setUrl("/patrol/patrol/cover")
					.setTimeStart(param_value.get("time_start"))
					.setTimeEnd(param_value.get("time_end"))
					.setTimeStr(param_value.get("time_str"))
					.setClientTypeIdAndName(info.mPropertys.getStringValue("cli_type_url_param"), 
								 info.mPropertys.getStringValue("cli_type_str"),
								 info.getId(), 
								 info.getName())
					.setHeaderRightColor(String.valueOf(R.color.orange))
					.setDistributionBtn();
				// The left header is set only when both times are present, and both are parsed
				// with Long.valueOf, so they must be numeric strings.
				if(!TextUtils.isEmpty(param_value.get("time_start")) && !TextUtils.isEmpty(param_value.get("time_end"))){
		 			builder.setHeaderLeft(time_str + ClientManageUtils.getCommonAnalysisDate(
		 					Long.valueOf(param_value.get("time_start")), 
		 					Long.valueOf(param_value.get("time_end"))));
				}
				builder.buildTitle("3");
				FunUtils.launchActivity(activity, getClientFunId(), 
						ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
				return true;
			}
			return false;
		}
		else {
			return false;
		}
		// Reached by the list, chart and history branches and by progress branches that parsed
		// without error.
		return true;
	}

	@Override
	public CharSequence onShowExtraInfo(Propertys pty, String funId) {
		return null;
	}

	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		// Both report items share this function's icon; the second label is formatted from the
		// "shopinspection" and "plan" strings joined together.
		int icon = FunUtils.getIcon(getFunId());
		activity.registerSetItem("patrol", icon,
				activity.getString(R.string.shopinsepction_report));
		activity.registerSetItem("patrol_plan", icon,
				activity.getString(R.string.manage_report_form, activity.getString(R.string.shopinspection) 
						+ activity.getString(R.string.plan)));
	}

	@Override
	public void onCreateFilterItems(BaseActivity activity,
			List<FilterItem> outFilterItem) {
		// The superclass's filter items come first, and the items below are appended after them.
		super.onCreateFilterItems(activity, outFilterItem);
		// Only lists opened from a template get the search filter and the associated client
		// function's template filter; plan type 3 selects the client-search hint.
		if (activity.getIntent().getBooleanExtra("from_template", false)) {
			int resId = WUtils.getPlanType(activity) == 3 ? R.string.visit_plan_search_client_hint
					: R.string.visit_plan_search_hint;
			outFilterItem.add(new SearchFilterItem(activity
					.getString(resId), PlanSearchActivity.class).setType(1));

			outFilterItem.add(FunctionManager
					.getFunctionConfiguration(
							ClientManageUtils.getAssociatedClientFunId(WUtils.getFunId(activity)))
					.createTempleteFitlerItem(WUtils.getFunId(activity)));
		}

		// The time filter is added in both cases; its key is "time" when opened from a user and
		// "user_time" otherwise, and the chosen range is sent as start_time and end_time.
		boolean isFromUser = activity.getIntent().getBooleanExtra("from_user", false);
		String key = isFromUser ? "time" : "user_time";
		outFilterItem.add(new TimeFilterItem(key, WUtils.getString(R.string.time))
				.setTimeQuickOptionDataContextCreator()
				.addQuickOptionToday()
				.addQuickOptionYesterday()
				.addQuickOptionCurWeek()
				.addQuickOptionCurMonth()
				.setTimeHttpKey("start_time", "end_time")
				.setSelectItemName(WUtils.getString(R.string.custom)));
	}
}
