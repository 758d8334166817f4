/*
 * Lets the user pick one or more client companies for a visit plan, either from a paged list or
 * from a map, with a sort order and area and rank filters, plus per-client important and remark
 * marks. onCreate registers the event runners that talk to the server and preloads any companies
 * passed in the "data" extra as already selected. onAllPreEventEnd then wires the click handlers
 * and builds the plugins for sort tabs, search, map, paging, company tips and the bottom bar. Each
 * list load goes through buildLoadEventParam, which merges fixed ids, the shared condition map and
 * the search text. The selection lives in PlanCompnyAdapter and is shared by list rows, map
 * markers and the bottom bar through the listener methods below.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.wrapper.EmptyViewAdapterWrapper;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.plan.PlanRemarkActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.AdapterWrapperContentStatusViewProvider;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUrlProvider;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the paging plugin's parameter source and the listener for the sort-tab, map
 * and bottom-bar plugins, so those plugins call back into the selection and parameter methods
 * below.
 */
public class SelectClientActivity extends PullToRefreshActivity
		implements View.OnClickListener, SimplePullToRefreshPlugin.LoadEventParamProvider, 
		TabMultiLevelListActivityPlugin.TabMultiLevelListActivityPluginListener, BaseMapViewPlugin.BaseMapViewPluginListener
		,BottomBarPlugin.BottomBarPluginListener{
	
	/**
	 * Key under which remarks are read from the launching intent and written into the DataContext
	 * by onSetOtherInfo.
	 */
	public static final String Extra_Remarks = "remarks";
	
	/**
	 * All plugin fields here are assigned only in onAllPreEventEnd, so the click and listener
	 * paths that use them depend on that method having run.
	 */
	private SearchTipPlugin searchTipPlugin;
	private SearchBarPlugin searchBarPlugin;
	private SimplePullToRefreshPlugin mSimplePlugin;
	private BaseMapViewPlugin mapPlugin;
	private TabMultiLevelListActivityPlugin tabMultiLevelListPlugin;
	private ClickPlanCompanyTipPlugin companyInfoPlugin;
	private BottomBarPlugin bottomBarPlugin;
	
	private PlanCompnyAdapter mAdapter;
	/**
	 * Used as a set of important client ids: key and value are both the id, and only containsKey
	 * is ever consulted.
	 */
	private HashMap<String, String> mImportantClientId = new HashMap<String, String>();
	@ViewInject(idString="sure")
	TextView sure;
	TextView mTvCount;
	/**
	 * Shared filter state (order, area_id, cli_level_id). buildHttpParams merges it into every
	 * list request, and the adapter reads "order" to choose each row's info line.
	 */
	public HashMap<String, String> condition = new HashMap<String, String>();
	@ViewInject(idString="btnCancel")
	ImageView btnCancel;
	@ViewInject(idString="fl")
	FrameLayout fl;
	@ViewInject(idString="selectMode")
	ImageView selectMode;
	private String clientareaid;
	private String clientrankid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		registerPlugin(new SelectClientFilterActivityPlugin());
		
		mTvCount = (TextView)findViewById(R.id.tvCount);
		mTvCount.setText(getString(R.string.client_count, "0"));
		final String parentFunId = WUtils.getParentFunId(SelectClientActivity.this);
		@SuppressWarnings("unchecked")
		ArrayList<Company> list = (ArrayList<Company>)getIntent().getSerializableExtra("data");
		if(list != null){
			// mAdapter is assigned only in onCreateAdapter, so this line relies on that method
			// having run inside super.onCreate.
			mAdapter.addAllSelectItem(list);
			for(Company company : list){
				if(company.is_important){
					mImportantClientId.put(company.getId(), company.getId());
				}
			}
		}
		// Binds the @ViewInject fields sure, btnCancel, fl and selectMode from the decor view.
		// They stay null until this runs, and onAllPreEventEnd sets listeners on them.
		FinalActivity.initInjectedView(this, SelectClientActivity.class, getWindow().getDecorView());
		EditText etSearch = (EditText)findViewById(R.id.etSearch);
		etSearch.setHint(getString(R.string.search_client));
		// Plain list loading, map loading and choose-all all use getClientList, so they post to
		// the same endpoint and get the same return values.
		mEventManager.registerEventRunner(PlanClientUtils.HTTP_GetClientList, 
				new getClientList());
		mEventManager.registerEventRunner(PlanClientUtils.HTTP_GetClientWithMap, 
				new getClientList());
		mEventManager.registerEventRunner(PlanClientUtils.HTTP_GetClientArea, new getClientArea(getUrlProvider().ClientManageGetArea));
		mEventManager.registerEventRunner(PlanClientUtils.HTTP_getClientLevel, new getClientLevel(getUrlProvider().ClientManageGetLevel));
		ArrayList<IdAndName> listInfo = new ArrayList<IdAndName>();
		// Extra sort options come from the function's PlanClientSortProvider when one exists.
		// Without a provider, only the two built-in visit-time orders are offered.
		PlanClientSortProvider sortProvider = FunctionManager.getFunctionConfiguration(parentFunId)
				.getInterfaceHelper().getInterface(PlanClientSortProvider.class);
		if(sortProvider != null){
			sortProvider.onAddClientSortInfo(listInfo);
		}
		mEventManager.registerEventRunner(PlanClientUtils.HTTP_GetSynthesizeLevel, new getSynthesizeLevel(listInfo));
		mEventManager.registerEventRunner(PlanClientUtils.HTTP_ChooseAll, new getClientList());
	}
	
	/**
	 * Resolves the client-management URLs for the function associated with this screen's parent
	 * function; the area and level runners use them.
	 */
	private ClientManageUrlProvider getUrlProvider(){
		return ClientManageUtils.getUrlProvider(ClientManageUtils.getAssociatedClientFunId(WUtils.getParentFunId(this)));
	}
	
	public SimplePullToRefreshPlugin getSimplePullToRefreshPlugin(){
		return mSimplePlugin;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
		baseAttribute.mActivityLayoutId = R.layout.planvisit_activity_selectclient;
	}

	/**
	 * The adapter sends delete and star clicks here, with the row's Company stored in the view
	 * tag.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.btnCancel){
			onBackPressed();
		}else if(v.getId() == R.id.sure){
			tabMultiLevelListPlugin.prepareCloseMultiLevelList();
		}else if(v.getId() == R.id.ivDel){
			toggleSelectCompany((Company)v.getTag());
		}else if(v.getId() == R.id.ivImportant){
			toggleImportant((Company)v.getTag());
			// Only the star state changed, but the whole list is redrawn so the row's star
			// reflects the important set.
			mAdapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.selectMode) {
			swithModeWithManagePlugin();
		}
	}
	
	/**
	 * Flips the id's membership in the important set; the row's star reads it back through
	 * isImportant.
	 */
	public void toggleImportant(Company company){
		if(mImportantClientId.containsKey(company.getId())){
			mImportantClientId.remove(company.getId());
		}else{
			mImportantClientId.put(company.getId(), company.getId());
		}
	}
	@Override
	public void onItemClick(AdapterView<?> l, Object item, View v) {
		super.onItemClick(l, item, v);
		if(item instanceof Company){
			toggleSelectCompany((Company)item);
		}
	}
	
	/**
	 * Adds or removes the company in the adapter's multi-select set, then lets the bottom bar
	 * update its confirm button.
	 */
	private void toggleSelectCompany(Company company){
		if(!mAdapter.isSelected(company)){
			mAdapter.addSelectItem(company);
		}else{
			mAdapter.removeSelectItem(company);
		}
		bottomBarPlugin.updateSureButton();
	}
	
	/**
	 * 切换地图模式和列表模式
	 */
	protected void swithModeWithManagePlugin() {
		// Closes the filter list and clears the search text before switching, so the new mode
		// starts from an empty query.
		tabMultiLevelListPlugin.setInvisible();
		searchBarPlugin.cleanSearchKey();
		if (mapPlugin.getVisibility() == View.VISIBLE) {
			selectMode.setImageResource(R.drawable.nav2_btn_map);
			mapPlugin.setVisible(View.GONE);
			searchBarPlugin.getEditText().setHint(R.string.search_client);
			// List mode searches only on explicit request. Map mode turns auto-search on and
			// resets the tip panel with client number -1.
			mSimplePlugin.getSearchHandler().setAutoSearch(false);
		} else {
			selectMode.setImageResource(R.drawable.nav2_btn_list2);
			mapPlugin.setVisible(View.VISIBLE);
			searchBarPlugin.getEditText().setHint(R.string.visit_searchareahint);
			companyInfoPlugin.setClientNumber(-1);
			companyInfoPlugin.hideCompanyInfo();
			mSimplePlugin.getSearchHandler().setAutoSearch(true);
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new PlanCompnyAdapter(this);
		// Multi-select with sorting enabled. The wrapper supplies the empty view, and its
		// no-result text names customers.
		mAdapter.setMultiSelectMode();
		mAdapter.getSelectable().setSort(true);
		EmptyViewAdapterWrapper adapterWrapper = new EmptyViewAdapterWrapper(this, mAdapter);
		mPullToRefreshPlugin.setContentStatusViewProvider(
				new AdapterWrapperContentStatusViewProvider(adapterWrapper));
		mPullToRefreshPlugin.getContentStatusViewProvider().setNoResultText(WUtils.buildNoResult(getString(R.string.customer)));
		return adapterWrapper;
	}

	private void startSearchClient(){
		// A GONE map means list mode, so the paged list reloads; otherwise the map is asked for
		// nearby clients.
		if(mapPlugin.getVisibility() == View.GONE){
			mSimplePlugin.startSearch();
		}else{
			mapPlugin.requestGetNearbyClient();
		}
		
	}
	
	/**
	 * Public entry that lets outside callers trigger the plugin setup in onAllPreEventEnd.
	 */
	public void setAllPreEventEnd() {
		onAllPreEventEnd();
	}
	
	/**
	 * Builds and registers the plugins. searchBarPlugin must be created before mSimplePlugin,
	 * because the paging plugin takes the search bar's EditText.
	 */
	protected void onAllPreEventEnd(){
		sure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		selectMode.setOnClickListener(this);
		tabMultiLevelListPlugin = new TabMultiLevelListActivityPlugin();
		tabMultiLevelListPlugin.setListener(this);
		
		MultiLevelListActivityPlugin multiLevelPlugin = new MultiLevelListActivityPlugin();
		multiLevelPlugin.setEventCode(PlanClientUtils.HTTP_GetSynthesizeLevel);
		HashMap<String, ClientConditionItem> items = new HashMap<String, ClientConditionItem>();
		PlanClientSortProvider sortInfoProvider = FunctionManager.getFunctionConfiguration(WUtils.getParentFunId(this))
				.getInterfaceHelper().getInterface(PlanClientSortProvider.class);
		// The default sort id comes from the provider. It falls back to "4" when the provider is
		// absent or returns an empty string, and "4" is also the id of a built-in option made by
		// getSynthesizeLevel.
		String sortId = null;
		if(sortInfoProvider != null){
			sortId = sortInfoProvider.getDefaultClientSortId();
		}
		if(TextUtils.isEmpty(sortId)){
			sortId = "4";
		}
		// The default is pre-selected in the sort tab (with an empty name) and written to
		// condition["order"], so the first load already uses it.
		items.put(sortId, getConditionItem(sortId, ""));
		condition.put("order",sortId);
		multiLevelPlugin.replaceSelectedConditionItem(items);
		tabMultiLevelListPlugin.addMultiLevelListActivityPlugin(getString(R.string.visit_synthesizerank),multiLevelPlugin);
		registerPlugin(tabMultiLevelListPlugin);
		WUtils.buildHttpValuesByPlugin(SelectClientActivity.this, condition);
		//搜索
		searchBarPlugin = new SearchBarPlugin(PlanClientUtils.HTTP_GetClientList);
		registerPlugin(searchBarPlugin);
		//地图
		mapPlugin = new BaseMapViewPlugin();
		registerPlugin(mapPlugin);
		// The map starts hidden, so the screen opens in list mode.
		mapPlugin.setVisible(View.GONE);
		mapPlugin.setGetCompanyEventCodeWithMap(PlanClientUtils.HTTP_GetClientWithMap);
		mapPlugin.setListener(this);
		
		// Paging loads use HTTP_GetClientList with parameters from buildLoadEventParam, and the
		// search bar's EditText drives the search.
		mSimplePlugin = new SimplePullToRefreshPlugin(
				mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode(PlanClientUtils.HTTP_GetClientList)
				.setSearchEditText(searchBarPlugin.getEditText())
				.setLoadEventParamProvider(SelectClientActivity.this);
		registerPlugin(mSimplePlugin);
		companyInfoPlugin = new ClickPlanCompanyTipPlugin();
		registerPlugin(companyInfoPlugin);
		//搜索提示
		searchTipPlugin = new SearchTipPlugin();
		registerPlugin(searchTipPlugin);
		bottomBarPlugin = new BottomBarPlugin();
		bottomBarPlugin.setListener(this);
		registerPlugin(bottomBarPlugin);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only successful plain list loads update the count; map and choose-all results leave it
		// as it was.
		if(event.getEventCode() == PlanClientUtils.HTTP_GetClientList &&
				event.isSuccess()){
			updateTotle(event.findReturnParam(Info.class));
		}
	}

	/**
	 * Writes the server total into the count label. A null Info leaves the previous value, which
	 * starts at 0.
	 */
	public void updateTotle(Info info){
		if(info != null){
			mTvCount.setText(getString(R.string.client_count, info.total+""));
		}
	}
	/**
	 * Filled from the list reply by JsonParseUtils.buildObject; only total is read.
	 */
	public static class Info{
		public int total;
	}
	@Override
	public Collection<Company> getAllSelected() {
		return mAdapter.getAllSelectItem();
	}

	@Override
	public void onSetOtherInfo(DataContext dataContext) {
		PlanRemarkActivityPlugin remarkPlugin=WUtils.getSinglePlugin(this, PlanRemarkActivityPlugin.class);
		if(remarkPlugin != null){
			dataContext.setValue(Extra_Remarks, remarkPlugin.getRemarks());
		}
	}

	@Override
	public void cleanAllSelect() {
		mAdapter.clearSelectItem();
	}

	@Override
	public void addSelectItem(List<Company> collection) {
		mAdapter.addAllSelectItem( collection);
	}

	@Override
	public void onRemoveSelect(BaseMapViewPlugin.SimpleMapElement simpleMapElement) {
		// Map elements are cast to Company and removed from the same selection set the list rows
		// use.
		mAdapter.removeSelectItem((Company)simpleMapElement);
		bottomBarPlugin.updateSureButton();
	}

	@Override
	public boolean isSelected(BaseMapViewPlugin.SimpleMapElement mapElement) {
		return mAdapter.isSelected((Company)mapElement);
	}

	@Override
	public void onAddSelect(BaseMapViewPlugin.SimpleMapElement simpleMapElement) {
		Company company=(Company)simpleMapElement;
        mAdapter.addSelectItem(company);
        bottomBarPlugin.updateSureButton();
	}

	@Override
	public void onAddMapRequestParams(HashMap<String, String> params) {
		// The map request carries the search text only while the search tip is in client mode.
		if(searchTipPlugin.getSearchClient() == SearchTipPlugin.SearType.SearType_Client){
			params.put("search",  SystemUtils.getTrimText(searchBarPlugin.getEditText()));
		}
	}

	@Override
	public void onElementClick(BaseMapViewPlugin.SimpleMapElement mapElement) {
		Company company=(Company)mapElement;
		// An unselected marker shows the tip. A selected marker hides it only if it is the one
		// currently shown; otherwise nothing changes.
		if (!mAdapter.isSelected(company)) {
			companyInfoPlugin.showCompanyInfo(company);
		} else if (mAdapter.isSelected(company) && companyInfoPlugin.getCurrentPlancompany() == mapElement) {
			companyInfoPlugin.hideCompanyInfo();
		}
	}

	public boolean isImportant(String id){
		return mImportantClientId.containsKey(id);
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> params=buildHttpParams();
		params.put("search",  SystemUtils.getTrimText(searchBarPlugin.getEditText()));
		return params;
	}
	
	@Override
	public void onCheckedCondition(HashMap<String, Collection<ClientConditionItem>> selectedCondition) {
		// Each selected title maps to one request key, whose value is the title's items joined by
		// getClientConditionItemString.
		for(String title : selectedCondition.keySet()){
			if(title.equals(clientareaid)){
				condition.put("area_id", TabMultiLevelListActivityPlugin.getClientConditionItemString(selectedCondition.get(title)));
			}else if(title.equals(clientrankid)){
				condition.put("cli_level_id", TabMultiLevelListActivityPlugin.getClientConditionItemString(selectedCondition.get(title)));
			}else if(title.equals(getString(R.string.visit_synthesizerank))){
				String order = TabMultiLevelListActivityPlugin.getClientConditionItemString(selectedCondition.get(title));
				// An unchanged order returns from the whole method, skipping any remaining titles
				// and the new search. For example, picking "4" again while condition["order"] is
				// "4" reloads nothing.
				if(condition.containsKey("order") && condition.get("order").equals(order)){
					return ;
				}
				condition.put("order", order);
			}
		}
		startSearchClient();
		searchBarPlugin.startSearch();
	}
	
	/**
	 * The map argument is not read; this just reruns the current search.
	 */
	public void refresh(HashMap<String, DataContext> map){
		startSearchClient();
		searchBarPlugin.startSearch();
	}
	
	public HashMap<String, String> buildHttpParams(){
		return buildHttpParams((HashMap<String, String>)null);
	}
	
	/**
	 * Fixed ids go in first, then condition overwrites any same keys, then the plugins add theirs
	 * through WUtils. A null argument gets a fresh map.
	 */
	public HashMap<String, String> buildHttpParams(HashMap<String, String> params){
		if(params == null){
			params = new HashMap<String, String>();
		}
		onAddHttpParams(params);
		params.putAll(condition);
		return WUtils.buildHttpValuesByPlugin(SelectClientActivity.this, params);
	}
	
	public HashMap<String, String> onAddHttpParams(HashMap<String, String> params){
		params.put("choose_uid", ActivityValueTransfer.getInputHttpValue(this, "choose_uid"));
		params.put("fun_id", WUtils.getParentFunId(this));
		params.put("templet_id", WUtils.getTemplateId(this));
		return params;
	}

	@Override
	public void onChangeCurrentMultiLevelListActivityPlugin(MultiLevelListActivityPlugin multiPlugin) {
		// The confirm button is hidden while the sort tab is current and shown for any other tab.
		if(multiPlugin == tabMultiLevelListPlugin.getMultiLevelListActivityPlugin(getString(R.string.visit_synthesizerank))){
			sure.setVisibility(View.GONE);
		}else{
			sure.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posts the event's parameter map plus the paging offset to /Clientele/PlanList. It adds
	 * return values in a fixed order, and they are later found by type, such as Info for the total
	 * count.
	 */
	private static class getClientList extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			addOffset(params, event);
			JSONObject json = doPost(event, "/Clientele/PlanList", params);
			// offset and hasmore are returned only when the reply contains them.
			if(json.has("offset")){
				event.addReturnParam(json.getString("offset"));
			}
			if(json.has("hasmore")){
				event.addReturnParam(json.getBoolean("hasmore"));
			}
			List<Company> listCompany = JsonParseUtils.parseArrays(json, "list", Company.class);
			event.addReturnParam(listCompany);
			event.addReturnParam((new HttpPageParam(json)));
			if(json.has("total")){
				event.addReturnParam(json.getInt("total"));
			}
			event.addReturnParam(JsonParseUtils.buildObject(Info.class, json));
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Builds the sort choices locally, with no request: id "5" and then "4" for the two visit-time
	 * orders, followed by the provider's options in their given order.
	 */
	private static class getSynthesizeLevel extends XHttpRunner{
		private List<IdAndName> mSortInfos = new ArrayList<IdAndName>();
		public getSynthesizeLevel(List<IdAndName> sortInfos) {
			// Copies the list, so later changes to the caller's list do not change the offered
			// options.
			mSortInfos.addAll(sortInfos);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			List<ClientConditionItem> listItem = new LinkedList<ClientConditionItem>();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", "5");
			jsonObject.put("name", WQApplication.getApplication().getString(R.string.visitetimetolow));
			listItem.add(new ClientConditionItem(jsonObject));
			jsonObject.put("id", "4");
			jsonObject.put("name", WQApplication.getApplication().getString(R.string.visitetimetohight));
			listItem.add(new ClientConditionItem(jsonObject));
			for(IdAndName info : mSortInfos){
				jsonObject.put("id", info.getId());
				jsonObject.put("name", info.getName());
				listItem.add(new ClientConditionItem(jsonObject));
			}
			event.addReturnParam(listItem);
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Loads the areas below the id at parameter index 0. When that id is empty, an "all areas"
	 * item with an empty id goes first in the top level.
	 */
	private static class getClientArea extends SimpleRunner{
		public getClientArea(String url) {
			super(url);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams();
			String areaId = (String) event.getParamAtIndex(0);
			if(!TextUtils.isEmpty(areaId)){
				params.put("area_id", areaId);
			}
			params.put("is_show_type", "0");
			JSONObject json = doPost(event, mUrl, params);
			List<ClientConditionItem> listCompany = JsonParseUtils.parseArrays(json, "list" , ClientConditionItem.class);
			if(TextUtils.isEmpty(areaId)){
				listCompany.add(0, getConditionItem("", WQApplication.getApplication().getString(R.string.visit_plan_allarea)));
			}
			event.addReturnParam(listCompany);
			event.setSuccess(true);
		}
	}
	
	/**
	 * Loads client ranks without form parameters and always puts an "all ranks" item with an empty
	 * id first.
	 */
	private static class getClientLevel extends SimpleRunner{
		public getClientLevel(String url) {
			super(url);
		}
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = null;
			JSONObject json = doPost(event, mUrl, params);
			List<ClientConditionItem> listCompany = JsonParseUtils.parseArrays(json, "list" , ClientConditionItem.class);
			listCompany.add(0, getConditionItem("", WQApplication.getApplication().getString(R.string.visit_allclientrank)));
			event.addReturnParam(listCompany);
			event.setSuccess(true);
		}
	}
	
	/**
	 * Builds a condition item from an id and a name; returns null if the JSON object rejects
	 * either value.
	 */
	private static ClientConditionItem getConditionItem(String id, String name){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("name", name);
			return new ClientConditionItem(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static class ClientViewHolder{
		@ViewInject(idString="tvName")
		TextView mTextViewName;
		@ViewInject(idString="tvInfo")
		TextView mTextViewInfo;
		@ViewInject(idString="viewOp")
		View mViewOp;
		@ViewInject(idString="ivDel")
		View mViewDel;
		@ViewInject(idString="ivRemark")
		ImageView mImageViewRemark;
		@ViewInject(idString="ivImportant")
		ImageView mImageViewStar;
		@ViewInject(idString="tvVisitNumber")
		TextView tvVisitNumber;
		@ViewInject(idString="tvUnvisitDay")
		TextView tvUnvisitDay;
	}
	
	/**
	 * Area list adapter in which an item with an empty id stands for "all areas".
	 */
	static class SelectClientAdapter extends MultiLevelListActivityPlugin.clientAreaAdapter{
		@Override
		protected void onRootItemAllSelected() {
			addSelectedConditionItem(getConditionItem("", WQApplication.getApplication().getString(R.string.visit_plan_allarea)),0);
		}
		
		@Override
		public void onItemClick(ClientConditionItem item, MultiLevelListActivityPlugin.clientAreaAdapter adapter) {
			// In multi-select, a selected item is deselected. Choosing the empty-id item clears
			// everything and selects only "all areas"; choosing any other item drops "all areas"
			// and adds that item.
			if(plugin.isMultiselected()){
				if(isSelected_inView(item)){
					removeSelectedConditionItem(item,0);
				}else{
					if(TextUtils.isEmpty(item.getId())){
						removeAllselectedConditionItem();
						onRootItemAllSelected();
					}else{
						//去除全部选项
						removeSelectedConditionItem(getConditionItem("", WQApplication.getApplication().getString(R.string.visit_plan_allarea)),0);
						//选中该项
						addSelectedConditionItem(item,0);
					}
				}
				adapter.notifyDataSetChanged();
			}else{
				// Single select replaces the whole selection. The panel hides only for a leaf item
				// when auto-hide is on; otherwise the list is redrawn.
				plugin.getSelectedConditionHashmap().clear();
				plugin.getSelectedConditionHashmap().put(item.getId(), item);
				if(item.hasChild() || !plugin.isAutohide()){
					adapter.notifyDataSetChanged();
				}else{
					plugin.getTableActivityPlugin().setInvisible();
				}
			}
		}
	}
	
	/**
	 * Holds the list data and the multi-select set shared with the map and bottom bar. Delete and
	 * star clicks go to the activity listener, and remark clicks go to this adapter.
	 */
	private class PlanCompnyAdapter extends SetBaseAdapter<Company> implements View.OnClickListener{
		private View.OnClickListener mListener;
		private boolean mHasRemark;
		PlanClientSortProvider mPlanClientSortProvider;
		public PlanCompnyAdapter(View.OnClickListener listener) {
			mListener = listener	;
			FunctionConfiguration configuration = FunctionManager.getFunctionConfiguration(WUtils.getParentFunId(SelectClientActivity.this));
			// The remark plugin is registered only when the function config sets has_plan_remark,
			// and it is seeded from the remarks extra.
			mHasRemark = configuration.getValues().getBooleanValue("has_plan_remark", false);
			if(mHasRemark){
				registerPlugin(new PlanRemarkActivityPlugin((HashMap<String, String>) getIntent().getSerializableExtra(SelectClientActivity.Extra_Remarks)));
			}
			mPlanClientSortProvider = configuration
					.getInterfaceHelper().getInterface(PlanClientSortProvider.class);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = buildConvertView(ClientViewHolder.class, convertView, parent.getContext(), R.layout.planvisit_adapter_selectclient);
			ClientViewHolder holder=(ClientViewHolder) view.getTag();
			Company pc=(Company)getItem(position);
			holder.mTextViewName.setText(pc.getName());
			// The info line is hidden without a sort provider. For orders "4" and "5" it shows the
			// time property as a date plus the create label; otherwise it shows the provider's
			// text, hidden when that text is empty.
			if(mPlanClientSortProvider == null){
				holder.mTextViewInfo.setVisibility(View.GONE);
			}else{
				String sortType = condition.get("order");
				if("4".equals(sortType) || "5".equals(sortType)){
					holder.mTextViewInfo.setVisibility(View.VISIBLE);
					holder.mTextViewInfo.setText(DateFormatUtils.format(pc.getPropertys().getLongValue("time"), DateFormatUtils.getDotYMd()) + WUtils.getString(R.string.clientmaange_create));
				}else{
					CharSequence info = mPlanClientSortProvider.onShowExtraInfo(pc.getPropertys(),sortType);
					if(TextUtils.isEmpty(info)){
						holder.mTextViewInfo.setVisibility(View.GONE);
					}else{
						holder.mTextViewInfo.setVisibility(View.VISIBLE);
						holder.mTextViewInfo.setText(info);
					}
				}
			}
			holder.mImageViewRemark.setVisibility(mHasRemark ? View.VISIBLE : View.GONE);
			holder.mImageViewRemark.setOnClickListener(this);
			holder.mImageViewRemark.setTag(pc);
			holder.mViewDel.setOnClickListener(mListener);
			holder.mViewDel.setTag(pc);
			// The delete icon's selected state and mViewOp follow the adapter's selection, while
			// the star follows the important set.
			holder.mViewDel.setSelected(isSelected(pc));
			holder.mImageViewStar.setOnClickListener(mListener);
			holder.mImageViewStar.setTag(pc);
			holder.mImageViewStar.setSelected(isImportant(pc.getId()));
			if(isSelected(pc)){
				holder.mViewOp.setVisibility(View.VISIBLE);
			}else{
				holder.mViewOp.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			// Only the remark icon uses this listener, and that icon is visible only when the
			// constructor registered PlanRemarkActivityPlugin. It opens remark entry for the row's
			// company id.
			Company pc=(Company) v.getTag();
			PlanRemarkActivityPlugin remarkPlugin=WUtils.getSinglePlugin(SelectClientActivity.this, PlanRemarkActivityPlugin.class);
			remarkPlugin.launchFillRemark(pc.getId());
		}
		
	}
}
