/*
 * Shows the list of client records for the current function id, with a header giving the total
 * count and a sort menu, and tab buttons for adding clients, duplicate checking and analysis.
 * onCreate registers event runners and handlers keyed by codes from the function's URL provider.
 * Each successful list load returns JSON whose count, auth and is_use_check_repeat fields drive
 * the header, the permission object and the duplicate-check tab. onEventRunEnd reacts to contact
 * and verification events by patching the matching row in place or refetching that client's
 * contact data, which is then merged back into the row. The nested adapter draws each row,
 * including extra views built by plugin-supplied updaters that depend on the selected sort id.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.BaseAttribute;
import com.garbenor.core.Event;
import com.garbenor.core.Listener;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.ListItemActivity.SetAdapterWrapPlugin;
import com.garbenor.waiqing.activity.fun.SimpleListActivityPlugin;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAdapterWrapper;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.template.TemplateActivityInterface;
import com.garbenor.waiqing.function.template.TemplateContextChangePlugin;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.LocationHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.common_modules.CommonUtils;
import com.garbenor.waiqing.ui.a.common_modules.PullDownToRefreshInterceptPlugin;
import com.garbenor.waiqing.ui.a.common_modules.PullDownToRefreshInterceptPlugin.PullDownToRefreshInterceptListener;
import com.garbenor.waiqing.ui.a.menu.ArrowMenuViewVisibleListener;
import com.garbenor.waiqing.ui.a.menu.MenuAdapter;
import com.garbenor.waiqing.ui.a.menu.MenuInfo;
import com.garbenor.waiqing.ui.a.menu.MenuInfoActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.OnMenuInfoSelectListener;
import com.garbenor.waiqing.ui.a.menu.SubNameMenuInfoSelectListener;
import com.garbenor.waiqing.ui.a.menu.TitleMenuAdapter;
import com.garbenor.waiqing.ui.a.menu.TitleMenuHelper;
import com.garbenor.waiqing.ui.a.menu.TitleMenuViewShower;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickInterceptActivityPlugin;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterManager;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterManager.ViewParentProvider;
import com.garbenor.waiqing.ui.clientmanage.ChangeLocationPlugin.ChangeLocationCallback;
import com.garbenor.waiqing.ui.clientmanage.ClientManageContactsDetailActivity.ContactsDetail;
import com.garbenor.waiqing.ui.clientmanage.analysis.ClientManageAnalysisActivity;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListSortPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.EmptyDrawable;
import com.garbenor.waiqing.view.drawable.TextDrawable;
import com.garbenor.waiqing.view.drawable.TopLineDrawableWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity also acts as its own plugin, registered in onCreateSetAdapter, so its adapter
 * wrapping and tab-click callbacks take part in the list machinery.
 */
