/*
 * Hosts a tabbed picker of client companies: a nearby tab (online only), a recent tab and an
 * all-clients tab, each a child activity that shares the one SelectableProvider kept here.
 * Children reach that provider through getParent() in getChooseProvider(Activity).
 * CompanyChoosePlugin toggles clicked companies, and in single-select mode calls selectCompany,
 * which finishes with a DataContext result. When opened from find, the auth view type is fetched
 * before the pager starts, and a title drop-down is built whose choice CompanyTypeActivityPlugin
 * sends as the all tab's "type" HTTP param. Event listeners added in onCreate capture add-client
 * auth and auto-select a newly added client; onDestroy removes them.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.garbenor.common.choose.Selectable;
import com.garbenor.common.choose.SelectableProvider;
import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TitleMenuAdapter;
import com.garbenor.waiqing.ui.a.menu.TitleMenuHelper;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkExecutePlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class CompanyChooseTabActivity extends TitleTabViewPagerActivityGroup{
	
	/**
	 * Request code for SearchCompanyActivity, matched in onActivityResult.
	 */
	private final int RequestCode_Company = 1002;
	
	private SelectableProvider<Company> mChooseProvider;
	/**
	 * Auth parsed from client list or nearby responses by mAddAuthListener and passed to
	 * ClientManageFillActivity when the add button is tapped; stays null until such a response
	 * arrives.
	 */
	private ClientManageActivity.Auth mAuth;
	private TitleMenuHelper mTitleMenuHelper;
	/**
	 * Both the tab id and the title text key of the all-clients tab, built from two strings;
	 * updateType compares against the same concatenation to pick type "1".
	 */
	private String mAllCompanyActivityId;
	
	protected void onCreate(Bundle savedInstanceState) {
		String fun_id = WUtils.getFunId(this);
		// A fun_id not configured for client management is replaced in the intent by its
		// associated client fun id before super.onCreate, so later reads of the intent's fun_id
		// see the client one.
		if(!(FunctionManager.getFunctionConfiguration(fun_id) instanceof ClientManageFunctionConfiguration)){
			getIntent().putExtra("fun_id", 
					ClientManageUtils.getAssociatedClientFunId(fun_id));
		}
		super.onCreate(savedInstanceState);
		
		final boolean multiChoose = WUtils.isMultiChoose(this);
		
		mChooseProvider = new SelectableProvider<Company>();
		mChooseProvider.setMultiSelect(multiChoose);
		DataContext dataContext = WUtils.getInputDataContext(this);
		// Multi-choose preselects every company the input context carries, while single choose
		// preselects only the input id, as a company holding just that id.
		if(multiChoose){
			for(Company c : buildSelectCompanys(dataContext)){
				mChooseProvider.addSelectItem(c);
			}
		}else{
			if(dataContext != null && !TextUtils.isEmpty(dataContext.getId())){
				mChooseProvider.addSelectItem(new Company(dataContext.getId()));
			}
		}
		
		if(WUtils.isOfflineMode(this) == false){
			Intent intent = new Intent(this, CompanyChooseNearbyActivity.class);
			addTab(R.string.clientmanage_nearby_client, intent);
		}
		
		Intent intent = new Intent(this, CompanyChooseRecentActivity.class);
		addTab(R.string.clientmanage_recentselect, intent);
		
		mAllCompanyActivityId = getString(R.string.all) + getString(R.string.customer);
		final Intent clientListIntent = new Intent(this, CompanyChooseAllActivity.class);
		SystemUtils.addPluginClassName(clientListIntent, CompanyTypeActivityPlugin.class);
		addTab(mAllCompanyActivityId, clientListIntent);
		
		addImageButtonInTitleRight(R.drawable.nav2_btn_search).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				launchSearchCompanyActivity();
			}
		});
		
		// From find, initViewPager runs only inside the auth callback, after view_type has been
		// put on the all-tab intent; otherwise the pager starts at once with a fixed title.
		if(WUtils.isFromFind(this)){
			showXProgressDialog();
			AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_GetAuth, new EventManager.OnEventListener() {
				
				public void onEventRunEnd(Event evt) {
					dismissXProgressDialog();
					// Fallback used when the auth request fails; a successful event replaces it
					// with the auth's view type.
					int viewType = 3;
					if(evt.isSuccess()){
						Auth auth = evt.findReturnParam(Auth.class);
						viewType = auth.getViewType();
					}
					clientListIntent.putExtra("view_type", viewType);
					
					TitleMenuAdapter adapter = null;
					TitleMenuHelper titleMenuHelper = null;
					if(ViewTypeUtils.needAllLookType(viewType)){
						titleMenuHelper = createTitleMenuHelper();
						adapter = titleMenuHelper.getAdapter();
						adapter.addItem(WUtils.getString(R.string.all) + WUtils.getString(R.string.customer));
						adapter.addItem(R.string.clientmanage_my_client);
						if(ViewTypeUtils.needSubLookType(viewType) && WQApplication.isLeader()){
							adapter.addItem(R.string.clientmanage_xiashu_client);
						}
					}else{
						if(ViewTypeUtils.isSub(viewType)){
							titleMenuHelper = createTitleMenuHelper();
							adapter = titleMenuHelper.getAdapter();
							adapter.addItem(R.string.clientmanage_my_client);
							adapter.addItem(R.string.clientmanage_xiashu_client);
						}
					}
					// Selecting the first menu item and calling performMenuSelect runs
					// OnMenuSelected, which writes that item into the tab title; with no menu the
					// title falls back to the my-clients text.
					if(adapter != null && adapter.getCount() > 0){
						String item = (String) adapter.getItem(0);
						adapter.setSelectItem(item);
						titleMenuHelper.updateTitle(false);
						titleMenuHelper.performMenuSelect(item);
					}else{
						updateTabText(getString(R.string.clientmanage_my_client));
					}
					initViewPager();
				}
			}, WUtils.getParentFunId(this));
		}else{
			getTitleTextView(mAllCompanyActivityId).setText(R.string.clientmanage_choose_client);
			initViewPager();
		}
		FunctionConfiguration func_cfg = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		// The add button and auth capture apply only when the subclass allows the button and the
		// picker was not opened from find.
		if(showAddClientBtn() && WUtils.isFromFind(this) == false){
			CharSequence addText = func_cfg.getFillText(true);
			if(TextUtils.isEmpty(addText) == false){
				TabButtonAdapter adapter = WUtils.initBottomTabUI(this);
				if(adapter != null){
					// The fill text serves as both the button label id and the id passed to
					// setAddId.
					String id = addText.toString();
					TabButtonAdapter.TabButtonInfo buttonInfo = new TabButtonAdapter.TabButtonInfo(id, 
							R.drawable.tab2_btn_add);
					adapter.addItem(buttonInfo.setClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							Activity activity = getCurrentActivity();
							if(activity != null){
								ClientManageFillActivity.launch(activity, getAssociatedClientFunId(CompanyChooseTabActivity.this)
										, mAuth);
							}
						}
					}));
					adapter.setAddId(id);
				}
			}
			
			// Client list and nearby responses feed mAddAuthListener so mAuth is ready before the
			// add button is used.
			AndroidEventManager.getInstance().addEventListener(CompanyChooseTabActivity.getUrlProvider(this).ClientList, 
					mAddAuthListener);
			AndroidEventManager.getInstance().addEventListener(CompanyChooseTabActivity.getUrlProvider(this).ClientNearby, 
					mAddAuthListener);
		}
		// Registered whatever the add-button setup, so a client added from any path can be
		// auto-selected.
		AndroidEventManager.getInstance().addEventListener(CompanyChooseTabActivity.getUrlProvider(this).ClientManageAdd, 
				mAddClientListener);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(CompanyChooseTabActivity.getUrlProvider(this).ClientList, 
				mAddAuthListener);
		AndroidEventManager.getInstance().removeEventListener(CompanyChooseTabActivity.getUrlProvider(this).ClientNearby, 
				mAddAuthListener);
		AndroidEventManager.getInstance().removeEventListener(CompanyChooseTabActivity.getUrlProvider(this).ClientManageAdd, 
				mAddClientListener);
	}

	/**
	 * Passes the current selection to the search screen as one DataContext: ids and names are each
	 * joined with commas and the trailing comma dropped, e.g. ids a and b give "a,b"; an empty
	 * selection gives empty id and name strings.
	 */
	private void launchSearchCompanyActivity(){
		Bundle b = new Bundle();
		b.putBoolean("from_intercept", true);
		b.putBoolean("multichoose", WUtils.isMultiChoose(this));
		b.putBoolean("choose", true);
		Collection<Company> collection = mChooseProvider.getAllSelectItem();
		StringBuffer sb = new StringBuffer();
		StringBuffer sbTxt = new StringBuffer();
		for(Company company : collection){
			sb.append(company.getId());
			sb.append(",");
			sbTxt.append(company.getName());
			sbTxt.append(",");
		}
		DataContext dc = new DataContext(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "",
				sbTxt.length() > 0 ? sbTxt.substring(0, sbTxt.length() - 1) : "");
		// The full Company objects travel alongside the joined strings.
		dc.setItem(new ArrayList<Company>(collection));
		b.putSerializable("data", dc);
		SystemUtils.launchActivityForResult(this, SearchCompanyActivity.class, b, RequestCode_Company);
	}
	
	/**
	 * Anchors a drop-down on the all-tab title and stores it in mTitleMenuHelper, which
	 * onPageSelected and CompanyTypeActivityPlugin read; each selection rewrites the tab title.
	 */
	private TitleMenuHelper createTitleMenuHelper(){
		TitleMenuHelper helper = new TitleMenuHelper().create(this, getTitleTextView(mAllCompanyActivityId), 
				new TitleMenuHelper.OnMenuSelectListener() {
			
			public void OnMenuSelected(String id) {
				updateTabText(id);
			}
		});
		helper.setAnchorView(mTabTitle);
		helper.updateTitle(false);
		mTitleMenuHelper = helper;
		return helper;
	}
	
	private void updateTabText(String text){
		getTitleTextView(mAllCompanyActivityId).setText(text);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		
		if(mTitleMenuHelper != null){
			if(position == indexOfPositionById(mAllCompanyActivityId)){
				mTitleMenuHelper.setEnable(true);
			}else{
				mTitleMenuHelper.setEnable(false);
			}
		}
	}

	/**
	 * Hook for subclasses to hide the bottom add-client button.
	 */
	protected boolean showAddClientBtn(){
		return true;
	}
	
	/**
	 * Resolves the URL provider from the parent fun id's associated client fun id, so the event
	 * codes registered in onCreate and removed in onDestroy come from the same lookup.
	 */
	static ClientManageUrlProvider getUrlProvider(Activity activity){
		String funId = ClientManageUtils.getAssociatedClientFunId(WUtils.getParentFunId(activity));
		return ClientManageUtils.getUrlProvider(funId);
	}
	
	static String getAssociatedClientFunId(Activity activity){
		return ClientManageUtils.getAssociatedClientFunId(WUtils.getParentFunId(activity));
	}
	
	public SelectableProvider<Company> getChooseProvider(){
		return mChooseProvider;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// In multi-choose a searched company is toggled into the shared selection and the picker
		// stays open; in single choose the search result is returned as this screen's result.
		if(requestCode == RequestCode_Company && resultCode == RESULT_OK){
			DataContext dc = WUtils.getReturnDataContext(data);
			if(WUtils.isMultiChoose(this)){
				Company c = dc.getItem(Company.class);
				if(c != null){
					mChooseProvider.toggleSelectItem(c);
				}
			}else{
				finishWithResult(dc);
			}
		}
	}

	/**
	 * Only valid for a child activity whose parent is a CompanyChooseTabActivity; any other parent
	 * throws ClassCastException.
	 */
	static SelectableProvider<Company> getChooseProvider(Activity activity){
		return ((CompanyChooseTabActivity)activity.getParent()).mChooseProvider;
	}
	
	/**
	 * Installed on the child list activities to turn item clicks into selections.
	 */
	static class CompanyChoosePlugin extends ActivityPlugin<BaseActivity> 
			implements OnItemClickPlugin{
		
		
		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			// In multi-choose the list request also carries the intent's templateId under the
			// templte_id param.
			if(WUtils.isMultiChoose(activity)){
				activity.registerPlugin(new SimpleHttpParamActivityPlugin("templte_id", 
						activity.getIntent().getStringExtra("templateId")));
			}
		}

		/**
		 * Consumes clicks on Company items only, returning false for anything else. The toggle
		 * happens first, so in single-select the company is already marked before selectCompany
		 * finishes the screen.
		 */
		public boolean onItemClicked(AdapterView<?> parent, Object item, View view) {
			if(item instanceof Company){
				Company company = (Company) item;
				SelectableProvider<Company> chooseProvider = getChooseProvider(mActivity);
				chooseProvider.toggleSelectItem(company);
				if(chooseProvider.isMultiSelect() == false){
					((CompanyChooseTabActivity)mActivity.getParent()).selectCompany(company);
				}
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Attached only to the all-clients tab; maps the title drop-down choice into the "type"
	 * request param.
	 */
	private static class CompanyTypeActivityPlugin extends ActivityPlugin<BaseActivity> 
			implements HttpParamActivityPlugin, TitleMenuHelper.OnMenuSelectListener{
		
		private String mType = "2"; //1全部客户，2我的客户，3下属客户
		
		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			// Without a menu helper (not opened from find) mType keeps its default "2"; otherwise
			// the current menu choice sets it and later choices arrive through OnMenuSelected.
			CompanyChooseTabActivity tabActivity = (CompanyChooseTabActivity) mActivity.getParent();
			if(tabActivity.mTitleMenuHelper != null){
				tabActivity.mTitleMenuHelper.addOnMenuSelectListener(this);
				final TitleMenuAdapter adapter = tabActivity.mTitleMenuHelper.getAdapter();
				if(adapter != null){
					updateType(adapter.getSelectItem());
				}
			}
		}

		/**
		 * After the type changes, every refresh plugin on the list is triggered so it reloads with
		 * the new param.
		 */
		public void OnMenuSelected(String id) {
			updateType(id);
			for(RefreshActivityPlugin plugin : mActivity.getPlugins(RefreshActivityPlugin.class)){
				plugin.onRefresh();
			}
		}
		
		/**
		 * Matches the item text against the menu strings, e.g. selecting the subordinate-clients
		 * item sets "3"; any other text, including my clients, falls to "2".
		 */
		private void updateType(String id){
			if(id.equals(WUtils.getString(R.string.all) + WUtils.getString(R.string.customer))){
				mType = "1";
			}else if(id.equals(WUtils.getString(R.string.clientmanage_xiashu_client))){
				mType = "3";
			}else{
				mType = "2";
			}
		}

		public void onAddHttpParam(HashMap<String, String> param) {
			param.put("type", mType);
		}
	}
	
	/**
	 * Multi-select shows a checked or unchecked icon for every row; single-select shows the check
	 * only on the selected row and clears the image otherwise.
	 */
	static void updateSelectStatus(Company company,ImageView ivStatus,Selectable<Company> chooseProvider){
		if(chooseProvider.isMultiSelect()){
			if(chooseProvider.isSelected(company)){
				ivStatus.setImageResource(R.drawable.gen2_icon_check);
			}else{
				ivStatus.setImageResource(R.drawable.gen2_icon_uncheck);
			}
		}else{
			if(chooseProvider.isSelected(company)){
				ivStatus.setImageResource(R.drawable.gen2_icon_check);
			}else{
				ivStatus.setImageDrawable(null);
			}
		}
	}
	
	/**
	 * Records the choice in the recent list unless opened from find, then returns the company's id
	 * and company text with the Company attached.
	 */
	public void selectCompany(Company company){
		if(WUtils.isFromFind(this) == false){
			CompanyChooseRecentActivity.updateDB(this,company);
		}
		
		DataContext dc = new DataContext(company.getId(), company.company);
		dc.setItem(company);
		finishWithResult(dc);
	}
	
	/**
	 * Callers read the returned DataContext from the "result" extra.
	 */
	private void finishWithResult(DataContext dc){
		Intent intent = new Intent();
		intent.putExtra("result", dc);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Prefers the typed Company items already in the context; otherwise splits the comma-joined
	 * id, e.g. "5,7" gives two companies holding only ids 5 and 7. A null context or one with no
	 * items and no id returns an immutable empty list.
	 */
	static Collection<Company> buildSelectCompanys(DataContext dc){
		if(dc != null){
			Collection<Company> c = dc.getItems(Company.class);
			if(c.size() > 0){
				return c;
			}else{
				if(TextUtils.isEmpty(dc.getId()) == false){
					for(String id : dc.getId().split(",")){
						c.add(new Company(id));
					}
					return c;
				}
			}
		}
		return Collections.emptyList();
	}
	
	private EventManager.OnEventListener mAddClientListener = new EventManager.OnEventListener() {
		
		public void onEventRunEnd(Event event) {
			// A successful add auto-selects the new company, except when the matching plugin
			// requires verification and the client has not passed it; then a toast is shown and
			// the picker stays open.
			if(event.isSuccess()){
				ClientManage cm = event.findReturnParam(ClientManage.class);
				String parentFunId = WUtils.getParentFunId(CompanyChooseTabActivity.this);
				String funId = getAssociatedClientFunId(CompanyChooseTabActivity.this);
				// only the first plugin executing the parent function decides; without one nothing is selected
				for(ClientWorkExecutePlugin plugin : FunctionManager.getFunIdPlugins(funId, ClientWorkExecutePlugin.class)){
					if(TextUtils.equals(parentFunId, plugin.getExecuteWorkFunId(funId))){
						if(!plugin.ignoreVerify() && !cm.isVerifyPass()){
							ToastManager.getInstance(getApplication()).show(R.string.clientmanage_not_verify);
							return;
						}
						Company company = event.findReturnParam(Company.class);
						selectCompany(company);
						return;
					}
				}
			}
		}
	};
	
	private EventManager.OnEventListener mAddAuthListener = new EventManager.OnEventListener() {
		
		public void onEventRunEnd(Event evt) {
			if(evt.isSuccess()){
				// Events carrying an HttpPageParam are skipped, so only responses without paging
				// update mAuth.
				if(evt.findParam(HttpPageParam.class) == null){
					JSONObject jo = evt.findReturnParam(JSONObject.class);
					if(jo != null){
						if(jo.has("auth")){
							try {
								JSONObject joauth = jo.getJSONObject("auth");
								// mAuth is replaced before parsing, so a parse failure leaves a
								// new, partly filled Auth rather than the previous one.
								mAuth = new ClientManageActivity.Auth();
								JsonParseUtils.parseAll(joauth, mAuth);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	};
}
