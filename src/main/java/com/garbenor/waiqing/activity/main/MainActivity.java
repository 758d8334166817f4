/*
 * Hosts the main tab screen: it builds tabs from an optional built-in "more" tab plus every
 * MainActivityTabPlugin found through XApplication, orders them, and then notifies load-finish
 * plugins. It subscribes to AndroidEventManager once per event code and passes each finished event
 * on to the listeners added through addAddManageEventCode; the login-launched event closes the
 * screen instead. Tabs can be marked by class so that the tab bar hides when they are selected,
 * and onTabChanged applies these marks on every switch. ReloadTabHandler lets other code reload
 * tabs or change icons while the activity lives, and onDestroy detaches all of them. The activity
 * also receives package install/remove broadcasts and, on a new intent, jumps to a function by id.
 */
package com.garbenor.waiqing.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager.OnEventListener;
import com.garbenor.core.FileLogger;
import com.garbenor.core.PluginHelper;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.map.XMap;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Guidance;
import com.garbenor.waiqing.InstallAppBroadcastReceiver;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.BaseTabActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.settings.MoreTabLoadPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.map.MultiValueMap;
import org.json.JSONObject;

public class MainActivity extends BaseTabActivity implements OnEventListener,OnClickListener{

	// 为true时不加载默认的“更多”Tab及MoreTabLoadPlugin
	public static boolean UseCustomMoreActivity = false;
	//是否使用侧滑栏,默认为false
	public static boolean UseSlidingMenu = false;
	/**
	 * When true, onCreate registers GetGuidanceRunner and immediately pushes the /index/guidance
	 * request.
	 */
	public static boolean UseGuidance = true;
	
	/**
	 * Intent extra holding a function id; onNewIntent reads it to open that function.
	 */
	public static final String Extra_JumpFunId = "jump_fun_id";
	
    /**
     * Plugins added through registerPlugin; cleared on every reloadTab and in onDestroy.
     */
    private PluginHelper<ActivityBasePlugin> mPluginHelper = new PluginHelper<ActivityBasePlugin>();
    /**
     * Event code string to listeners; a key being present means this activity is already
     * registered with AndroidEventManager for that code.
     */
    private MultiValueMap<String, OnEventListener> mMapEventCodes = new MultiValueMap<String, OnEventListener>();
    
    /**
     * Tab info keyed by activity class name; onTabChanged and onClick look tabs up here.
     */
    private HashMap<String, MainTabInfo> mMapMainTabInfo = new HashMap<String, MainTabInfo>();
    
    /**
     * Class names of tabs that hide the tab bar while they are selected; filled by hideTabView and
     * emptied per class by showTabView.
     */
    private HashMap<String,Class<?>> mNeedHideTabIds = new HashMap<String, Class<?>>();
    
    /**
     * Handlers handed out by createReloadTabHandler, kept so that onDestroy can cut their link to
     * this activity.
     */
    private List<ReloadTabHandler> mReloadTabHandlers;
    
    private InstallAppBroadcastReceiver mInstallAppBroadcastReceiver;
    
    /**
     * tab加载完成后回调
     */
    public static interface MainTabLoadFinishPlugin extends ActivityBasePlugin{
    	/**
    	 * Called at the end of reloadTab, after every tab is added; only plugins registered on
    	 * this activity's plugin helper receive it.
    	 */
    	public void onMainTabLoadFinish(MainActivity activity);
    }
    
    /**
     * Handle for code outside the activity; after onDestroy nulls mActivity, all its calls do
     * nothing.
     */
    public static class ReloadTabHandler{
    	MainActivity mActivity;
    	
    	/**
    	 * Private, so handlers come only from createReloadTabHandler and are always tracked for
    	 * cleanup.
    	 */
    	private ReloadTabHandler(MainActivity activity){
    		mActivity = activity;
    	}
    	
    	public void requestReloadTab(){
    		if(mActivity != null){
    			mActivity.reloadTab();
    		}
    	}
    	
    	public void changeIcon(Class<?> clazz,int resId){
    		if(mActivity != null){
    			mActivity.changeIcon(clazz, resId);
    		}
    	}
    	
