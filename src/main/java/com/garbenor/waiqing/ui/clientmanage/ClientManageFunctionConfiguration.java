/*
 * Configures the client-management function for the app framework. The constructor sets the list,
 * find and fill classes, the URL provider, the default extended function ids and, when a verify
 * message type is given, an IM message plugin. The overridden hooks then build the list filter
 * items, the fill form and the detail page when the framework asks for them. The same instance
 * also serves as address book tab, locus, report set, web URL and HTTP error plugin. Every URL
 * provider it holds must be a ClientManageUrlProvider, because setUrlProvider and
 * getClientUrlProvider cast to that type.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.http.HttpResultErrorHandler;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.activity.main.FunctionCardButtonInfo;
import com.garbenor.waiqing.activity.main.FunctionCardProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.addressbooks.AddressBookTabPlugin;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.addressbooks.TabPlugin;
import com.garbenor.waiqing.function.AddFunctionSubUnreadIMNoticeProvider;
import com.garbenor.waiqing.function.FunCommonHttpParamProvider;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.UrlProvider;
import com.garbenor.waiqing.function.template.TemplateSelectLaunchIntercepter;
import com.garbenor.waiqing.http.HttpCacheManager;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.PhoneInfoItemChildViewClickHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.IdAndNameListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.SubFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.group.SubFieldsItemProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.location.ChooseLocationFillHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.location.ChooseLocationIconInfoItemUpdater;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.ui.updater.IconInfoItemUpdater;
import com.garbenor.waiqing.ui.a.filteritem.CustomFieldsFilterItemDataLoader;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleVersion2;
import com.garbenor.waiqing.ui.a.filteritem.JsonBooleanFilterDataLoader;
import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SearchFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.a.plan.client.SelectClientActivity;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.ClientManageAnalysisActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.FollowListBuilder;
import com.garbenor.waiqing.ui.clientmanage.analysis.FollowRankBuilder;
import com.garbenor.waiqing.ui.clientmanage.analysis.NewClientListBuilder;
import com.garbenor.waiqing.ui.clientmanage.analysis.NewClientRankBuilder;
import com.garbenor.waiqing.ui.clientmanage.analysis.NoSaleListBuilder;
import com.garbenor.waiqing.ui.clientmanage.analysis.SaleRankBuilder;
import com.garbenor.waiqing.ui.clientmanage.analysis.StaffSaleRankBuilder;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListFilterItemPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.locus.LocusActivityCreatePlugin;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetPlugin;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides extending FunctionConfiguration, the class implements each plugin interface directly, so
 * one object carries this function's settings and answers all of its plugin callbacks.
 */
