/*
 * Sets up the terminal client-management function and turns its in-app navigation links into
 * native screens. The constructor only stores settings, providers and the variable on this
 * configuration. onLoad then registers plugins and adds this object as a variable interceptor, and
 * onUnLoad removes it under the same fun id. onCreateFilterItems picks filters from the launching
 * intent's extras. onOverrideUrlLoading matches URL prefixes and builds a PerfectContentBuilder
 * for each rank or list screen. The nested click listeners let a user drill down from a rank to a
 * per-farmer list, and from there to a detail or order record.
 */
package com.garbenor.waiqing.ui.clientterminal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.addressbooks.TabPlugin;
import com.garbenor.waiqing.function.FillTextCreator;
import com.garbenor.waiqing.function.FunCommonHttpParamProvider;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.SimpleRemoteUIManager;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleVersion2;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SearchFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientManageDistributionActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageFunctionConfiguration;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUrlProvider;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.ClientVariableIntercepter;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.clientmanage.SearchCompanyActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.BaseContentBuilder;
import com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.ClientManageAnalysisActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.PerfectContentBuilder;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientNeedable;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListFilterItemPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.report.order.OrderUtils;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TerminalClientFunctionConfiguration extends ClientManageFunctionConfiguration implements CustomTextManager.VariableIntercepter{
	
	/**
	 * Server paths handed to PerfectContentBuilder.setUrl by the URL handler and by the nested
	 * click listeners.
	 */
	final static String Url_DealerSaleRank = "/client/dealer/salerank";
	final static String Url_DealerSale = "/client/dealer/sale";
	final static String Url_DealerNoSaleRank = "/client/dealer/nosalerank";
	final static String Url_TerminalNewRank = "/client/dealer/developrank";
	final static String Url_TerminalNew = "/client/dealer/develop";
	final static String Url_DealerNoSale = "/client/dealer/nosale";
	final static String Url_TerminalRank = "/client/dealer/terminal";
	final static String Url_TerminalGoodsList = "/factory/dealer/merlist";

	/**
	 * Plugins and the interceptor are registered in onLoad, not here. The only shared state
	 * touched here is the default string that CustomTextManager keeps for "zhongduan".
	 */
	public TerminalClientFunctionConfiguration(String funId) {
		super(funId);

		setExtendFunId(funId, funId);
		// Each call builds a new FindStyleVersion2 with its settings use turned off.
		setFindStyleCreator(new Creator<FindStyle, Void>() {
			
			@Override
			public FindStyle createObject(Void data) {
				return new FindStyleVersion2().setIsUseSettings(false);
			}
		});
		// Adds fun_id only when the activity's parent fun id equals this function's id. If this id
		// is "y", a parent "y" adds fun_id "y", while a parent "x" or an empty parent leaves
		// outParams as it is.
		addFunCommonHttpParamProvider(new FunCommonHttpParamProvider() {
			
			@Override
			public void onAddHttpParams(BaseActivity activity,
					HashMap<String, String> outParams) {
				String parentFunId = WUtils.getParentFunId(activity);
				if(!TextUtils.isEmpty(parentFunId)){
					if(TextUtils.equals(parentFunId, getFunId())){
						outParams.put("fun_id", getFunId());
					}
				}
			}
		});
		
		// Gives no fill text, whatever realTimeLocate is.
		setFillTextCreator(new FillTextCreator() {
			
			@Override
			public CharSequence onCreateFillText(boolean realTimeLocate) {
				return null;
			}
		});
		// TerminalUrlProvider changes only the analysis page path and inherits the other
		// client-management URLs.
		setUrlProvider(new TerminalUrlProvider());
		// Turns off the duplicate check, settings, contact and remark adding, and distribution
		// fields for this function.
		setValue("has_check_repeat", false);
		setValue("has_setting", false);
		setValue("can_add_contact", false);
		setValue("can_add_remark", false);
		setValue("distribution_has_fields", false);
		setIsSaveDbByFunId(true);
		// onInterceptVariable hands back this variable, and the default string for the same key is
		// registered two lines below.
		setVariable("zhongduan");
		setShortNameId(R.string.terminal);
		CustomTextManager.getInstance().addVarDefaultStringId("zhongduan", R.string.var_terminal);
	}

	/**
	 * The interceptor is keyed by getFunId(). onUnLoad removes it by that same key, so the two
	 * calls must stay paired.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		manageAppPlugin(TerminalFunctionSwitchProvider.getInstance());
		manageAppPlugin(new SimpleRemoteUIManager(getFunId(), 0, R.drawable.notify2_solid_9));
		manageFunIdPlugin(getFunId(), new ViewUpdaterPlugin() {
			
			@Override
			public List<ViewUpdater> onCreateViewUpdaters(String funId) {
				// Builds a new list on every call, holding a single TerminalClientViewUpdater.
				List<ViewUpdater> list = new ArrayList<ViewUpdater>();
				list.add(new TerminalClientViewUpdater());
				return list;
			}
		});
		ClientVariableIntercepter.getInstance().addInterceptFunctionConfiguration(getFunId(), this);
	}
	
	@Override
	public void onUnLoad() {
		super.onUnLoad();
		ClientVariableIntercepter.getInstance().removeInterceptFunctionConfiguration(getFunId());
	}

	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		// The item title joins the terminal and analysis strings, and the icon comes from this
		// function's id.
		activity.registerSetItem("ter_analyzee", FunUtils.getIcon(getFunId()), 
				activity.getString(R.string.terminal)+activity.getString(R.string.analysis));
	}

	// Uses this function's variable when the current screen belongs to it or to a function whose client function is it
	@Override
	public String onInterceptVariable(String var) {
		// With no current activity there is nothing to compare against, so the incoming variable
		// passes through unchanged.
		Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
		if(activity == null){
			return var;
		}
		String funId = WUtils.getFunId(activity);
		if(!TextUtils.isEmpty(funId)){
			if(TextUtils.equals(getFunId(), funId)){
				return getVariable();
			}else{
				// A function other than this one still gets this variable when its configuration
				// implements ClientNeedable and names this id as its client function. For example,
				// on screen fun "a" whose getClientFunId() returns this id, getVariable() is
				// returned.
				FunctionConfiguration conf = FunctionManager.getFunctionConfiguration(funId);
				if(conf instanceof ClientNeedable){
					String clientFunId = ((ClientNeedable) conf).getClientFunId();
					if(TextUtils.equals(getFunId(), clientFunId)){
						return getVariable();
					}
				}
			}
		}
		return var;
	}

    @Override
	public void onCreateFilterItems(BaseActivity activity, List<FilterItem> items) {
		boolean fromMap = activity.getIntent().getBooleanExtra("from_map", false);
		boolean fromSelectClient = activity.getIntent().getBooleanExtra("from_selectclient", false);
		boolean fromVisit = activity.getIntent().getBooleanExtra("from_visit", false);
		// Screens opened from a visit get only the region and level filters. They return before
		// the search, look range and every other filter are added.
		if(fromVisit){
			buildSimpleFilterItem(activity,items, "area_id", R.string.clientmanage_client_regional, 
					getClientUrlProvider().ClientManageGetArea, "area_id", false, "area_id");
			buildSimpleFilterItem(activity,items, "cli_level_id", R.string.clientmanage_client_level, 
					getClientUrlProvider().ClientManageGetLevel, "cli_level_id", true, "cli_level_id");
			return;
		}
		// Map screens and client-selection screens leave out the search item.
		if(!fromMap && !fromSelectClient){
			items.add(new SearchFilterItem(activity.getString(R.string.search_client), 
					SearchCompanyActivity.class));
		}
		int viewType = WUtils.getViewType(activity);
		// The look range sends "type" with "1", "3" or "2", and setAddAll(false) keeps an extra
		// option out of the list.
		final MultiItemFilterItem lookType = new MultiItemFilterItem("type", 
				R.string.look_range).setAddAll(false);
		// Worked cases: a leader whose view type needs all and sub types gets 1, 3, 2. A
		// non-leader gets 1, 2. A leader with a sub view type gets 1, 3, 2. Any other case gets
		// only 2.
		if(ViewTypeUtils.needAllLookType(viewType)){
			lookType.addInfoItem("1", R.string.clientmanage_all_dealer);
			if(ViewTypeUtils.needSubLookType(viewType) && WQApplication.isLeader()){
				lookType.addInfoItem("3", R.string.clientmanage_sub_dealer);
			}
		}else if(ViewTypeUtils.isSub(viewType) && 
				WQApplication.isLeader()){
			lookType.addInfoItem("1", R.string.clientmanage_all_dealer);
			lookType.addInfoItem("3", R.string.clientmanage_sub_dealer);
		}
		lookType.addInfoItem("2", R.string.clientmanage_me_dealer);
		// With one option or none there is nothing to pick, so the filter is hidden but still
		// added to items.
		if(lookType.getInfoItems().size() <= 1){
			lookType.hide();
		}
		items.add(lookType);
		// The template filter appears only on map screens, and only when this function has a
		// template.
		if(hasTemplate() && fromMap){
			items.add(createTempleteFitlerItem(getFunId()));
		}
		
		// The owner filter opens CompanyChooseTabActivity for the farmer module. The chosen id
		// goes under f_farmer_id and its name under f_farmer_name.
		Bundle b = new Bundle();
		b.putString("fun_id", CommonModulesPlugin.FunId_Farmer);
		items.add(new SimpleFilterItem("f_farmer_id", 
				activity.getString(R.string.clientmanage_own_dealer)).setLaunchClass(CompanyChooseTabActivity.class)
				.setBundle(b).setNameKey("f_farmer_name"));
		
		buildSimpleFilterItem(activity, items, "area_id", R.string.clientmanage_client_regional, 
				getClientUrlProvider().ClientManageGetArea, "area_id", false, "area_id");
		buildSimpleFilterItem(activity, items, "cli_type", R.string.clientmanage_type, 
				getClientUrlProvider().ClientManageGetType, "type_id", false, "type");
		buildSimpleFilterItem(activity, items, "cli_passage_id", R.string.clientmanage_client_road, 
				getClientUrlProvider().ClientManagePassage, "cli_passage_id", true, "cli_passage_ids");
		buildSimpleFilterItem(activity, items, "cli_level_id", R.string.clientmanage_client_level, 
				getClientUrlProvider().ClientManageGetLevel, "cli_level_id", true, "cli_level_id");
		
		// Classification, source and progress filters are added only when senior client management
		// is on.
		if(FunUtils.hasSeniorClientManage()){
			buildSimpleFilterItem(activity, items, "cli_classify_id", R.string.clientmanage_client_type, 
					getClientUrlProvider().ClientManageClientType, "cli_classify_id", true, "cli_classify_id");
			buildSimpleFilterItem(activity, items, "cli_source_id", R.string.clientmanage_client_from, 
					getClientUrlProvider().ClientManageFrom, "cli_source_id", true, "cli_source_id");
			buildSimpleFilterItem(activity, items, "cli_progress_id", R.string.clientmanage_client_progress, 
					getClientUrlProvider().ClientManageProgress, "cli_progress_id", true, "cli_progress_ids");
		}
		
		// Plugins registered for this fun id can append their own filters after the fixed ones and
		// before the time filter. A plugin that returns null adds nothing.
		for(ClientWorkListFilterItemPlugin plugin:FunctionManager.getFunIdPlugins(getFunId(),
				ClientWorkListFilterItemPlugin.class)){
			List<FilterItem> list = plugin.useClientWorkListFilterItem(activity);
			if(list != null){
				items.addAll(list);
			}
		}
		
		// The chosen range is sent as start_time and end_time.
		items.add(new TimeFilterItem("time", 
				activity.getString(R.string.add_time)).setTimeHttpKey("start_time", "end_time"));
		buildSimpleFilterItem(activity, items, "superior_id", R.string.clientmanage_superior, 
				getClientUrlProvider().ClientManageSuperior, "superior_id", true, "superior_id");
		
		// Outside map screens, the location filter offers a single choice, "2".
		if(!fromMap){
			items.add(new MultiItemFilterItem("is_location", R.string.clientmanage_is_tag_location)
					.addInfoItem("2", R.string.clientmanage_no_tag_location));
		}
	}

	@Override
	public TabPlugin onCreateAddressBookTabPlugin(Activity activity) {
		return null;
	}
	
	@Override
	public void onLocusActivityCreated(BaseActivity activity) {
		
	}

	/**
	 * Prefixes are tested in order and the first match wins. Returning true means the URL was
	 * handled here, and false leaves it to the caller.
	 */
	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		if(url.startsWith("xbwq://navigate.native.cli_manage")){
			// The cli_manage link opens this function only when the current screen belongs to it.
			// Otherwise the chain ends and the method returns false.
			if(getFunId().equals(WUtils.getFunId(activity))){
				FunUtils.launchFunctionActivity(activity, getFunId());
				return true;
			}
		}else if(url.startsWith("xbwq://navigate.native.ter_analyzee")){
			launchActivity(activity, ClientManageAnalysisActivity.class, null);
			return true;
		}else if(url.startsWith("xbwq://navigate.native.ter_nearby")){
			launchActivity(activity, ClientManageDistributionActivity.class, null);
			return true;
		}else if(url.startsWith("xbwq://navigate.native.terminal_count")){
			// Query parameters from the URL become the builder's request params, so the rank
			// screen keeps the caller's filters.
			HashMap<String, String> map = ClientManageUtils.getMapFromUrlParams(url);
			PerfectContentBuilder builder = new PerfectContentBuilder();
			// Ranks on "cli_count" with names from "farmer_name". Tapping a row runs
			// TerminalRankItemClickListener with this builder.
			builder.setRankInfo("cli_count", "farmer_name", 
					WUtils.getString(R.string.clientmanage_staff_follow_rank_sort))
			.setItemClickListenerClass(TerminalRankItemClickListener.class)
			.setUrl(Url_TerminalRank)
			.setParams(map)
			.setTitle(WUtils.getString(R.string.terminal_count_rank));
			launchActivity(activity, ClientAnalyzeeListActivity.class, builder.build());
			return true;
		}else if(url.startsWith("xbwq://navigate.native.new_terminal_count")){
			HashMap<String, String> map = ClientManageUtils.getMapFromUrlParams(url);
			PerfectContentBuilder builder = new PerfectContentBuilder();
			// The title is built from the URL values rather than from a fixed string, and the
			// header text reuses the rank sort string.
			builder.setRankInfo("count", "farmer_name", 
					WUtils.getString(R.string.clientmanage_staff_follow_rank_sort))
			.setItemClickListenerClass(TerminalNewRankItemClickListener.class)
			.setTitleByValues(map)
			.setUrl(Url_TerminalNewRank)
			.setParams(map)
			.setHeaderLeft(WUtils.getString(R.string.clientmanage_staff_follow_rank_sort));
			launchActivity(activity, ClientAnalyzeeListActivity.class, builder.build());
			return true;
		}else if(url.startsWith("xbwq://navigate.native.ter_new_list")){
			HashMap<String, String> map = ClientManageUtils.getMapFromUrlParams(url);
			PerfectContentBuilder builder = new PerfectContentBuilder();
			// A list screen rather than a rank, with has_distribution_btn set to "1". A missing
			// time_str gives an empty title prefix.
			builder.setListInfo("count", map).addValue("has_distribution_btn", "1")
			.setItemClickListenerClass(TerminalDetailItemClickListener.class)
			.setTitle(WUtils.getValue(map, "time_str", "")+WUtils.getString(R.string.terminal_new_title))
			.setUrl(Url_TerminalNew)
			.setParams(map);
			launchActivity(activity, ClientAnalyzeeListActivity.class, builder.build());
			return true;
		}else if(url.startsWith("xbwq://navigate.native.terminal_nosale")){
			HashMap<String, String> map = ClientManageUtils.getMapFromUrlParams(url);
			PerfectContentBuilder builder = new PerfectContentBuilder();
			// Farmers ranked by count of no-sale terminals. A tapped row opens that farmer's
			// no-sale list through TerminalNoSaleRankItemClickListener.
			builder.setRankInfo("count", "farmer_name", 
					WUtils.getString(R.string.clientmanage_staff_follow_rank_sort))
			.setItemClickListenerClass(TerminalNoSaleRankItemClickListener.class)
			.setTitle(WUtils.getValue(map, "time_str", "")+WUtils.getString(R.string.terminal_nosale_rank))
			.setUrl(Url_DealerNoSaleRank)
			.setParams(map);
			launchActivity(activity, ClientAnalyzeeListActivity.class, builder.build());
			return true;
		}else if(url.startsWith("xbwq://navigate.native.terminal_sale")){
			HashMap<String, String> map = ClientManageUtils.getMapFromUrlParams(url);
			PerfectContentBuilder builder = new PerfectContentBuilder();
			// Ranks on "price" and shows that value as money.
			builder.setRankInfo("price", "farmer_name", 
					WUtils.getString(R.string.clientmanage_staff_follow_rank_sort))
			.setRankIsMoney(true)
			.setItemClickListenerClass(TerminalSaleRankItemClickListener.class)
			.setTitle(WUtils.getValue(map, "time_str", "")+WUtils.getString(R.string.farmer)+
					WUtils.getString(R.string.terminal_sale_rank))
			.setUrl(Url_DealerSaleRank)
			.setParams(map);
			launchActivity(activity, ClientAnalyzeeListActivity.class, builder.build());
			return true;
		}else if(url.startsWith("xbwq://navigate.native.dealer_sale_list")){
			HashMap<String, String> map = ClientManageUtils.getMapFromUrlParams(url);
			PerfectContentBuilder builder = new PerfectContentBuilder();
			// The sale list is keyed on total_price, and a tapped row opens the client's order
			// record.
			builder.setSaleInfo("total_price", map).addValue("has_distribution_btn", "1")
			.setItemClickListenerClass(TerminalSaleInfoClickListener.class)
			.setTitle(WUtils.getValue(map, "time_str", "")+WUtils.getString(R.string.terminal_saleinfo_title))
			.setUrl(Url_DealerSale)
			.setParams(map);
			launchActivity(activity, ClientAnalyzeeListActivity.class, builder.build());
			return true;
		}else if(url.startsWith("xbwq://navigate.native.dealer_goods")){
			// Opens the goods list only when cli_id is present, passing cli_name along. Without
			// cli_id nothing opens, yet true is still returned, so the URL counts as handled.
			String clientId = WUtils.getUrlParam(url, "cli_id");
			if(!TextUtils.isEmpty(clientId)){
				FunUtils.launchActivity(activity, WUtils.getFunId(activity), TerminalGoodsListActivity.class, 
						new BundleBuilder().putString("id", clientId)
						.putString("name", WUtils.getUrlParam(url, "cli_name"))
						.build());
			}
			return true;
		}
		return false;
	}
	
	@Override
	public String getVerifyMessageBodyType() {
		// Gives an empty verify message body type.
		return "";
	}
	
	/**
	 * Its constructor replaces ClientManageAnalysis with the terminal analysis page, and every
	 * other path stays inherited.
	 */
	private static class TerminalUrlProvider extends ClientManageUrlProvider{
		public TerminalUrlProvider(){
			ClientManageAnalysis = "/web/tab/terAnalyzee";
		}
	}
	
	/**
	 * The drill-down listeners share one pattern. The parent builder's data carries the original
	 * URL params, and the tapped row's farmer_id and farmer_name are added both as display values
	 * and as the farmer_id HTTP param. The new list then opens under the current activity's fun
	 * id.
	 */
	private static class TerminalNoSaleRankItemClickListener implements PerfectContentBuilder.ItemClickListener{

		@Override
		public void onItemClick(Activity activity, BaseContentBuilder builder, IdAndName obj) {
			HashMap<String, String> data = builder.getData();
			String farmerId = obj.mPropertys.getStringValue("farmer_id");
			String farmerName = obj.mPropertys.getStringValue("farmer_name");
			PerfectContentBuilder subbuilder = new PerfectContentBuilder();
			// Lists that farmer's no-sale terminals from Url_DealerNoSale, and each row opens a
			// detail.
			subbuilder.setListInfo("count", data).addValue("has_distribution_btn", "1")
			.addValue("f_farmer_id", farmerId)
			.addValue("f_farmer_name", farmerName)
			.setItemClickListenerClass(TerminalDetailItemClickListener.class)
			.setTitle(WUtils.getValue(data, "time_str", "")+farmerName+WUtils.getString(R.string.terminal_nosale_title))
			.setUrl(Url_DealerNoSale)
			.setParams(data).addHttpValue("farmer_id", farmerId);
			FunUtils.launchActivity(activity, WUtils.getFunId(activity), 
					 ClientAnalyzeeListActivity.class, subbuilder.build());
		}
		
	}
	
	/**
	 * Same drill-down for sale ranks, except the list is sale info on total_price from
	 * Url_DealerSale, and its rows open order records.
	 */
	private static class TerminalSaleRankItemClickListener implements PerfectContentBuilder.ItemClickListener{

		@Override
		public void onItemClick(Activity activity, BaseContentBuilder builder, IdAndName obj) {
			HashMap<String, String> data = builder.getData();
			String farmerId = obj.mPropertys.getStringValue("farmer_id");
			String farmerName = obj.mPropertys.getStringValue("farmer_name");
			PerfectContentBuilder subbuilder = new PerfectContentBuilder();
			subbuilder.setSaleInfo("total_price", data).addValue("has_distribution_btn", "1")
			.addValue("f_farmer_id", farmerId)
			.addValue("f_farmer_name", farmerName)
			.setItemClickListenerClass(TerminalSaleInfoClickListener.class)
			.setTitle(WUtils.getValue(data, "time_str", "")+farmerName+WUtils.getString(R.string.terminal_saleinfo_title))
			.setUrl(Url_DealerSale)
			.setParams(data).addHttpValue("farmer_id", farmerId);
			FunUtils.launchActivity(activity, WUtils.getFunId(activity), 
					 ClientAnalyzeeListActivity.class, subbuilder.build());
		}
		
	}
	
	/**
	 * Same as the no-sale drill-down, but it reads new terminals from Url_TerminalNew and titles
	 * them as new.
	 */
	private static class TerminalNewRankItemClickListener implements PerfectContentBuilder.ItemClickListener{

		@Override
		public void onItemClick(Activity activity, BaseContentBuilder builder, IdAndName obj) {
			HashMap<String, String> data = builder.getData();
			String farmerId = obj.mPropertys.getStringValue("farmer_id");
			String farmerName = obj.mPropertys.getStringValue("farmer_name");
			PerfectContentBuilder subbuilder = new PerfectContentBuilder();
			subbuilder.setListInfo("count", data).addValue("has_distribution_btn", "1")
			.addValue("f_farmer_id", farmerId)
			.addValue("f_farmer_name", farmerName)
			.setItemClickListenerClass(TerminalDetailItemClickListener.class)
			.setTitle(WUtils.getValue(data, "time_str", "")+farmerName+WUtils.getString(R.string.terminal_new_title))
			.setUrl(Url_TerminalNew)
			.setParams(data).addHttpValue("farmer_id", farmerId);
			FunUtils.launchActivity(activity, WUtils.getFunId(activity), 
					 ClientAnalyzeeListActivity.class, subbuilder.build());
		}
		
	}
	
	/**
	 * Also reads Url_TerminalNew, but its title is farmer name, then the "de" string, then
	 * terminal, with no time_str prefix.
	 */
	private static class TerminalRankItemClickListener implements PerfectContentBuilder.ItemClickListener{

		@Override
		public void onItemClick(Activity activity, BaseContentBuilder builder, IdAndName obj) {
			HashMap<String, String> data = builder.getData();
			String farmerId = obj.mPropertys.getStringValue("farmer_id");
			String farmerName = obj.mPropertys.getStringValue("farmer_name");
			PerfectContentBuilder subbuilder = new PerfectContentBuilder();
			subbuilder.setListInfo("count", data).addValue("has_distribution_btn", "1")
			.addValue("f_farmer_id", farmerId)
			.addValue("f_farmer_name", farmerName)
			.setItemClickListenerClass(TerminalDetailItemClickListener.class)
			.setTitle(farmerName+WUtils.getString(R.string.de)+WUtils.getString(R.string.terminal))
			.setUrl(Url_TerminalNew)
			.setParams(data).addHttpValue("farmer_id", farmerId);
			FunUtils.launchActivity(activity, WUtils.getFunId(activity), 
					 ClientAnalyzeeListActivity.class, subbuilder.build());
		}
		
	}
	
	/**
	 * Picks which row property holds the id from the builder's "item_id" value, falling back to
	 * "id". For example, with item_id "cli_id" the detail opens for the row's cli_id value.
	 */
	private static class TerminalDetailItemClickListener implements PerfectContentBuilder.ItemClickListener{

		@Override
		public void onItemClick(Activity activity,
				BaseContentBuilder builder, IdAndName obj) {
			HashMap<String, String> params = builder.getData();
			String idtype = params.get("item_id");
			if(TextUtils.isEmpty(idtype)){
				idtype = "id";
			}
			FunUtils.launchDetailActivity(activity, WUtils.getFunId(activity), 
					obj.mPropertys.getStringValue(idtype));
		}
		
	}
	
	/**
	 * Opens the tapped client's order record in the terminal order module, using the row's id and
	 * name.
	 */
	private static class TerminalSaleInfoClickListener implements PerfectContentBuilder.ItemClickListener{

		@Override
		public void onItemClick(Activity activity,
				BaseContentBuilder builder, IdAndName obj) {
			OrderUtils.launchOrderClientRecordActivity(activity, obj.getId(),
					obj.getName(), CommonModulesPlugin.FunId_TerminalOrder, null);
		}
		
	}

}