    	public void changeTextAndIcon(Class<?> clazz,String text,int resId){
    		if(mActivity != null){
    			mActivity.changeTextAndIcon(clazz, text, resId);
    		}
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(UseSlidingMenu)createSlidingActivityHelper(savedInstanceState);
		super.onCreate(savedInstanceState);
		FileLogger.getInstance("locate").log(String.format("versionCode:%s", SystemUtils.getVersionCode(this)));
		FileLogger.getInstance("pkginfo").log(String.format("AllPkg:%s", WUtils.getAllInstallPkgName(this)));
		reloadTab();
		registerInstallAppBroadcastReceiver();
		if(UseGuidance){
			AndroidEventManager.getInstance().registerEventRunner("/index/guidance", new GetGuidanceRunner());
			AndroidEventManager.getInstance().pushEvent("/index/guidance", new Object[]{});
		}
		// On API 30 and above, offline map data goes under the app-specific external "amap"
		// directory; requireNonNull throws if that storage is unavailable.
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.R){
			XMap.setOfflineDataPath(Objects.requireNonNull(getExternalFilesDir("amap")).getPath());
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_MOVE){
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from AndroidEventManager so a destroyed activity receives no
		// further event callbacks.
		clearEventListeners();
		mPluginHelper.clear();
		
		// Pairs with the registration in onCreate.
		unregisterInstallAppBroadcastReceiver();
		
		if(mReloadTabHandlers != null){
			for(ReloadTabHandler h : mReloadTabHandlers){
				h.mActivity = null;
			}
			mReloadTabHandlers = null;
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume: if login is no longer possible, the login screen opens in a new
		// task and this screen closes.
		if(!IMKernel.canLogin()){
			WQApplication.launchLoginNewTask();
			finish();
		}
	}
	
	/**
	 * Unregisters this activity for every tracked code, then forgets all forwarded listeners.
	 */
	public void clearEventListeners(){
		for(String code : mMapEventCodes.keySet()){
			AndroidEventManager.getInstance().removeEventListener(code, this);
		}
		mMapEventCodes.clear();
	}
	
	public static void launch(Context context){
		Intent intent = new Intent(context,MainActivity.class);
		// NEW_TASK lets a non-activity context start it; CLEAR_TOP removes activities stacked
		// above an existing instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * 重新加载tab
	 */
	protected void reloadTab(){
		// Resets tabs, plugins and listeners first so that a repeated reload does not duplicate
		// any of them.
		clearTab();
		mPluginHelper.clear();
		clearEventListeners();
		
		// Registered again after the clear so that launching the login screen always finishes this
		// activity.
		addAddManageEventCode(EventCode.LoginActivityLaunched , MainActivity.this);
		List<MainTabInfo> listTab = new ArrayList<MainTabInfo>(); 
		if(!UseCustomMoreActivity){
			registerPlugin(new MoreTabLoadPlugin());
			listTab.add(new MainTabInfo(MoreActivity.class, getString(R.string.wode),
						R.drawable.selector_tab_more,40));
		}
		
		// A plugin may return null, or a tab without an activity class, to contribute nothing.
		for(MainActivityTabPlugin p : XApplication.getManagers(MainActivityTabPlugin.class)){
			MainTabInfo tabInfo = p.onLoadTab(this);
			
			//跳过没有指定Activity的tab
			if(tabInfo != null && tabInfo.mActivityClass != null){
				listTab.add(tabInfo);
			}
		}
		
		// If any sort plugin exists, only the first one yielded reorders the list; otherwise
		// MainTabInfo's natural ordering applies.
		Collection<MainActivitySortPlugin> sortPlugins = XApplication.getManagers(MainActivitySortPlugin.class);
		if (sortPlugins.size() > 0){
			for (MainActivitySortPlugin sortPlugin : sortPlugins) {
				sortPlugin.onSortMainTab(listTab);
				break;
			}
		}else{
			Collections.sort(listTab);
		}
		for(MainTabInfo tabInfo : listTab){
			mMapMainTabInfo.put(tabInfo.mActivityClass.getName(), tabInfo);
			// Single-activity tabs get placeholder Activity.class content; the newest indicator
			// (the last child) is tagged with the real class, and onClick starts that class as a
			// separate activity.
			if(tabInfo.mUseSingleActivity){
				addTab(Activity.class, tabInfo.mTabName, tabInfo.mTabIcon);
				View indicatorView = getTabWidget().getChildAt(getTabWidget().getChildCount() - 1);
				indicatorView.setTag(tabInfo.mActivityClass);
				indicatorView.setOnClickListener(this);
			}else{
				addTab(tabInfo.mActivityClass, tabInfo.mTabName, tabInfo.mTabIcon);
			}
		}
		
		// Runs last so that load-finish plugins see every tab already added.
		for(MainTabLoadFinishPlugin p : mPluginHelper.getManagers(MainTabLoadFinishPlugin.class)){
			p.onMainTabLoadFinish(this);
		}
	}
	
	@Override
	public void finishFromChild(Activity child) {
		// A child implementing the intercepter can return true to stop the default finishFromChild
		// handling.
		if(child instanceof MainActivityFinishFromChildIntercepter){
			if(((MainActivityFinishFromChildIntercepter)child).onInterceptFinishFromChild(this)){
				return;
			}
		}
		super.finishFromChild(child);
	}
	
	public void addAddManageEventCode(int eventCode,OnEventListener listener){
		addAddManageEventCode(String.valueOf(eventCode), listener);
	}
	
	/**
	 * The manager subscription happens only on the first listener for a code; for example, two
	 * listeners on code "X" produce one subscription and two stored entries, and adding the same
	 * listener twice is ignored.
	 */
	public void addAddManageEventCode(String eventCode,OnEventListener listener){
		if(!mMapEventCodes.containsKey(eventCode)){
			AndroidEventManager.getInstance().addEventListener(eventCode, this);
		}
		Collection<OnEventListener> listeners = mMapEventCodes.getCollection(eventCode); 
		if(listeners != null){
			if(listeners.contains(listener)){
				return;
			}
		}
		mMapEventCodes.put(eventCode, listener);
	}
	
	/**
	 * ActivityPlugin instances are rejected with IllegalArgumentException; other
	 * ActivityBasePlugin kinds are added to the helper.
	 */
	public void registerPlugin(ActivityBasePlugin plugin){
		if (plugin instanceof ActivityPlugin) {
			throw new IllegalArgumentException("unsupport ActivityPlugin");
		}
		mPluginHelper.addManager(plugin);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// If the bar is visible and the new tab is marked, hide it; if the bar is hidden, show it
		// again only for an unmarked tab found in mMapMainTabInfo.
		if(isTabViewVisible()){//当前tab没有隐藏
			Class<?> clazz = mNeedHideTabIds.get(tabId);
			if(clazz != null){//当前tab需要隐藏
				super.hideTabView(clazz);
			}
		}else{
			if(!mNeedHideTabIds.containsKey(tabId)){
				MainTabInfo mainTabInfo = mMapMainTabInfo.get(tabId);
				if(mainTabInfo != null){
					//需要显示当前tab
					super.showTabView(mainTabInfo.mActivityClass);
				}
			}
		}
	}
	
	@Override
	public void showTabView(Class<?> clazz) {
		super.showTabView(clazz);
		// Showing a tab clears its hide mark, so later switches to it keep the bar.
		mNeedHideTabIds.remove(clazz.getName());
	}
	
	@Override
	public void hideTabView(Class<?> clazz) {
		// Hides immediately only when the class is the current tab tag; either way it records the
		// mark so that onTabChanged hides the bar whenever this tab is selected.
		String tabString = getCurrentTabTag();
		if(clazz.getName().equals(tabString)){
			super.hideTabView(clazz);
		}
		mNeedHideTabIds.put(clazz.getName(), clazz);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){
			// The first plugin registered for this function id that returns true handles the
			// intent; if none does, the function's activity is launched directly.
			String funId = intent.getStringExtra(Extra_JumpFunId);
			if(!TextUtils.isEmpty(funId)){
				boolean handle = false;
				for(MainActivityNewIntentPlugin p : FunctionManager.getFunIdPlugins(funId, MainActivityNewIntentPlugin.class)){
					if(p.onHandleMainActivityNewIntent(this, intent)){
						handle = true;
						break;
					}
				}
				if(!handle){
					FunUtils.launchFunctionActivity(MainActivity.this, funId);
				}
			}
			String action = intent.getAction();
			// Any action beginning with "collapse_status_bar" collapses the system status bar.
			if(!TextUtils.isEmpty(action) && action.startsWith("collapse_status_bar")){
				WUtils.collapseStatusBar();
			}
		}
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		System.out.println("mainActivityLowMemory");
		// Frees memory by destroying every tab activity except the one currently shown.
		Class<?> clazz = getCurrentActivityClass();
		for(Class<?> c : mTabClasses){
			if(clazz != c){
				destroyTab(c);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only indicators tagged in reloadTab for single-activity tabs carry a Class tag.
		if(tag != null && tag instanceof Class<?>){
			Class<?> clazz = (Class<?>)tag;
			MainTabInfo mainTabInfo = mMapMainTabInfo.get(clazz.getName());
			if(mainTabInfo != null && mainTabInfo.mUseSingleActivity){
				startActivity(createIntent(clazz));
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The login-launched event closes the screen; any other event goes to each listener stored
		// for its code except this activity itself, which would otherwise call back into this
		// method.
		if(event.getEventCode() == EventCode.LoginActivityLaunched){
			finish();
		}else{
			Collection<OnEventListener> listeners = mMapEventCodes.getCollection(event.getStringCode());
			if(listeners != null){
				for(OnEventListener l : listeners){
					if(l != this){
						l.onEventRunEnd(event);
					}
				}
			}
		}
	}
	
	/**
	 * Each handler is recorded so that onDestroy can detach it.
	 */
	public ReloadTabHandler createReloadTabHandler(){
		ReloadTabHandler h = new ReloadTabHandler(MainActivity.this);
		if(mReloadTabHandlers == null){
			mReloadTabHandlers = new ArrayList<MainActivity.ReloadTabHandler>();
		}
		mReloadTabHandlers.add(h);
		return h;
	}
	
	private void registerInstallAppBroadcastReceiver(){
		// Keeps one receiver instance across calls.
		if (mInstallAppBroadcastReceiver == null) {
			mInstallAppBroadcastReceiver = new InstallAppBroadcastReceiver();
		}
		
		IntentFilter filter =new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so the filter needs this scheme to match
		// them.
		filter.addDataScheme("package");
		
		registerReceiver(mInstallAppBroadcastReceiver, filter);
	}
	
	private void unregisterInstallAppBroadcastReceiver(){
		unregisterReceiver(mInstallAppBroadcastReceiver);
	}
	
	private static class GetGuidanceRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject joResult = doPost(event, "/index/guidance", null);
			Guidance guidance = new Guidance(joResult);
			XDB.getInstance().updateOrInsert(guidance, true);
			event.addReturnParam(guidance);
			event.setSuccess(true);
		}
	}
}