public class ClientManageFunctionConfiguration extends FunctionConfiguration implements HttpResultErrorHandler,
														SubFieldsItemProvider,AddressBookTabPlugin,LocusActivityCreatePlugin,
														ManageReportSetPlugin,WebUrlOverridePlugin{

	/**
	 * Field ids shared by the fill form, the detail page and the filter data loaders, so a custom
	 * field, a form row and a filter can refer to the same client attribute.
	 */
	public static final String ID_Name = "name";
	public static final String ID_Simple = "simple";
	public static final String ID_Code = "cli_code";
	public static final String ID_Superior = "superior_id";
	
	public static final String ID_DividerBasic = "basic_info";
	public static final String ID_DividerDetail = "cli_info";
	
	public static final String ID_Area = "area_id";
	public static final String ID_Type = "type";
	public static final String ID_Passage = "cli_passage_ids";
	public static final String ID_CliLevel = "cli_level_id";
	public static final String ID_DisplayArea = "display_area";
	public static final String ID_CliClassify = "cli_classify_id";
	public static final String ID_CliSource = "cli_source_id";
	public static final String ID_Progress = "cli_progress_ids";
	public static final String ID_Telephone = "telephone";
	public static final String ID_Fax = "fax";
	public static final String ID_Web = "web";
	
	public static final String ID_Contact = "contact";
	public static final String ID_Location = "location";
	
	/**
	 * Id of the sub-field group whose rows come from onBuildFillItems and onBuildDetailItems,
	 * through this class as SubFieldsItemProvider.
	 */
	public static final String ID_DividerContact = "contact_json";
	
	public static final String ID_Follower = "follow_id";
	
	/**
	 * Keys under which setExtendFunId stores the related analysis and distribution function ids
	 * with setValue.
	 */
	protected static final String VALUE_ANALYSIS_FUN_ID = "analysis_fun_id";
	protected static final String VALUE_DISTRIBUTION_FUN_ID = "distribution_fun_id";
	protected static final String VALUE_DISTRIBUTION_EXT_FIELDS = "distribution_has_fields";
	
	/**
	 * Further value keys. They are protected, so subclasses and classes in this package can read
	 * or write the same entries.
	 */
	protected static final String VALUE_HAS_REMARK = "can_add_remark";
	protected static final String VALUE_HAS_SETTING = "has_setting";
	protected static final String VALUE_HAS_CHECK_REPEAT = "has_check_repeat";
	protected static final String VALUE_CAN_ADD_CONTACT = "can_add_contact";
	
	/**
	 * IM notice type that onLoad registers. setNoticeAddType only has an effect if it is called
	 * before onLoad runs, because the value is read at registration time.
	 */
	private String mNoticeTypeAdd = "clientele_add";
	
	/**
	 * Server error id that marks a deleted client in onHandleHttpResultError. Zero or a negative
	 * value turns that check off.
	 */
	private int mDeleteClientErrorId = 90001;
	
	/**
	 * The calls below each hand one setting to the base configuration. Their order matters at one
	 * point: setUrlProvider goes through the override below, which registers the settings cache
	 * code.
	 */
	public ClientManageFunctionConfiguration(String id) {
		super(id, ClientManageActivity.class);
		setFindActivityClass(Find2Activity.class);
		setReflectPrefix(ClientManage.class.getName());
		setVariable("kehu");
		
		// Each call to the creator returns a fresh FindStyleVersion2, so find screens do not share
		// one style object.
		setFindStyleCreator(new Creator<FindStyle, Void>() {
			@Override
			public FindStyle createObject(Void data) {
				return new FindStyleVersion2();
			}
		});
		setShortNameId(R.string.customer);
		
		// Passes this instance to manageAppPlugin; the class implements the address book, locus,
		// report set, web URL and HTTP error plugin interfaces.
		manageAppPlugin(this);
		
		// Attaches the inner FunIdPlugin to this function id; it supplies the buttons of the
		// function card.
		manageFunIdPlugin(id, new FunIdPlugin());
		// Default extended function ids. A caller can replace them later by calling setExtendFunId
		// again.
		setExtendFunId("45", "46");
		
		// An empty anonymous subclass, so the provider passes the ClientManageUrlProvider cast in
		// setUrlProvider.
		setUrlProvider(new ClientManageUrlProvider() {
		});
		
		// getVerifyMessageBodyType can be overridden. An empty result skips the message plugin
		// entirely.
		String type = getVerifyMessageBodyType();
		if(!TextUtils.isEmpty(type)){
			// The verify message type is one above the function's message type base. For example,
			// a base of 100 gives type 101.
			int typeInt = WQMessageUtils.getFunMessageTypeBase(id);
			ClientManageMessagePluginConfig config = 
					new ClientManageMessagePluginConfig(typeInt+1, id, type);
			new MessagePlugin(config);
		}
	}
	
	/**
	 * Stores the provider in the base class, then casts it. A provider that is not a
	 * ClientManageUrlProvider throws ClassCastException after it has already been stored. The
	 * settings event code is registered with normal caching, so repeated settings requests can use
	 * a cached response.
	 */
	@Override
	public FunctionConfiguration setUrlProvider(UrlProvider urlProvider) {
		super.setUrlProvider(urlProvider);
		ClientManageUrlProvider clientUrlProvider = (ClientManageUrlProvider)urlProvider;
		HttpCacheManager.getInstance().registerCacheHttpEventCode(clientUrlProvider.ClientManageSetting,
				HttpCacheManager.CacheType.Normal);
		return this;
	}
	
	/**
	 * Before delegating, sets up template selection. ClientManageCheckRepeatActivity always asks
	 * for a template. CompanyChooseTabActivity asks only when its intent has multichoose set to
	 * true. SelectClientActivity always asks, using the client function linked to the fun_id extra
	 * of the intent. Every request of this function also gets a templet_id parameter.
	 */
	@Override
	public FunctionConfiguration setTemplateId(final String id) {
		FunctionManager.getInstance().registerLaunchSelectTemplateActivity(ClientManageCheckRepeatActivity.class);
		FunctionManager.getInstance().registerLaunchSelectTemplateActivity(CompanyChooseTabActivity.class, new TemplateSelectLaunchIntercepter.LaunchSelectTemplateChecker() {
			@Override
			public boolean onCheckLaunchSelectTemplate(Intent intent, Activity activity) {
				return intent.getBooleanExtra("multichoose", false);
			}
		});
		FunctionManager.getInstance().getTemplateSelectLaunchIntercepter().
			registerFunIdProvider(SelectClientActivity.class, new TemplateSelectLaunchIntercepter.FunIdProvider() {
				@Override
				public String getFunId(Intent intent, Activity activity) {
					// The fun_id extra is the calling function's id. getAssociatedClientFunId maps
					// it to the client function whose templates should be offered.
					String oriFunId = intent.getStringExtra("fun_id");
					return ClientManageUtils.getAssociatedClientFunId(oriFunId);
				}
		});
		FunctionManager.getInstance().registerLaunchSelectTemplateActivity(SelectClientActivity.class, new TemplateSelectLaunchIntercepter.LaunchSelectTemplateChecker() {
			
			@Override
			public boolean onCheckLaunchSelectTemplate(Intent intent, Activity activity) {
				return true;
			}
		});
		addFunCommonHttpParamProvider(new FunCommonHttpParamProvider() {
			@Override
			public void onAddHttpParams(BaseActivity activity, HashMap<String, String> params) {
				String templetId = WUtils.getTemplateId(activity);
				// The parameter is added only when the activity has a template id, so requests
				// without a template carry no empty templet_id.
				if(!TextUtils.isEmpty(templetId)){
					params.put("templet_id", templetId);
				}
			}
		});
		return super.setTemplateId(id);
	}
	
	/**
	 * After the base load, routes IM notices of the add type to a provider that counts unread
	 * items under this function id.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		FunctionManager.getInstance().registerFunIMNoticeHandler(mNoticeTypeAdd, 
				new AddFunctionSubUnreadIMNoticeProvider(getFunId(),null,true));
	}
	/**
	 * Changes the notice type registered in onLoad; returns this so calls can be chained.
	 */
	public ClientManageFunctionConfiguration setNoticeAddType(String type){
		mNoticeTypeAdd = type;
		return this;
	}
	/**
	 * Changes the error id that is treated as a deleted client; zero or less turns the check off.
	 */
	public ClientManageFunctionConfiguration setDeleteClientErrorId(int deleteClientErrorId) {
		this.mDeleteClientErrorId = deleteClientErrorId;
		return this;
	}

	/**
	 * Runs only when the error is an XHttpException whose error id equals mDeleteClientErrorId.
	 * The response body is then read as JSON with id and fun_id fields. When fun_id is this
	 * function's id, the client is removed from the recent-use table kept for Company. For
	 * example, with id 90001 and content {"id":"c7","fun_id":<this id>}, the recent entry c7 is
	 * deleted.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onHandleHttpResultError(Event event, String url,
										RequestParams params, String content,
										Exception e) {
		if(mDeleteClientErrorId > 0){
			if(e instanceof XHttpException){
				XHttpException xe = (XHttpException) e;
				if(xe.getErrorId() == mDeleteClientErrorId){
					// A body that is not JSON, or that lacks id or fun_id, ends up in this catch
					// and is only printed, so the error handler itself never throws.
					try {
						JSONObject json = new JSONObject(content);
						String clientId = json.getString("id");
						String funId = json.getString("fun_id");
						if(TextUtils.equals(getFunId(), funId)){
							RecentUseHelper.delete(ClientManageUtils.getRecentUseTable(getFunId(), Company.class), clientId);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Stores both ids as configuration values with no checks; either may be null.
	 */
	public ClientManageFunctionConfiguration setExtendFunId(String analysis_fun_id,String distribution_fun_id){
		setValue(VALUE_ANALYSIS_FUN_ID, analysis_fun_id);
		setValue(VALUE_DISTRIBUTION_FUN_ID, distribution_fun_id);
		return this;
	};
	
	/**
	 * Builds the list filters in one of three modes chosen by intent extras. from_choose returns
	 * early with only a search item and, when templates exist, a template filter. from_map and
	 * from_selectclient drop the search item, and the map mode also drops the location filter. The
	 * plain list gets every filter.
	 */
	@Override
	public void onCreateFilterItems(BaseActivity activity,
			List<FilterItem> itemList) {
		super.onCreateFilterItems(activity, itemList);
		
		if(activity.getIntent().getBooleanExtra("from_choose", false)){
			itemList.add(new SearchFilterItem(activity.getString(R.string.approval_common_search), 
					SearchCompanyActivity.class).setType(1));
			if(hasTemplate()){
				itemList.add(createTempleteFitlerItem(getFunId()));
			}
			return;
		}
		boolean fromMap = activity.getIntent().getBooleanExtra("from_map", false);
		boolean fromSelectClient = activity.getIntent().getBooleanExtra("from_selectclient", false);
		// The free-text search item appears only on the normal list, not when the list is opened
		// from a map or from client selection.
		if(!fromMap && !fromSelectClient){
			SearchFilterItem item = new SearchFilterItem(activity.getString(R.string.search_client), SearchCompanyActivity.class).setType(1);
			itemList.add(item);
		}
		
		// The look-range values sent under the http key type depend on the view type. All-look
		// adds 1 for everyone and, if allowed, 3 for subordinates. A sub-only view adds 1 for
		// subordinates and self plus 3 for subordinates. Every view adds 2 for self. For example,
		// a sub-only view offers 1, 3, 2.
		int viewType = WUtils.getViewType(activity);
		LookRangeFilterItem lookRangeFilterItem = new LookRangeFilterItem().setLookRangeHttpKey("type");
		if(ViewTypeUtils.needAllLookType(viewType)){
			lookRangeFilterItem.addLookType(new LookType.AllLookType().setHttpValue("1"));
			if(ViewTypeUtils.needSubLookType(viewType)){
				lookRangeFilterItem.addLookType(new LookType.SubordinateLookType().setHttpValue("3"));
			}
		}else if(ViewTypeUtils.isSub(viewType)){
			lookRangeFilterItem.addLookType(new LookType.SubordinateAndMeLookType().setHttpValue("1"));
			lookRangeFilterItem.addLookType(new LookType.SubordinateLookType().setHttpValue("3"));
		}
		
		lookRangeFilterItem.addLookType(new LookType.MeLookType().setHttpValue("2"));
		itemList.add(lookRangeFilterItem);
		
		// Outside choose mode, the template filter is offered only when the list comes from the
		// map.
		if(hasTemplate()){
			if(fromMap){
				itemList.add(createTempleteFitlerItem(getFunId()));
			}
		}
		// Area and type allow a single key and get no extra "no choose" entry. Passage, level and
		// the senior filters pass true and so get that entry.
		buildSimpleFilterItem(activity, itemList, "area_id", R.string.clientmanage_client_regional,
				getClientUrlProvider().ClientManageGetArea,"area_id",false,ID_Area);
		buildSimpleFilterItem(activity, itemList, "cli_type", R.string.clientmanage_type,
				getClientUrlProvider().ClientManageGetType,"type_id",false,ID_Type);
		buildSimpleFilterItem(activity, itemList, "cli_passage_id", R.string.clientmanage_client_road,
				getClientUrlProvider().ClientManagePassage,"cli_passage_id",true,ID_Passage);
		
		buildSimpleFilterItem(activity, itemList, "cli_level_id", R.string.clientmanage_client_level,
				getClientUrlProvider().ClientManageGetLevel,"cli_level_id",true,ID_CliLevel);

		// Classify, source and progress filters exist only when senior client management is on.
		if(FunUtils.hasSeniorClientManage()) {
			buildSimpleFilterItem(activity, itemList, "cli_classify_id", R.string.clientmanage_client_type,
					getClientUrlProvider().ClientManageClientType,"cli_classify_id",true,ID_CliClassify);
			buildSimpleFilterItem(activity, itemList, "cli_source_id", R.string.clientmanage_client_from,
					getClientUrlProvider().ClientManageFrom,"cli_source_id",true,ID_CliSource);
			buildSimpleFilterItem(activity, itemList, "cli_progress_id", R.string.clientmanage_client_progress,
					getClientUrlProvider().ClientManageProgress,"cli_progress_id",true,ID_Progress);
		}
		
		// Each ClientWorkListFilterItemPlugin registered for this function id may add filters; a
		// plugin that returns null adds none.
		for(ClientWorkListFilterItemPlugin plugin:FunctionManager.getFunIdPlugins(
					getFunId(), ClientWorkListFilterItemPlugin.class)){
			List<FilterItem> list = plugin.useClientWorkListFilterItem(activity);
			if(list != null){
				itemList.addAll(list);
			}
		}
		
		itemList.add(new TimeFilterItem("time",activity.getString(R.string.add_time))
			.setTimeHttpKey("start_time", "end_time"));
		
		// The follower filter loads staff through the custom-fields loader. When opened from the
		// map or from client selection, it also passes fun_id both as an extra and as an HTTP map
		// value, so the staff list is limited to this function.
		SimpleFilterItem item = new StaffFilterItem("follow_id");
		itemList.add(item.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity))
			.setName(R.string.clientmanage_client_followup_man)
		);
		if(fromMap || fromSelectClient){
			Bundle b = new BundleBuilder().putString("fun_id", getFunId()).build();
			ActivityValueTransfer.addHttpMapValue(b, "fun_id", getFunId());
			item.setBundle(b);
		}

		buildSimpleFilterItem(activity, itemList, "superior_id", R.string.clientmanage_superior,
				getClientUrlProvider().ClientManageSuperior,"superior_id",true,ID_Superior);
		
		if(!fromMap){
			itemList.add(new MultiItemFilterItem("is_location", R.string.clientmanage_is_tag_location)
				.addInfoItem("2", R.string.clientmanage_no_tag_location));
		}
		
		// The event code is taken from the URL provider of the activity's function id, which can
		// differ from this configuration's id. The runner must be registered before the verify
		// filter's loader pushes that event.
		String clientManageSettingEventCode = ClientManageUtils.getUrlProvider(
				WUtils.getFunId(activity)).ClientManageSetting;
		AndroidEventManager.getInstance().registerEventRunner(clientManageSettingEventCode, new SimpleRunner(clientManageSettingEventCode));
		
		// The verify status filter starts hidden. Its loader reads the is_verify flag from the
		// settings response with caching off, so the current setting is always fetched.
		FilterItem verifyFilterItem = new MultiItemFilterItem("verify_status", R.string.clientmanage_verify_status)
			.addInfoItem("1", R.string.report_order_verify_wait)
			.addInfoItem("2", R.string.report_order_verify_pass)
			.addInfoItem("3", R.string.report_order_verify_dis)
			.setFilterItemDataLoader(new JsonBooleanFilterDataLoader(
					clientManageSettingEventCode, "is_verify").setUseCache(false));
		verifyFilterItem.hide();
		itemList.add(verifyFilterItem);
	}

	/**
	 * Safe only while every provider stored through setUrlProvider is a ClientManageUrlProvider,
	 * which the override of setUrlProvider requires.
	 */
	protected ClientManageUrlProvider getClientUrlProvider(){
		return (ClientManageUrlProvider) getUrlProvider();
	}
	
	/**
	 * Builds one filter with the overload below and appends it to the list.
	 */
	public void buildSimpleFilterItem(BaseActivity activity,
			List<FilterItem> list, String key, int name_id, String url,
			String key2, boolean twoKey,String fieldsId) {
		
		list.add(buildSimpleFilterItem(activity,key,name_id,url,key2,twoKey,fieldsId));
	}
	
	/**
	 * Resolves the string resource and delegates to the overload that takes the name as text.
	 */
	public FilterItem buildSimpleFilterItem(BaseActivity activity,
			 String key, int name_id, String url,
			String key2, boolean twoKey,String fieldsId) {
		return buildSimpleFilterItem(activity,key,activity.getString(name_id),url,key2,twoKey,fieldsId);
	}
	
	/**
	 * Builds a SimpleFilterItem that opens ClientManageMultiLevelActivity. The activity gets the
	 * URL and its key2 request key in a bundle, and the loader is bound to fieldsId. When twoKey
	 * is true, an extra choice with id 0 and the "no choose" text is added, so the user can filter
	 * for an empty value.
	 */
	public FilterItem buildSimpleFilterItem(BaseActivity activity,
			String key, String name, String url,String key2,boolean twoKey,String fieldsId){
		Bundle b = ClientManageUtils.buildMultiLevelActivityParams(url,key2);
		SimpleFilterItem item = new SimpleFilterItem(key,name);
		if(twoKey){
			item.addOtherInfoItem(InfoItemAdapter.InfoItem.build("0", activity.getString(R.string.no_choose)));
		}
		item.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity).setFieldsId(fieldsId));
		return item.setLaunchClass(ClientManageMultiLevelActivity.class)
					.setBundle(b);
	}
	
	/**
	 * Builds the fill form. Required rows are the name and contact; most others call setCanEmpty
	 * or canEmpty(true). The senior classify, source and progress rows appear only when senior
	 * client management is on. The follower row gets a default of the local user only when a new
	 * client is being created.
	 */
	@Override
	public void onCreateFillFieldsItem(FillActivity activity) {
		super.onCreateFillFieldsItem(activity);
		// Switched on before any rows are added, so the custom fields setting is in place when the
		// rows are built.
		activity.setUseCustomFields();
		new DividerFieldsItem(ID_DividerBasic).setName(R.string.basic_info)
			.addToBuild(activity);
		// The name is edited under ID_Name but its initial value is read from the company property
		// of the record.
		new SimpleFieldsItem(ID_Name, R.string.clientmanage_client_name)
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("company"))
			.setUseEdit()
			.addToBuild(activity);
			
		new SimpleFieldsItem(ID_Simple, R.string.clientmanage_client_short_name)
		.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true)	.addToBuild(activity);
		
		new SimpleFieldsItem(ID_Code, R.string.clientmanage_code)
		.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true).addToBuild(activity);
		
		// Superior stores both superior_id and superior_name, and is picked in the multi-level
		// activity from the superior list URL.
		new SimpleFieldsItem(ID_Superior, R.string.clientmanage_superior)
			.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("superior_id","superior_name"))
			.setLaunchProvider(new FillActivity.LaunchActivityInfoItemLaunchProvider(ClientManageMultiLevelActivity.class)
			.setBundle(ClientManageUtils.buildMultiLevelActivityParams(getClientUrlProvider().ClientManageSuperior,"superior_id")))
			.setCanEmpty(true)
			.addToBuild(activity);
		
		new SimpleFieldsItem(ID_Contact, R.string.clientmanage_client_contact)
			.setSimpleValuesDataContextCreator()
			.setUseEdit().addToBuild(activity);
		
		
		// Location pairs an editable field with a location icon and ChooseLocationFillHandler for
		// picking a place; it may stay empty.
		new SimpleFieldsItem(ID_Location, R.string.location)
			.setValuesDataContextCreator(new LocationValuesDataContextCreator())
			.setInfoItemBuilder(
				new FieldsItem.InfoItemBuilder().infoItemUpdater(new ChooseLocationIconInfoItemUpdater()))
			.setUseEdit()
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().idPlugin(
					new ChooseLocationFillHandler()).canEmpty(true))
			.addToBuild(activity);
		
		// Photos allow at most 10 images. The watermark uses the function id from
		// getClientPicsWaterFunId, which a subclass can override. New photos are sent under
		// add_pics, while existing ones are read from pics.
		UIParam uiParam = new UIParam();
		uiParam.setMaxCount(10).setWaterFunId(getClientPicsWaterFunId());
		new PhotoFieldsItem("pics").setHttpKey("add_pics").setUIParam(uiParam)
			.setPhotoFillItemHandler(new LocationPhotoFillItemHandler())
			.setValuesDataContextCreator(new LocationPhotoValuesDataContextCreator("pics"))
			.setCanEmpty(true)
			.addToBuild(activity);
		
		
		// Passing this as provider makes onBuildFillItems supply the contact sub-fields of this
		// group.
		new SubFieldsItem(ID_DividerContact, this)
			.setName(R.string.clientmanage_contact_info)
			.addToBuild(activity);
		
		new DividerFieldsItem(ID_DividerDetail).setName(R.string.detail_info)
			.addToBuild(activity);
		
		// Area and type accept lists (true as third bundle argument) and show them with
		// CombineDisplayer; their existing values come from cli_area_list and cli_type_list.
		new SimpleFieldsItem(ID_Area, R.string.clientmanage_client_regional)
			.setInfoItemDisplayer(new CombineDisplayer())
			.setValuesDataContextCreator(new IdAndNameListValuesDataContextCreator("cli_area_list"))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().launchProvider(new FillActivity.LaunchActivityInfoItemLaunchProvider(
					ClientManageMultiLevelActivity.class).setBundle(ClientManageUtils.buildMultiLevelActivityParams(
							getClientUrlProvider().ClientManageGetArea,"area_id",true))).canEmpty(true))
			.addToBuild(activity);
		new SimpleFieldsItem(ID_Type, R.string.clientmanage_type)
			.setInfoItemDisplayer(new CombineDisplayer())
			.setValuesDataContextCreator(new IdAndNameListValuesDataContextCreator("cli_type_list"))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().launchProvider(new FillActivity.LaunchActivityInfoItemLaunchProvider(
					ClientManageMultiLevelActivity.class).setBundle(ClientManageUtils.buildMultiLevelActivityParams(
							getClientUrlProvider().ClientManageGetType,"type_id",true))).canEmpty(true))
			.addToBuild(activity);
		// Passage is also multi-select from cli_passage_list, but it has no CombineDisplayer.
		new SimpleFieldsItem(ID_Passage, R.string.clientmanage_client_road)
			.setValuesDataContextCreator(new IdAndNameListValuesDataContextCreator("cli_passage_list"))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().launchProvider(new FillActivity.LaunchActivityInfoItemLaunchProvider(
					ClientManageMultiLevelActivity.class).setBundle(ClientManageUtils.buildMultiLevelActivityParams(
							getClientUrlProvider().ClientManagePassage,"cli_passage_id",true))).canEmpty(true))
			.addToBuild(activity);
		// Level is single-choice, so its value is an id and name pair rather than a list.
		new SimpleFieldsItem(ID_CliLevel, R.string.clientmanage_client_level)
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().launchProvider(new FillActivity.LaunchActivityInfoItemLaunchProvider(
					ClientManageMultiLevelActivity.class).setBundle(ClientManageUtils.buildMultiLevelActivityParams(
							getClientUrlProvider().ClientManageGetLevel,"cli_level_id"))).canEmpty(true))
			.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("cli_level_id","cli_level_name"))
			.addToBuild(activity);
		new SimpleFieldsItem(ID_DisplayArea, R.string.report_display_area)
			.setSimpleValuesDataContextCreator().setUseEdit()
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().canEmpty(true)).addToBuild(activity);
		
		// Same condition as the senior filters, so a form field is never missing for a filter that
		// is shown.
		if(FunUtils.hasSeniorClientManage()) {
			new SimpleFieldsItem(ID_CliClassify, R.string.clientmanage_client_type)
					.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("cli_classify_id", "cli_classify_name"))
					.setFillInfoBuilder(new FillActivity.FillInfoBuilder().launchProvider(new FillActivity.LaunchActivityInfoItemLaunchProvider(
							ClientManageMultiLevelActivity.class).setBundle(ClientManageUtils.buildMultiLevelActivityParams(
							getClientUrlProvider().ClientManageClientType, "cli_classify_id"))).canEmpty(true))
					.addToBuild(activity);

			new SimpleFieldsItem(ID_CliSource, R.string.clientmanage_client_from)
					.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("cli_source_id", "cli_source_name"))
					.setFillInfoBuilder(new FillActivity.FillInfoBuilder().launchProvider(new FillActivity.LaunchActivityInfoItemLaunchProvider(
							ClientManageMultiLevelActivity.class).setBundle(ClientManageUtils.buildMultiLevelActivityParams(
							getClientUrlProvider().ClientManageFrom, "cli_source_id"))).canEmpty(true))
					.addToBuild(activity);
			new SimpleFieldsItem(ID_Progress, R.string.clientmanage_client_progress)
					.setValuesDataContextCreator(new IdAndNameListValuesDataContextCreator("cli_progress_list"))
					.setFillInfoBuilder(new FillActivity.FillInfoBuilder().launchProvider(new FillActivity.LaunchActivityInfoItemLaunchProvider(
							ClientManageMultiLevelActivity.class).setBundle(ClientManageUtils.buildMultiLevelActivityParams(
							getClientUrlProvider().ClientManageProgress, "cli_progress_id", true))).canEmpty(true))
					.addToBuild(activity);
		}
		
		// The company phone opens a phone keypad through TYPE_CLASS_PHONE.
		new SimpleFieldsItem(ID_Telephone, R.string.clientmanage_company_phone)
			.setSimpleValuesDataContextCreator().setUseEdit(InputType.TYPE_CLASS_PHONE).setCanEmpty(true).addToBuild(activity);
		
		new SimpleFieldsItem(ID_Fax, R.string.fax)
			.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true).addToBuild(activity);
		
		new SimpleFieldsItem(ID_Web, R.string.clientmanage_client_website)
			.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true)
			.addToBuild(activity);
		
		// move_client defaults to true when the extra is missing, so the follower row is editable
		// unless the caller passes false.
		boolean canEdit = activity.getIntent().getBooleanExtra("move_client", true);
		// getModifyDataOrDraft is null only for a new client with no draft; only then does the
		// follower default to the local user and their cached name.
		ClientManage data = (ClientManage) activity.getModifyDataOrDraft();
		// The bundle for OrgActivity labels a "no follower" choice with add_no and is prepared for
		// choosing by WUtils.buildChooseBundle.
		Bundle b = new Bundle();
		b.putString("add_no", activity.getString(R.string.clientmanage_no_follow));
		WUtils.buildChooseBundle(b, true);
		
		// The chosen follower is sent to the server as uid.
		new SimpleFieldsItem(ID_Follower, R.string.clientmanage_client_followup_man)
			.setCanFill(canEdit)
			.setValuesDataContextCreator(new FollowerValuesDataContextCreator())
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().defaultFindResult(data == null ? 
					new DataContext(IMKernel.getLocalUser(), 
							VCardProvider.getInstance().getCacheName(
									IMKernel.getLocalUser())) 
					: null).launchProvider(
					new FillActivity.LaunchActivityInfoItemLaunchProvider(OrgActivity.class).setBundle(b))
						.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("uid"))
			)
			.addToBuild(activity);
	}
	
	/**
	 * Turns cli_follow_list into one DataContext. An absent or empty list gives an empty id and
	 * the "no follow" text. Otherwise the ids and the names come from IdAndName.getIds and
	 * IdAndName.getNames.
	 */
	private static class FollowerValuesDataContextCreator implements ValuesDataContextCreator{

		@Override
		public DataContext createDataContext(Propertys mPropertys) {
			List<IdAndName> list = mPropertys.getListValue("cli_follow_list", IdAndName.class);
			DataContext dc;
			if(WUtils.isCollectionEmpty(list)){
				dc = new DataContext("", WUtils.getString(R.string.clientmanage_no_follow));
			}else{
				dc = new DataContext(IdAndName.getIds(list), IdAndName.getNames(list));
			}
			return dc;
		}
		
	}

	/**
	 * Builds the read-only detail page with largely the same rows as the form, without the photo
	 * row and with an extra creation time row. The dividers are not sticky. The senior rows are
	 * added here whatever the senior setting is. The phone row gets a call icon and a click
	 * handler.
	 */
	@Override
	public void onCreateDetailFieldsItem(DetailActivity act) {
		super.onCreateDetailFieldsItem(act);
		act.setUseCustomFields();
		new DividerFieldsItem(ID_DividerBasic).setDetailSticky(false)
			.setName(R.string.basic_info)
			.addToBuild(act);
		
		new SimpleFieldsItem(ID_Name, R.string.clientmanage_client_name)
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("company"))
			.addToBuild(act);
		
		new SimpleFieldsItem(ID_Simple, R.string.clientmanage_client_short_name)
			.setSimpleValuesDataContextCreator().addToBuild(act);
		
		new SimpleFieldsItem(ID_Superior, R.string.clientmanage_superior)
			.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("superior_id","superior_name"))
			.addToBuild(act);
		
		new SimpleFieldsItem(ID_Code, R.string.clientmanage_code)
			.setSimpleValuesDataContextCreator().addToBuild(act);
		
		new SimpleFieldsItem(ID_Contact, R.string.clientmanage_client_contact)
			.setSimpleValuesDataContextCreator().addToBuild(act);
		
		new SimpleFieldsItem(ID_Location, R.string.location)
			.setValuesDataContextCreator(new LocationValuesDataContextCreator()).addToBuild(act);
		
		new SubFieldsItem(ID_DividerContact, this)
			.setName(R.string.clientmanage_contact_info)
			.addToBuild(act);
		
		new DividerFieldsItem(ID_DividerDetail).setDetailSticky(false)
			.setName(R.string.detail_info)
			.addToBuild(act);
		new SimpleFieldsItem(ID_Area, R.string.clientmanage_client_regional)
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().infoItemDisplayer(new CombineDisplayer()))
			.setValuesDataContextCreator(new IdAndNameListValuesDataContextCreator("cli_area_list"))
			.addToBuild(act);
		new SimpleFieldsItem(ID_Type, R.string.clientmanage_type)
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().infoItemDisplayer(new CombineDisplayer()))
			.setValuesDataContextCreator(new IdAndNameListValuesDataContextCreator("cli_type_list"))
			.addToBuild(act);
		new SimpleFieldsItem(ID_Passage, R.string.clientmanage_client_road)
			.setValuesDataContextCreator(new IdAndNameListValuesDataContextCreator("cli_passage_list"))
			.addToBuild(act);
		new SimpleFieldsItem(ID_CliLevel, R.string.clientmanage_client_level)
		.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("cli_level_id","cli_level_name"))
		.addToBuild(act);
		new SimpleFieldsItem(ID_DisplayArea, R.string.report_display_area)
		.	setSimpleValuesDataContextCreator().addToBuild(act);
		new SimpleFieldsItem(ID_CliClassify, R.string.clientmanage_client_type)
				.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("cli_classify_id", "cli_classify_name"))
				.addToBuild(act);
		new SimpleFieldsItem(ID_CliSource, R.string.clientmanage_client_from)
				.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("cli_source_id", "cli_source_name"))
				.addToBuild(act);
		new SimpleFieldsItem(ID_Progress, R.string.clientmanage_client_progress)
				.setValuesDataContextCreator(new IdAndNameListValuesDataContextCreator("cli_progress_list"))
				.addToBuild(act);
		// The phone row shows a call icon, and PhoneInfoItemChildViewClickHandler handles taps on
		// that child view.
		new SimpleFieldsItem(ID_Telephone, R.string.clientmanage_company_phone)
			.setSimpleValuesDataContextCreator()
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().infoItemUpdater(
					new IconInfoItemUpdater(R.drawable.tab2_btn_call)
				).infoItemChildViewClickHandler(new PhoneInfoItemChildViewClickHandler()))
			.addToBuild(act);
		new SimpleFieldsItem(ID_Fax, R.string.fax)
			.setSimpleValuesDataContextCreator().addToBuild(act);
		new SimpleFieldsItem(ID_Web, R.string.clientmanage_client_website)
			.setSimpleValuesDataContextCreator().addToBuild(act);
		new SimpleFieldsItem(ID_Follower, R.string.clientmanage_client_followup_man)
			.setValuesDataContextCreator(new FollowerValuesDataContextCreator())
			.addToBuild(act);
		// Creation time is read from the create_time property and shown under the id time.
		new SimpleFieldsItem("time",R.string.clientmanage_client_create_time)
			.setValuesDataContextCreator(new TimeValuesDataContextCreator("create_time"))
			.addToBuild(act);
	}
	
	/**
	 * Contact sub-field rows for the form are built by AddClientAddressBooksActivity, so both
	 * screens share one layout of contact fields.
	 */
	@Override
	public void onBuildFillItems(FieldsBuildHandler.FieldsBuilder builder) {
		AddClientAddressBooksActivity.buildFillItem(builder);
	}

	/**
	 * Contact rows for the detail page come from ClientManageContactsDetailActivity; the true flag
	 * is passed to its builder unchanged.
	 */
	@Override
	public void onBuildDetailItems(FieldsBuildHandler.FieldsBuilder builder) {
		ClientManageContactsDetailActivity.buildDetailItems(builder,true);
	}

	/**
	 * The tab is named by formatting this function's variable set in the constructor. It opens
	 * ClientAddressBooksActivity with fun_id in its bundle.
	 */
	@Override
	public TabPlugin onCreateAddressBookTabPlugin(Activity act) {
		return new TabPlugin(CustomTextManager.getInstance()
				.formatVariable(getVariable()), 
				ClientAddressBooksActivity.class)
			.setBundle(new BundleBuilder().putString("fun_id", getFunId()).build());
	}

	/**
	 * Function id used for the photo watermark; subclasses may return another id.
	 */
	protected String getClientPicsWaterFunId(){
		return "200";
	}
	
	/**
	 * Body type of the verify link message read in the constructor; a subclass that returns an
	 * empty string gets no message plugin.
	 */
	public String getVerifyMessageBodyType(){
		return "clientverifylink";
	}

	/**
	 * Every locus activity gets a nearby-client plugin for this function, with a tab button added.
	 */
	@Override
	public void onLocusActivityCreated(BaseActivity act) {
		act.registerPlugin(new NearbyClientActivityPlugin(getFunId()).setAddTabBtn(true));
	}

	/**
	 * Adds a client analysis entry keyed cli_analyzee with this function's icon to the report
	 * settings.
	 */
	@Override
	public void onAddSetItem(ManageReportSetActivity act) {
		act.registerSetItem("cli_analyzee", 
				FunUtils.getIcon(getFunId()), 
				act.getString(R.string.clientmanage_analysis));
	}

	/**
	 * Returns true when a URL was handled natively and false to let the web view load it. Branches
	 * are tested in order, so each longer prefix is checked before its shorter relative. For
	 * example, cli_follow_list comes before cli_follow, cli_new_list before cli_new, cli_sale_list
	 * before cli_sale, and cli_nearby_button before cli_nearby.
	 */
	@Override
	public boolean onOverrideUrlLoading(Activity act, String url) {
		if(url.startsWith("xbwq://navigate.native.cli_analyzee")){
			launchActivity(act, ClientManageAnalysisActivity.class, null);
			return true;
		}else if(url.contains("chart/analyzee/page?page=client")){
			launchActivity(act, BusinessAnalysisSubActivity.class, 
					WebViewActivity.buildLaunchBundle(url, WUtils.getUrlParam(url, "title"),false,false));
			return true;
		}else if(url.startsWith("xbwq://navigate.native.cli_manage")){
			// When the activity belongs to another function, this branch does not return. Control
			// falls to the final return false, and no later prefix is tried.
			if(getFunId().equals(WUtils.getFunId(act))){
				FunUtils.launchFunctionActivity(act, getFunId());
				return true;
			}
		} else if(url.startsWith("xbwq://navigate.native.cli_people_sale")) {
			// Staff sales ranking. The optional time_str becomes a "label: " prefix on the date
			// range header. The header is set only when both time_start and time_end are present,
			// and both are parsed with Long.valueOf, so they must be numeric strings.
			HashMap<String,String> params = ClientManageUtils.getMapFromUrlParams(url);
			IdAndName cliType = ClientManageUtils.getCliTypeFromMap(params);
			String time_str = params.get("time_str");

			String time_start = params.get("time_start");
			String time_end = params.get("time_end");

			String prefix = "";
			if(!TextUtils.isEmpty(time_str)){
				prefix = time_str + ": ";
			}

			StaffSaleRankBuilder builder = new StaffSaleRankBuilder();
			builder.setUrl(getClientUrlProvider().ClientManageStaffSalesRank)
						.setTimeStart(time_start)
						.setTimeEnd(time_end)
						.setHeaderRightDrawable(String.valueOf(R.drawable.gen_btn_sorting_down))
						.setHeaderRight(WUtils.getString(R.string.clientmanage_staff_follow_rank_sort_2))
						.setClientTypeIdAndName(
								cliType.mPropertys.getStringValue("cli_type_url_param"),
								cliType.mPropertys.getStringValue("cli_type_str"),
								cliType.getId(), cliType.getName()
						)
						.setTimeStr(params.get("time_str"));
			// For example, time_str "Q1" with both times present gives a header of "Q1: " followed
			// by the date range formatted by getCommonAnalysisDate.
			if(!TextUtils.isEmpty(time_start)  && !TextUtils.isEmpty(time_end)){
				builder.setHeaderLeft(prefix +
							ClientManageUtils.getCommonAnalysisDate(Long.valueOf(time_start), Long.valueOf(time_end)));
			}
			builder.buildTitle(params.get("time_str"));
			launchActivity(act,ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
			return true;
		}else if(url.startsWith("xbwq://navigate.native.cli_follow_list")){ //点击跟单客户数报表，进入客户跟进人员
			// Follow list for one staff member (uid and uname), using the general list URL of the
			// function rather than an analysis URL.
			HashMap<String,String> params = ClientManageUtils.getMapFromUrlParams(url);
			IdAndName cliType = ClientManageUtils.getCliTypeFromMap(params);
			String time_str = params.get("time_str");

			String time_start = params.get("time_start");
			String time_end = params.get("time_end");

			String prefix = "";
			if(!TextUtils.isEmpty(time_str)){
				prefix = time_str + ": ";
			}

			FollowListBuilder builder = new FollowListBuilder();
			builder.setUrl(getClientUrlProvider().getList())
					.setTimeStart(time_start)
					.setTimeEnd(time_end)
					.setTimeStr(params.get("time_str"))
					.setUserIdAndName(params.get("uid"), params.get("uname"))
					.setClientTypeIdAndName(
							cliType.mPropertys.getStringValue("cli_type_url_param"),
							cliType.mPropertys.getStringValue("cli_type_str"),
							cliType.getId(), cliType.getName()
					).setHeaderRightColor(String.valueOf(R.color.orange))
					.setDistributionBtn();
			if(!TextUtils.isEmpty(time_start)  && !TextUtils.isEmpty(time_end)){
				builder.setHeaderLeft(prefix +
						ClientManageUtils.getCommonAnalysisDate(Long.valueOf(time_start), Long.valueOf(time_end)));
			}
			builder.buildTitle();
			launchActivity(act,ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
			return true;
		}else if(url.startsWith("xbwq://navigate.native.cli_new_list")){   //点击员工新开发客户数，进入新开发客户人员列表
			// Newly developed clients of one staff member, built the same way as the follow list
			// but with the staff develop URL.
			HashMap<String, String> params = ClientManageUtils.getMapFromUrlParams(url);
			IdAndName cliType = ClientManageUtils.getCliTypeFromMap(params);
			String time_str = params.get("time_str");

			String prefix = "";
			if(!TextUtils.isEmpty(time_str)){
				prefix = time_str + ": ";
			}
			NewClientListBuilder builder = new NewClientListBuilder();
			builder.setUrl(getClientUrlProvider().ClientManageStaffDevelop)
					.setTimeStart(params.get("time_start"))
					.setTimeEnd(params.get("time_end"))
					.setTimeStr(params.get("time_str"))
					.setUserIdAndName(params.get("uid"), params.get("uname"))
					.setClientTypeIdAndName(
							cliType.mPropertys.getStringValue("cli_type_url_param"),
							cliType.mPropertys.getStringValue("cli_type_str"),
							cliType.getId(), cliType.getName()
					).setHeaderRightColor(String.valueOf(R.color.orange))
					.setDistributionBtn();
			if(!TextUtils.isEmpty(params.get("time_start"))  && !TextUtils.isEmpty(params.get("time_end"))){
				builder.setHeaderLeft(prefix +
						ClientManageUtils.getCommonAnalysisDate(Long.valueOf(params.get("time_start")),
								Long.valueOf(params.get("time_end"))));
			}
			builder.buildTitle();
			launchActivity(act,ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
			return true;
		}else if(url.startsWith("xbwq://navigate.native.cli_no_sale_list")){    //点击未销售人员，进入未销售人员列表
			HashMap<String, String> params = ClientManageUtils.getMapFromUrlParams(url);
			// Handled only when the type parameter is 1. The request then sends type 2, and any
			// other value returns false without trying later prefixes.
			if(params.get("type") != null &&  params.get("type").equals("1")) {
			IdAndName cliType = ClientManageUtils.getCliTypeFromMap(params);
			String time_str = params.get("time_str");

			String prefix = "";
			if(!TextUtils.isEmpty(time_str)){
				prefix = time_str + ": ";
			}
			NoSaleListBuilder builder = new NoSaleListBuilder();
			builder.setUrl(getClientUrlProvider().ClientManageNoSales)
					.addHttpValue("type", "2")
					.setTimeStart(params.get("time_start"))
					.setTimeEnd(params.get("time_end"))
					.setTimeStr(params.get("time_str"))
					.setClientTypeIdAndName(
							cliType.mPropertys.getStringValue("cli_type_url_param"),
							cliType.mPropertys.getStringValue("cli_type_str"),
							cliType.getId(), cliType.getName()
					).setHeaderRightColor(String.valueOf(R.color.orange))
					.setDistributionBtn();
			if(!TextUtils.isEmpty(params.get("time_start"))  && !TextUtils.isEmpty(params.get("time_end"))){
				builder.setHeaderLeft(prefix +
						ClientManageUtils.getCommonAnalysisDate(Long.valueOf(params.get("time_start")),
								Long.valueOf(params.get("time_end"))));
			}
			builder.buildTitle("1");
			launchActivity(act,ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
			return true;
			}
			return false;
		}else if(url.startsWith("xbwq://navigate.native.cli_sale_list")){		//点击销售报表，进入个人销售情况列表
			// Personal sales list. Its title combines time_str, the staff name and the client type
			// name.
			HashMap<String,String> params = ClientManageUtils.getMapFromUrlParams(url);
			IdAndName cliType = ClientManageUtils.getCliTypeFromMap(params);
			String time_str = params.get("time_str");

			String prefix = "";
			if(!TextUtils.isEmpty(time_str)){
				prefix = time_str + ": ";
			}

			SaleRankBuilder builder = new SaleRankBuilder();
			builder.setTimeStart(params.get("time_start"))
					.setTimeEnd(params.get("time_end"))
					.setTimeStr(params.get("time_str"))
					.setUrl(getClientUrlProvider().ClientManageClientSales)
					.setHeaderRightColor(String.valueOf(R.color.orange))
					.setClientTypeIdAndName(
							cliType.mPropertys.getStringValue("cli_type_url_param"),
							cliType.mPropertys.getStringValue("cli_type_str"),
							cliType.getId(), cliType.getName()
					)
					.setDistributionBtn();
			if(!TextUtils.isEmpty(params.get("time_start"))  && !TextUtils.isEmpty(params.get("time_end"))){
				builder.setHeaderLeft(prefix +
						ClientManageUtils.getCommonAnalysisDate(Long.valueOf(params.get("time_start")),
								Long.valueOf(params.get("time_end"))));
			}
			builder.buildTitle(params.get("time_str"),params.get("uname"),cliType.getName());
			launchActivity(act,ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
			return true;
		}else if(url.startsWith("xbwq://navigate.native.cli_follow")){//进入跟进人员排行榜
			// Follow ranking with a fixed title and headers; URL parameters are not read.
			FollowRankBuilder builder = new FollowRankBuilder();
			builder.setUrl(getClientUrlProvider().ClientManageStaffFollowRank)
					.setTitle(WUtils.getString(R.string.clientmanage_staff_follow_rank_title))
					.setHeaderLeft(WUtils.getString(R.string.clientmanage_staff_follow_rank_sort))
					.setHeaderRightDrawable(String.valueOf(R.drawable.gen_btn_sorting_down));
			launchActivity(act,ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
			return true;
		}else if(url.startsWith("xbwq://navigate.native.cli_new")){
			// New client ranking. A missing time_str becomes an empty string so the title starts
			// with the title parameter. Any exception while building or launching is printed, and
			// the URL still counts as handled.
			HashMap<String, String> params = ClientManageUtils.getMapFromUrlParams(url);
			String time_str = params.get("time_str");
			if(TextUtils.isEmpty(time_str)){
				time_str = "";
			}
			try {
				NewClientRankBuilder builder = new NewClientRankBuilder();
				builder.setUrl(getClientUrlProvider().ClientManageStaffDevelopRank)
						.setTimeStart(params.get("time_start"))
						.setTimeEnd(params.get("time_end"))
						.setTimeStr(params.get("time_str"))
						.setTitle(time_str+params.get("title"))
						.setHeaderLeft(WUtils.getString(R.string.clientmanage_staff_follow_rank_sort))
						.setHeaderRightDrawable(String.valueOf(R.drawable.gen_btn_sorting_down));
				launchActivity(act, ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
			}catch (Exception e){
				e.printStackTrace();
			}
			return  true;
		}else if(url.startsWith("xbwq://navigate.native.cli_sale")){
		// Same as the cli_sale_list branch, with a sort-down icon added to the right header.
		HashMap<String,String> params = ClientManageUtils.getMapFromUrlParams(url);
		IdAndName cliType = ClientManageUtils.getCliTypeFromMap(params);
		String time_str = params.get("time_str");

		String prefix = "";
		if(!TextUtils.isEmpty(time_str)){
			prefix = time_str + ": ";
		}

		SaleRankBuilder builder = new SaleRankBuilder();
		builder.setUrl(getClientUrlProvider().ClientManageClientSales)
				.setTimeStart(params.get("time_start"))
				.setTimeEnd(params.get("time_end"))
				.setTimeStr(params.get("time_str"))
				.setHeaderRightColor(String.valueOf(R.color.orange))
				.setHeaderRightDrawable(String.valueOf(R.drawable.gen_btn_sorting_down))
				.setClientTypeIdAndName(
						cliType.mPropertys.getStringValue("cli_type_url_param"),
						cliType.mPropertys.getStringValue("cli_type_str"),
						cliType.getId(), cliType.getName()
				).setDistributionBtn();
		if(!TextUtils.isEmpty(params.get("time_start"))  && !TextUtils.isEmpty(params.get("time_end"))){
			builder.setHeaderLeft(prefix +
					ClientManageUtils.getCommonAnalysisDate(Long.valueOf(params.get("time_start")),
							Long.valueOf(params.get("time_end"))));
		}
		builder.buildTitle(params.get("time_str"),params.get("uname"),cliType.getName());
		launchActivity(act,ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(builder));
		return true;
	}  else if(url.startsWith("xbwq://navigate.native.cli_nearby_button")){
			// Opens ClientManageAnalysisActivity as a child page that loads the given url, with a
			// tab button. The title is set only when present, and template search is enabled only
			// when the function has templates.
			HashMap<String,String> params = ClientManageUtils.getMapFromUrlParams(url);
			String title = params.get("title");
			String childUrl = params.get("url");

			Bundle b = new Bundle();
			b.putBoolean("extra_has_tab_btn", true);
			b.putBoolean("extra_is_child", true);
			b.putString("extra_child_url", childUrl);

			if(!TextUtils.isEmpty(title)){
				b.putString("title", title);
			}
			if(hasTemplate()){
				b.putBoolean("extra_has_template_search", true);
			}

			SystemUtils.launchActivity(act, ClientManageAnalysisActivity.class, b);
			return true;
		}else if(url.startsWith("xbwq://navigate.native.cli_nearby")){
			// The nearby map opens the distribution activity under this function's id.
			FunUtils.launchActivity(act, getFunId(), ClientManageDistributionActivity.class, null);
			return true;
		}else if(url.startsWith("xbwq://navigate.native.cli_info")){
			// Opens the client detail for the cli_id parameter.
			HashMap<String,String> params = ClientManageUtils.getMapFromUrlParams(url);
			SystemUtils.launchIDActivity(act, ClientManageDetailActivity.class, params.get("cli_id"));
			return true;
		}
		return false;
	}
	
	/**
	 * Supplies the buttons on this function's card; getFunName returns null. With no fill text
	 * there is a view button. Otherwise an add button first loads the add permission. A
	 * distribution button is always added last.
	 */
	private class FunIdPlugin implements FunctionCardProvider{

		@Override
		public String getFunName() {
			return null;
		}

		@Override
		public void onCreateFunctionCardButtonInfo(final String funId,final BaseActivity ba,
				List<FunctionCardButtonInfo> list) {
			// The fill text from getFillText(true) decides which first button is shown: the view
			// button when it is empty, the add button otherwise.
			CharSequence text = getFillText(true);
			if(TextUtils.isEmpty(text)){
				list.add(new FunctionCardButtonInfo(ba.getString(R.string.look) + 
						CustomTextManager.getInstance().formatVariable(getVariable()),
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FunUtils.launchFunctionActivity(ba, getFunId());
					}
				}));
			}else{
				list.add(new FunctionCardButtonInfo(text, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The runner is registered on every click before pushing the event, so the
						// auth event code always has a runner.
						String clientManageAuthEventCode = getClientUrlProvider().ClientManageAuth;
						AndroidEventManager.getInstance().registerEventRunner(clientManageAuthEventCode, new SimpleRunner(clientManageAuthEventCode));
						ba.pushEvent(clientManageAuthEventCode).addEventListener(new EventManager.OnEventListener() {
							@Override
							public void onEventRunEnd(Event event) {
								// Failed events do nothing. On success, the auth object is parsed
								// into Auth. add true opens the fill activity with that Auth in
								// its bundle, and add false shows the "cannot add" toast. Parse
								// errors are only printed.
								if(event.isSuccess()){
									JSONObject json = event.findReturnParam(JSONObject.class);
									ClientManageActivity.Auth auth = new ClientManageActivity.Auth();
									try {
										JsonParseUtils.parseAll(json.getJSONObject("auth"), auth);
										if(auth.add){
											FunUtils.launchFillActivity(ba, funId, ClientManageFillActivity.buildLaunchBundle(auth));
										}else{
											ToastManager.getInstance(ba).show(WUtils.getString(R.string.clientmanage_can_not_add_card, CustomTextManager.getInstance().formatVariable(getVariable())));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
				}));
			}
			list.add(new FunctionCardButtonInfo(CustomTextManager.getInstance().formatVariable(getVariable())+ ba.getString(R.string.distribution), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					launchActivity(ba, ClientManageDistributionActivity.class, null);
				}
			}));
		}
	}
}