public class ClientManageActivity extends ListItemActivity<ClientManage>
		implements OnClickListener,SetAdapterWrapPlugin,OnMenuInfoSelectListener,TabButtonClickActivityPlugin{
	
	private View mHeadView;
	private TextView mTextViewTotalInfo;
	private TitleMenuViewShower mMenuShower;
	
	/**
	 * Set from the server's count on each successful refresh, then moved by one on each successful
	 * add or delete so the header stays in step without a reload.
	 */
	private int mTotalCount;
	
	/**
	 * Event codes captured in onCreate so that onEventRunEnd can tell which request an incoming
	 * event belongs to.
	 */
	private String mCodeAdd;
	private String mCodeModifyAdb;
	private String mCodeDelete;
	private String mCodeSetMarjor;
	private String mCodeCancelMarjor;
	private String mCodeDeleteContact;
	private String mCodeAddAdb;
	/**
	 * Permissions parsed from the list response; null until the first refresh that carries an
	 * "auth" object, and while null both add paths do nothing.
	 */
	private Auth mAuth;
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// The layout must contain viewHead with tvTotalInfo and tvSort, since onCreate looks them
		// up without null checks.
		baseAttribute.mActivityLayoutId = R.layout.clientmanage_activity_list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(new SimpleListActivityPlugin());
		
		mHeadView = findViewById(R.id.viewHead);
		mTextViewTotalInfo = (TextView)mHeadView.findViewById(R.id.tvTotalInfo);
		TextView tvSort = (TextView)mHeadView.findViewById(R.id.tvSort);
		tvSort.setOnClickListener(this);
		
		// The list code is both the runner key and its URL; onGetLoadEventCode returns the same
		// code, so list loads are served by this runner.
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).getList(),
				new SimpleGetListRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).getList(), ClientManage.class));
		
		// The contact runner takes one id parameter, and onEventRunEnd reads parameter 0 back as
		// the client id when merging the result.
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetContact, 
				new SimpleIdRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetContact));
		mCodeAdd =  ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).getAdd();
		// Add and edit use the same handler type on mSetAdapter; only the add code also bumps the
		// total count in onEventRunEnd.
		registerActivityEventHandlerEx(mCodeAdd, 
				new AddOrModifyActivityEventHandler(mSetAdapter,ClientManage.class));
		registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).getEdit(), 
				new AddOrModifyActivityEventHandler(mSetAdapter,ClientManage.class));
		mCodeDelete = ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).getDelete();
		// The delete handler removes the row, and the total is decremented separately in
		// onEventRunEnd.
		registerActivityEventHandlerEx(mCodeDelete, 
				new DeleteItemActivityEventHandler(mSetAdapter));
		
		// Each code registered here has a matching branch in onEventRunEnd, and the verify code is
		// also handled in onHandleXHttpException.
		addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageVerify);
		mCodeSetMarjor = ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageSetMajor;
		addAndManageEventListener(mCodeSetMarjor);
		mCodeCancelMarjor = ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageCancelMajor;
		addAndManageEventListener(mCodeCancelMarjor);
		mCodeAddAdb = ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).AddClientAddressBooks;
		addAndManageEventListener(mCodeAddAdb);
		mCodeDeleteContact = ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageContactDel;
		addAndManageEventListener(mCodeDeleteContact);
		mCodeModifyAdb = ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ModifyClientAddressBooks;
		addAndManageEventListener(mCodeModifyAdb);
		
		MenuAdapter adapter = new MenuAdapter();
		List<MenuInfo> infos = new ArrayList<MenuInfo>();
		// The two built-in sort options have ids "1" and "2"; onMenuInfoSelected treats only "2"
		// specially, as the distance sort.
		infos.add((new MenuInfo("1")).setName(getString(R.string.clientmanage_sort_new_create)).setSubName(getString(R.string.newest)));
		infos.add((new MenuInfo("2")).setName(getString(R.string.clientmanage_sort_distance)).setSubName(getString(R.string.distance)));
		// Plugins for this function id may append further sort options; a null list from a plugin
		// is skipped, and any id other than "2" takes the non-distance branch.
		List<ClientWorkListSortPlugin> listSortPlugins = FunctionManager.getFunIdPlugins(WUtils.getFunId(this), ClientWorkListSortPlugin.class);
		for(ClientWorkListSortPlugin plugin : listSortPlugins){
			List<MenuInfo> pluginInfos = plugin.onCreateListSortInfos(this);
			if (pluginInfos != null) {
				infos.addAll(pluginInfos);
			}
		}
		adapter.addAll(infos);
		// The list always holds at least the two built-in entries, so item 0 exists and the first
		// sort option starts selected.
		adapter.setSelectItem((MenuInfo) adapter.getItem(0));
		mMenuShower = new TitleMenuViewShower(adapter);
		// Listeners are added in order: the tvSort label listener, the arrow listener, and then
		// this activity, which pushes the chosen sort id into the adapter.
		mMenuShower.addOnMenuInfoSelectListener(new SubNameMenuInfoSelectListener(tvSort, WUtils.getItem(0, infos)));
		mMenuShower.addMenuViewVisibleListener(new ArrowMenuViewVisibleListener(tvSort));
		mMenuShower.addOnMenuInfoSelectListener(this);
		registerPlugin(new MenuInfoActivityPlugin("sort",mMenuShower));
		
		// Continuous location is enabled here, but it is only hooked into pull-to-refresh when the
		// distance sort is chosen.
		registerPlugin(new LocationHttpParamActivityPlugin().setContinueLocate(true));
		
		// With several templates a title menu is built; with exactly one, its id becomes the
		// template context directly; with none, nothing changes.
		getInterface(TemplateActivityInterface.class).checkHasTemplate(this, WUtils.getFunId(this), new Listener<List<IdAndName>>() {
			
			@Override
			public void onListenCallback(final List<IdAndName> listNames) {
				if(listNames.size() > 1){
					// The helper is cached under the "tmh" id tag so a repeated callback reuses
					// the same title menu and only refills its items.
					TitleMenuHelper tmh = (TitleMenuHelper) getIdTag("tmh");
					if(tmh == null){
						tmh = new TitleMenuHelper();
						setIdTag("tmh", tmh);
						tmh.create(ClientManageActivity.this, mTextViewTitle, new TitleMenuHelper.OnMenuSelectListener() {
							
							@Override
							public void OnMenuSelected(String menuName) {
								// Picking the "all" entry sets an empty template context; any
								// other entry is a template id, and filters are reset either way.
								if(getString(R.string.all).equals(menuName)){
									getInterface(TemplateActivityInterface.class).setTemplateContext(ClientManageActivity.this, "");
								}else{
									getInterface(TemplateActivityInterface.class).setTemplateContext(ClientManageActivity.this, menuName);
								}
								resetFilterItems();
							}
						});
					}
					// Clearing first keeps repeated callbacks from stacking items; for templates A
					// and B the menu becomes all, A, B.
					tmh.getAdapter().clear();
					tmh.getAdapter().addItem(getString(R.string.all));
					for(final IdAndName idn : listNames){
						tmh.getAdapter().addItem(idn.getId());
						// Items are keyed by template id, while the displayer shows each
						// template's name; idn is final so each callback keeps its own template.
						tmh.getAdapter().registerMenuDisplayer(idn.getId(), new TitleMenuAdapter.MenuDisplayer() {
							
							@Override
							public void onDisplay(String id, TextView tv) {
								tv.setText(idn.getName());
							}
						});
					}
					tmh.updateTitle(false);
				}else if(listNames.size() == 1){
					getInterface(TemplateActivityInterface.class).setTemplateContext(ClientManageActivity.this, listNames.get(0).getId());
				}
			}
		});
		
		final TabButtonAdapter tabButtonAdapter = getTabButtonAdapter();
		// Clicks on the add-client tab are consumed here and never reach other handlers; before
		// auth is loaded they are swallowed silently, without add permission a toast is shown, and
		// other tabs return false and pass through.
		registerPlugin(new TabButtonClickInterceptActivityPlugin() {
			@Override
			public boolean onInterceptTabButtonClick(TabButtonAdapter adapter, TabButtonInfo tabButtonInfo) {
				if(tabButtonInfo.getId().equals(getString(R.string.clientmanage_add_client))){
					if(mAuth == null){
						return true;
					}
					if(mAuth.add){
						FunUtils.launchFillActivity(ClientManageActivity.this, WUtils.getFunId(ClientManageActivity.this), ClientManageFillActivity.buildLaunchBundle(mAuth));
					}else{
						mToastManager.show(R.string.clientmanage_can_not_add);
					}
					return true;
				}
				return false;
			}
		});
		// The duplicate-check tab exists only when the configuration's "has_check_repeat" is true
		// or absent, starts hidden, and is shown after a refresh only if the server enables it.
		if(FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getValues().getBooleanValue("has_check_repeat", true)){
			tabButtonAdapter.addItem(new TabButtonInfo(getString(R.string.clientmanage_check_repeat), R.drawable.tab2_btn_duplicate)
			.setClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					SystemUtils.launchActivity(ClientManageActivity.this, ClientManageCheckRepeatActivity.class);
				}
			}));
			tabButtonAdapter.hideItem(getString(R.string.clientmanage_check_repeat));
		}
		registerPlugin(new ClientManageDistributionTabButtonPlugin(WUtils.getFunId(this), tabButtonAdapter));
		// The analysis tab appears only if the related analysis function is bought; its clicks are
		// handled in onTabButtonClicked.
		String funId = ClientManageUtils.getAnalysisFunId(WUtils.getFunId(this));
		if(FunctionManager.getInstance().isBuy(funId)){
			tabButtonAdapter.addItem(R.string.clientmanage_analysis, R.drawable.tab_btn_visit);
		}
	}
	
	@Override
	public String onGetLoadEventCode() {
		return ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).getList();
	}
	
	@Override
	protected SetBaseAdapter<ClientManage> onCreateSetAdapter() {
		// Registering here makes onWrapSetAdapter and onTabButtonClicked part of the plugin chain
		// when the list adapter is created.
		registerPlugin(this);
		return new ClientManageAdapter(this);
	}

	@Override
	public BaseAdapter onWrapSetAdapter(BaseAdapter baseAdapter) {
		return new GraySeperatorAdapterWrapper(baseAdapter).setHandleContentView(false).setTopGray(true);
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonInfo info) {
		// A manual-add click is always consumed, but it opens the fill screen only once mAuth has
		// been loaded.
		if(info.getId().equals(getString(R.string.clientmanage_manual_add))){
			if(mAuth != null){
				ClientManageFillActivity.launch(this, WUtils.getFunId(this),mAuth);
			}
			return true;
		}else if(info.getId().equals(getString(R.string.clientmanage_analysis))){
			SystemUtils.launchActivity(this, ClientManageAnalysisActivity.class);
			return true;
		}
		return false;
	}
	
	@Override
	protected void launchDetailActivity(ClientManage item) {
		// Only an is_enter of "1" opens the detail screen; any other value, including null, shows
		// a dialog naming the follower instead.
		if("1".equals(item.is_enter)){
			SystemUtils.launchIDAndNameActivity(this, ClientManageDetailActivity.class, item.getId(),item.company);
		}else{
			showYesNoDialog(getString(R.string.ok), null, getString(R.string.clientmanage_client_no_range_see,item.follow_name), 0, null, null);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvSort){
			mMenuShower.showOrHide(mHeadView);
		}
	}
	
	@Override
	public void onMenuInfoSelected(MenuInfo menuInfo) {
		((ClientManageAdapter)mSetAdapter).setSortId(menuInfo.getId());
		if("2".equals(menuInfo.getId())){
			LocationHttpParamActivityPlugin plugin = WUtils.getSinglePlugin(this, LocationHttpParamActivityPlugin.class);
			plugin.setWrapPlugin(getPullToRefreshPlugin());
		}else{
			WUtils.getSinglePlugin(this, LocationHttpParamActivityPlugin.class).setWrapPlugin(null);
		}
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			JSONObject json = event.findReturnParam(JSONObject.class);
			// For example a response count of 25 makes the header show 25, and later adds and
			// deletes move it to 26 or 24.
			mTotalCount = WUtils.safeGetInt(json, "count");
			updateTotalCount();
			if(json.has("auth")){
				try {
					JSONObject auth = json.getJSONObject("auth");
					// mAuth is replaced by the new object before parsing, so if parsing throws,
					// the previous permissions are already gone.
					mAuth = new Auth();
					JsonParseUtils.parseAll(auth, mAuth);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The duplicate-check tab's visibility is decided again on every successful refresh.
			if(WUtils.safeGetBoolean(json, "is_use_check_repeat")){
				getTabButtonAdapter().showItem(getString(R.string.clientmanage_check_repeat));
			}else{
				getTabButtonAdapter().hideItem(getString(R.string.clientmanage_check_repeat));
			}
			// After a successful refresh the function's sub-unread marker is cleared.
			WQApplication.clearFunctionSubUnread(WUtils.getFunId(this));
		}
	}
	
	private void updateTotalCount(){
		mTextViewTotalInfo.setText(getString(R.string.clientmanage_total_info, mTotalCount));
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(this.mCodeAddAdb)){
			if(event.isSuccess()){
				// For a new address-book entry the client id is return value 0, and that client's
				// contact data is refetched.
				String cliId = (String)event.getReturnParamAtIndex(0);
				pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetContact, cliId);
			}
		}else if(event.isEventCode(this.mCodeModifyAdb)){
			if(event.isSuccess()){
				// A modify can move a contact between clients, so both the new client (return
				// value 0) and the old one (return value 1) are refetched.
				String newCliId = (String)event.getReturnParamAtIndex(0);
				String oldCliId = (String)event.getReturnParamAtIndex(1);
				pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetContact, newCliId);
				pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetContact, oldCliId);
			}
		}else if(event.isEventCode(this.mCodeSetMarjor)){
			if(event.isSuccess()){
				// Setting the major contact copies name, position and cellphone from the request's
				// ContactsDetail straight into the row without a refetch; rows not in the list are
				// ignored.
				ContactsDetail cDetail = event.findParam(ContactsDetail.class);
				ClientManage cm = mSetAdapter.getItemById(cDetail.cli_id);
				if(cm != null){
					cm.name = cDetail.name;
					cm.position = cDetail.position;
					cm.cellphone = cDetail.cellphone;
					mSetAdapter.notifyDataSetChanged();
				}
			}
		}else if(event.isEventCode(this.mCodeCancelMarjor)){
			if(event.isSuccess()){
				// Cancelling the major contact or deleting a contact refetches that client's
				// contact data instead of patching the row.
				ContactsDetail cDetail = event.findParam(ContactsDetail.class);
				pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetContact,cDetail.cli_id);
			}
		}else if(event.isEventCode(this.mCodeDeleteContact)){
			if(event.isSuccess()){
				ContactsDetail cDetail = event.findParam(ContactsDetail.class);
				pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetContact,cDetail.cli_id);
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetContact)){
			if(event.isSuccess()){
				// Here the client id comes from request parameter 0, not from the return value; if
				// the row has left the list meanwhile, the JSON is dropped.
				String cliId = (String)event.getParamAtIndex(0);
				ClientManage cm = mSetAdapter.getItemById(cliId);
				if(cm != null){
					JSONObject json = event.findReturnParam(JSONObject.class);
					JsonParseUtils.parseAll(json, cm);
					mSetAdapter.notifyDataSetChanged();
				}
			}
		}else if(event.isEventCode(mCodeAdd)){
			if(event.isSuccess()){
				mTotalCount++;
				updateTotalCount();
			}
		}else if(event.isEventCode(mCodeDelete)){
			if(event.isSuccess()){
				mTotalCount--;
				updateTotalCount();
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageVerify)){
			if(event.isSuccess()){
				// The request map carries cli_id and type: type "1" sets status 2, shown as
				// passed, and any other type sets status 3, shown with the third status text.
				HashMap<String, Object> map = event.findParam(HashMap.class);
				String id = (String)map.get("cli_id");
				if(!TextUtils.isEmpty(id)){
					ClientManage cm = mSetAdapter.getItemById(id);
					if(cm != null){
						if("1".equals(map.get("type"))){
							cm.verify_status = 2;
						}else{
							cm.verify_status = 3;
						}
						mSetAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	@Override
	protected void onHandleXHttpException(Event event,XHttpException exception) {
		// A failed verify request updates the row exactly as a successful one does; other codes
		// get no handling here, and the superclass method is not called.
		if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageVerify)){
			HashMap<String, Object> map = event.findParam(HashMap.class);
			String id = (String)map.get("cli_id");
			if(!TextUtils.isEmpty(id)){
				ClientManage cm = mSetAdapter.getItemById(id);
				if(cm != null){
					if("1".equals(map.get("type"))){
						cm.verify_status = 2;
					}else{
						cm.verify_status = 3;
					}
					mSetAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Permission flags filled from the "auth" JSON by JsonParseUtils.parseAll; Serializable so
	 * they can travel in the fill activity's launch bundle.
	 */
	static class Auth implements Serializable{
		private static final long serialVersionUID = 1L;
		boolean add;
	    boolean delete;
	    boolean move_client;
	    boolean edit;
	    boolean verify;
	}
	
	/**
	 * Renders the client rows and owns the location-change plugin and the verify-status setting,
	 * both wired into the activity from the constructor.
	 */
	static class ClientManageAdapter extends SetBaseAdapter<ClientManage>
		implements ViewParentProvider,OnClickListener,ChangeLocationCallback{

		/**
		 * Built lazily on the first getView from the function's updater plugins, since it needs
		 * the activity taken from the parent view.
		 */
		ViewUpdaterManager mViewUpdaterManager;
		ChangeLocationPlugin mChangeLocationPlugin;
		String mSortId;
		
		/**
		 * Stays false until the settings request reports is_verify, and stays false for good when
		 * "has_setting" is disabled.
		 */
		boolean mIsVerifyOpen;
		
		public ClientManageAdapter(BaseActivity activity){
			activity.registerPlugin(mChangeLocationPlugin = new ChangeLocationPlugin(this));
			// When settings are enabled, the settings request is bound to the pull-down refresh,
			// its result sets mIsVerifyOpen, and any template change forces a new refresh.
			if(FunctionManager.getFunctionConfiguration(WUtils.getFunId(activity)).getValues().getBooleanValue("has_setting", true)){
				final String authCode =  ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).ClientManageSetting;
				final PullDownToRefreshInterceptPlugin pullPlugin = new PullDownToRefreshInterceptPlugin();
				activity.registerPlugin(pullPlugin.bindGetRunner(authCode, new SimpleRunner(authCode)));
				activity.registerPlugin(new PullDownToRefreshInterceptListener() {
					
					@Override
					public void onInterceptEventSuccessEnd(Event event) {
						if(event.isEventCode(authCode)){
							JSONObject json = event.findReturnParam(JSONObject.class);
							mIsVerifyOpen = JsonParseUtils.safeGetBoolean(json, "is_verify");
						}
					}
				});
				activity.registerPlugin(new TemplateContextChangePlugin() {
					
					@Override
					public void onTemplateContextChanged(String newTemplate) {
						pullPlugin.setRefresh();
					}
				});
			}
		}
		
		public void setSortId(String sortId){
			// Before the first getView the manager does not exist, so the sort id is kept and
			// applied when the manager is created.
			mSortId = sortId;
			if(mViewUpdaterManager != null){
				mViewUpdaterManager.setObject(sortId);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when nothing is recycled; all per-row state below is reset
			// or set every time because recycled views carry the previous row's values.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.clientmanage_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			ClientManage cm = (ClientManage) getItem(position);
			
			TextView tvName = (TextView)holder.findView(R.id.tvName);
			TextView tvStatus = (TextView)holder.findView(R.id.tvStatus);
			TextView tvLocation = (TextView)holder.findView(R.id.tvLocation);
			
			if(mIsVerifyOpen){
				tvStatus.setVisibility(View.VISIBLE);
				setStatus(tvStatus,cm.verify_status);
			}else{
				tvStatus.setVisibility(View.GONE);
			}
			
			tvName.setText(cm.company);
			// The row is stored on the location view for onClick, and the old listener and
			// drawables are cleared first so a recycled view cannot act on or show a previous
			// row's marker.
			tvLocation.setTag(cm);
			tvLocation.setOnClickListener(null);
			tvLocation.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if(TextUtils.isEmpty(cm.location)){
				tvLocation.setVisibility(View.GONE);
			}else{
				tvLocation.setVisibility(View.VISIBLE);
				String location = CommonUtils.getFuckLocation(cm.location);
				// With usable coordinates the location is plain text; otherwise an editable row
				// also gets the untagged marker and a click that starts a location change.
				if(WUtils.isLocationEffective(cm.lat,cm.lng)){
					tvLocation.setText(location);
				}else{
					if(cm.edit){
						tvLocation.setText(location);
						setLocationUnTag(tvLocation);
						tvLocation.setOnClickListener(this);
					}else{
						tvLocation.setText(location);
					}
				}
			}
			
			// The contact line is built from name, position and cellphone, and hidden when the
			// result is empty.
			holder.setTextEmptyGone(R.id.tvContactInfo,ClientManageUtils.buildContactInfo(cm.name, cm.position, cm.cellphone));
			
			// The manager is created once and shared by all rows; a sort id chosen before this
			// point is applied now.
			if(mViewUpdaterManager == null){
				List<ViewUpdater>  listViewUpdater = new ArrayList<ViewUpdater>();
				ViewUpdaterManager.callViewUpdaterPlugin(listViewUpdater, WUtils.getFunId((Activity) parent.getContext()));
				mViewUpdaterManager = new ViewUpdaterManager(listViewUpdater).setViewParentProvider(this);
				if(mSortId != null){
					mViewUpdaterManager.setObject(mSortId);
				}
			}
			LinearLayout viewUpdaterLayout = (LinearLayout) holder.findView(R.id.view);
			// The first time a given row view passes here it has no R.id.view child, so the
			// manager builds one, gives it that id so later passes reuse it, and appends it with a
			// 12dp top margin.
			if(viewUpdaterLayout == null){
				LinearLayout linearLayout = (LinearLayout)convertView;
				viewUpdaterLayout = (LinearLayout) mViewUpdaterManager.getView(this, position, viewUpdaterLayout, linearLayout);
				viewUpdaterLayout.setId(R.id.view);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				params.topMargin = WUtils.dipToPixel(12);
				linearLayout.addView(viewUpdaterLayout, params);
			}else{
				mViewUpdaterManager.getView(this, position, viewUpdaterLayout, (ViewGroup)convertView);
			}
			// When extras exist the container's own 12dp padding closes the row, so the row's
			// bottom padding is 0; otherwise the row itself adds 12dp.
			if(viewUpdaterLayout.getChildCount() > 0){
				viewUpdaterLayout.setVisibility(View.VISIBLE);
				SystemUtils.setPaddingBottom(convertView, WUtils.dipToPixel(0));
			}else{
				viewUpdaterLayout.setVisibility(View.GONE);
				SystemUtils.setPaddingBottom(convertView, WUtils.dipToPixel(12));
			}
			
			return convertView;
		}
		
		private void setLocationUnTag(TextView tvLocation){
			// The untagged marker is drawn as a 13dp text drawable on the right of the location
			// text.
			String noTagText = "[" + WUtils.getString(R.string.clientmanage_no_tag) + "]";
			TextDrawable textDrawable = new TextDrawable(tvLocation, noTagText, 0xff818d9f, WUtils.dipToPixel(13));
			tvLocation.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null);
		}
		
		@Override
		public ViewGroup onCreateViewGroup(ViewGroup parent) {
			// The container for updater views is a vertical LinearLayout with 12dp top and bottom
			// padding and a top-line background.
			LinearLayout linearLayout = new LinearLayout(parent.getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(0, WUtils.dipToPixel(12), 0, WUtils.dipToPixel(12));
			WUtils.setViewBackground(linearLayout, new TopLineDrawableWrapper(new EmptyDrawable()));
			return linearLayout;
		}

		@Override
		public LayoutParams onCreateLayoutParams(ViewUpdaterManager viewUpdaterManager, ViewUpdater viewUpdater) {
			// Each updater view gets 12dp side margins, and a 6dp top margin only when views
			// already precede it, so the first has none and the second and third get 6dp each.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.leftMargin = params.rightMargin = WUtils.dipToPixel(12);
			if(viewUpdaterManager.getViewParent().getChildCount() > 0){
				params.topMargin = WUtils.dipToPixel(6);
			}
			return params;
		}
		
		@Override
		public void changeLocationEnd(boolean success, ClientManage dItem) {
			if(success){
				updateItem(dItem);
			}else{
				mToastManager.show(R.string.clientmanage_look_location_change_failed);
			}
		}
		
		@Override
		public void onClick(View v) {
			// The item comes from the tag set in getView; editable rows start a location change,
			// others open the client's detail screen.
			ClientManage cm = (ClientManage) v.getTag();
			if(cm.edit){
				mChangeLocationPlugin.changeLocation(cm);
			}else{
				BaseActivity activity = (BaseActivity)v.getContext();
				ClientManageUtils.launchDetailActivity(activity, WUtils.getFunId(activity), cm.getId(),cm.getName());
			}
		}
		
		/**
		 * Status 1 shows the waiting text on blue, 0 and 2 both show passed on a green-outlined
		 * white background, and 3 shows the third text on orange.
		 */
		private void setStatus(TextView tv,int status){
			if(status == 1){
				tv.setText(R.string.report_order_verify_wait);
				tv.setPadding(WUtils.dipToPixel(4), WUtils.dipToPixel(2), WUtils.dipToPixel(4), WUtils.dipToPixel(2));
				SystemUtils.setTextColorResId(tv, R.color.white);
				tv.setBackgroundResource(R.drawable.client_shape_bg_blue);
			}else{
				if(status == 2 || status == 0){
					tv.setText(R.string.approval_passed);
					tv.setPadding(WUtils.dipToPixel(4), WUtils.dipToPixel(2), WUtils.dipToPixel(4), WUtils.dipToPixel(2));
					SystemUtils.setTextColorResId(tv, R.color.green);
					tv.setBackgroundResource(R.drawable.client_shape_bg_white_in_green);
				}else if(status == 3){
					tv.setText(R.string.report_order_verify_dis);
					tv.setPadding(WUtils.dipToPixel(4), WUtils.dipToPixel(2), WUtils.dipToPixel(4), WUtils.dipToPixel(2));
					SystemUtils.setTextColorResId(tv, R.color.white);
					tv.setBackgroundResource(R.drawable.client_shape_bg_orange);
				}
			}
		}
	}
}
