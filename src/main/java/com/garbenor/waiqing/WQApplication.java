package com.garbenor.waiqing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.aliyun.AliyunDownloadRunner;
import com.garbenor.waiqing.baseui.WQUIProvider;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionFilterPlugin;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.http.GetAuthRunner;
import com.garbenor.waiqing.http.GetOppAuthRunner;
import com.garbenor.waiqing.http.GetServerRunner;
import com.garbenor.waiqing.http.GetUserDetailRunner;
import com.garbenor.waiqing.http.GetWebViewUrlRunner;
import com.garbenor.waiqing.http.LoginResultHandlePlugin;
import com.garbenor.waiqing.http.LoginRunner;
import com.garbenor.waiqing.http.PostFileRunner;
import com.garbenor.waiqing.http.WQHttpPlugin;
import com.garbenor.waiqing.locate.LocateInfo;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.PinyinProxyImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.collections4.map.MultiValueMap;
import org.json.JSONObject;

/**
 * The application: the function registry of the workbench, the unread counts per function, the
 * company's server info and the login state.
 */
public class WQApplication extends XApplication{
	
	// Aliyun OSS, where photos are uploaded to. Set at start from the system properties
	// waiqing.oss.bucket, waiqing.oss.accessid, waiqing.oss.accesskey, waiqing.oss.host and
	// waiqing.oss.imageservice (the host falls back on oss.host, the storage stand-in's setting).
	public static String OSS_BUCKET_NAME = System.getProperty("waiqing.oss.bucket", "");
	public static String OSS_ACCESSID = System.getProperty("waiqing.oss.accessid", "");
	public static String OSS_ACCESSKEY = System.getProperty("waiqing.oss.accesskey", "");
	public static String OSS_HOST = System.getProperty("waiqing.oss.host", System.getProperty("oss.host", ""));
	public static String OSS_IMAGE_SERVICE = System.getProperty("waiqing.oss.imageservice", "");
	
	/**
	 * Each module's entry class. Loading one runs its static block, which registers the module's
	 * workbench functions; a module left out of the build is skipped.
	 */
	private static final String[] FunctionModules = {
		"com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin",
		"com.garbenor.waiqing.ui.daka.DakaFunctionConfiguration",
		"com.garbenor.waiqing.ui.approval.askleave.AskLeaveFunctionConfiguration",
		"com.garbenor.waiqing.ui.approval.rest.RestFunctionConfiguration",
		"com.garbenor.waiqing.ui.approval.abnormal.AbnormalFunctionConfiguration",
		"com.garbenor.waiqing.ui.task.TaskFunctionConfiguration",
		"com.garbenor.waiqing.ui.workreport.WorkReportManager",
		// managers whose static block registers them (IM notices, phone abnormal states ...)
		"com.garbenor.waiqing.im.NoticeBulletinManager",
		"com.garbenor.waiqing.dynamic.NoticeDynamicManager",
		"com.garbenor.waiqing.locate.LocateManager",
		"com.garbenor.waiqing.locate.UnusualManager",
	};
	
	/**
	 * The managers of the main shell (the workbench and the other tabs, login result handlers ...):
	 * each is made through its getInstance(), else its no-argument constructor, and registered with
	 * addManager; one left out of the build is skipped.
	 */
	private static final String[] Managers = {
		"com.garbenor.waiqing.activity.main.FunctionTabPlugin",
		"com.garbenor.waiqing.im.IMManager",
		"com.garbenor.waiqing.ui.managereport.ManageReportManager",
		"com.garbenor.waiqing.ui.analyze.BusinessAnalysisManager",
		"com.garbenor.waiqing.ui.locus.LocusManager",
		"com.garbenor.waiqing.ui.experience.ExperienceManager",
		"com.garbenor.waiqing.ui.a.draft.DraftManager",
		"com.garbenor.waiqing.ui.offline.OfflineManager",
		"com.garbenor.waiqing.im.SyncRecentChatManager",
		"com.garbenor.waiqing.function.template.TemplateManager",
		"com.garbenor.core.update.UpdateManager",
	};
	
	private static final LinkedHashMap<String, FunctionInfo> sFunctionInfos = new LinkedHashMap<String, FunctionInfo>();
	
	private static final HashMap<String, Integer> sFunctionUnread = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> sFunctionSubUnread = new HashMap<String, Integer>();
	private static final MultiValueMap<String, FunctionSubUnreadObserver> sSubUnreadObservers = new MultiValueMap<String, FunctionSubUnreadObserver>();
	
	private static final List<WifiChangeReceiver.INetworkChangeListener> sWifiListeners = new ArrayList<WifiChangeReceiver.INetworkChangeListener>();
	
	/** Hands the server's list of mock-location apps to MockLocationCheckManager when a user starts. */
	private static final LocateAppBlackListManager sLocateAppBlackList = new LocateAppBlackListManager();
	
	private static ServerInfo sServerInfo;
	private static volatile boolean sLoginRunning;
	private static Boolean sIsLeader;
	
	/**
	 * Told when a function's sub unread count grows or is cleared.
	 */
	public interface FunctionSubUnreadObserver{
		public void onSubUnreadAdded(String noticeId);
		
		public void onSubUnreadCleared(String noticeId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		initServer();
		
		// The app's screen provider (it registers itself when made) and the IM kernel come first.
		WQUIProvider.getInstance();
		IMKernel.getInstance();
		addManager(WQHttpPlugin.getInstance());
		addManager(FunctionManager.getInstance());
		addManager(new PinyinProxyImpl());
		addManager(sLocateAppBlackList);
		// User cards (names, avatars) load through the user detail request.
		VCardProvider.getInstance().setLoadEventCode(WQEventCode.HTTP_GetUserDetail);
		
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner("/special/getapi", new GetServerRunner());
		em.registerEventRunner(WQEventCode.HTTP_Login, new LoginRunner());
		em.registerEventRunner(WQEventCode.HTTP_GetAuth, new GetAuthRunner());
		em.registerEventRunner(WQEventCode.HTTP_GetAllAuth, new GetAuthRunner());
		em.registerEventRunner(WQEventCode.HTTP_GetOpauth, new GetOppAuthRunner());
		em.registerEventRunner(WQEventCode.HTTP_GetUserDetail, new GetUserDetailRunner());
		em.registerEventRunner(WQEventCode.Http_GetWebViewUrl, new GetWebViewUrlRunner());
		em.registerEventRunner(WQEventCode.HTTP_GetLocateInfo, new GetLocateInfoRunner());
		em.registerEventRunner(EventCode.HTTP_PostFile, new PostFileRunner());
		em.registerEventRunner(EventCode.HTTP_Download, new AliyunDownloadRunner());
		
		for(String name : Managers){
			loadManager(name);
		}
		// Debug builds only: the debug switches of the new-message settings and the traffic screens.
		if(SystemUtils.isDebug()){
			loadManager("com.garbenor.waiqing.test.TestManager");
		}
		for(String name : FunctionModules){
			try{
				Class.forName(name);
			}catch(Throwable e){
				FileLogger.getInstance("module").log("module not loaded:" + name + " " + e);
			}
		}
		
		// A kept login loads the functions it granted, and signs in again once restored.
		loadBuyFunctions(FunctionManager.getInstance().getBuyFunIds());
		addManager(sReloginAtStart);
	}
	
	/**
	 * A kept login, restored at start (IMKernel.canLogin), signs in again in the background: LoginRunner's
	 * auto branch, which uses the cached answer unless 3 hours have passed.
	 */
	private static final com.garbenor.core.module.UserInitialListener sReloginAtStart = new com.garbenor.core.module.UserInitialListener() {
		@Override
		public void onUserInitial(String userId, boolean restored) {
			String[] kept = new String[2];
			if(restored && IMKernel.canLogin(kept)){
				AndroidEventManager.getInstance().pushEvent(WQEventCode.HTTP_Login,
						WQSharedPreferenceDefine.getStringValue("httpuser", null), kept[1], true);
			}
		}
	};
	
	/**
	 * The prefix server of this machine comes first when the system property waiqing.server or
	 * the asset file "server.txt" names one; the list of URLUtils stays as it is.
	 */
	private void initServer(){
		String server = System.getProperty("waiqing.server");
		if(TextUtils.isEmpty(server)){
			try{
				BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("server.txt")));
				server = reader.readLine();
				reader.close();
			}catch(Exception e){
			}
		}
		if(!TextUtils.isEmpty(server)){
			server = server.trim();
			URLUtils.addServer(server, "本机服务器", new NormalServerHandler(), 0);
		}
		URLUtils.initServer();
	}
	
	private static void loadManager(String className){
		try{
			Class<?> c = Class.forName(className);
			for(Object made : getManagers(c)){
				if(made.getClass() == c){
					// one per process: a host that makes the application again keeps the one it has
					return;
				}
			}
			Object manager;
			try{
				manager = c.getMethod("getInstance").invoke(null);
			}catch(NoSuchMethodException e){
				manager = c.newInstance();
			}
			addManager(manager);
		}catch(Throwable e){
			FileLogger.getInstance("module").log("manager not loaded:" + className + " " + e);
		}
	}
	
	// ---- functions
	
	public static FunctionInfo registerFunctionInfo(int nameId,int iconId,int folderIconId,FunctionConfiguration configuration){
		FunctionInfo info = new FunctionInfo(nameId, iconId, folderIconId, configuration);
		synchronized (sFunctionInfos) {
			sFunctionInfos.put(configuration.getFunId(), info);
		}
		return info;
	}
	
	public static FunctionInfo registerFunctionInfo(String funId,int nameId,int iconId,int folderIconId,Class<?> startActivity){
		return registerFunctionInfo(nameId, iconId, folderIconId, new FunctionConfiguration(funId, startActivity));
	}
	
	public static FunctionInfo getFunctionInfo(String funId){
		if(funId == null){
			return null;
		}
		synchronized (sFunctionInfos) {
			return sFunctionInfos.get(funId);
		}
	}
	
	public static Collection<FunctionInfo> getFunctionInfos(){
		synchronized (sFunctionInfos) {
			return new ArrayList<FunctionInfo>(sFunctionInfos.values());
		}
	}
	
	/**
	 * True when the app can't offer the function: no module registered it, or a
	 * FunctionFilterPlugin of the function hides it.
	 */
	public static boolean filterFunction(String funId){
		if(getFunctionInfo(funId) == null){
			return true;
		}
		for(FunctionFilterPlugin p : FunctionManager.getFunIdPlugins(funId, FunctionFilterPlugin.class)){
			if(p.isFilterFunction(funId)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The function whose screens live in the class's package; the first registered wins.
	 */
	public static String getFunIdByPackage(Class<?> c){
		if(c == null || c.getPackage() == null){
			return null;
		}
		String pkg = c.getPackage().getName();
		for(FunctionInfo info : getFunctionInfos()){
			FunctionConfiguration fc = info.getFunctionConfiguration();
			// A configuration without a start screen has no package to match.
			if(fc.getStartActivityClass() != null && pkg.equals(fc.getPackageName())){
				return info.getId();
			}
		}
		return null;
	}
	
	/**
	 * Loads the configurations of the granted functions and unloads the others.
	 */
	static void loadBuyFunctions(Collection<String> buyFunIds){
		for(FunctionInfo info : getFunctionInfos()){
			if(buyFunIds.contains(info.getId())){
				info.getFunctionConfiguration().load();
			}else{
				info.getFunctionConfiguration().unLoad();
			}
		}
	}
	
	// ---- login
	
	public static Class<?> getLoginClass(){
		return LoginActivity.class;
	}
	
	/**
	 * Opens the login screen in a new task, closing every screen of the old one.
	 */
	public static void launchLoginNewTask(){
		Context context = getApplication();
		Intent intent = new Intent(context, getLoginClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
	
	public static boolean isLoginRunning(){
		return sLoginRunning;
	}
	
	public static void setLoginRunning(boolean running){
		sLoginRunning = running;
	}
	
	/**
	 * Keeps what the login grants: the leader flag, the bought functions (loaded here), the
	 * workbench folders and the privacy page; then tells every LoginResultHandlePlugin.
	 */
	public static void parseLoginResult(LoginResult result,boolean isAuto){
		setLeader(result.subordinate > 0);
		WQSharedPreferenceDefine.setStringValue(WQSharedPreferenceDefine.KEY_PrivateUrl, result.private_url);
		WQSharedPreferenceDefine.setStringValue(WQSharedPreferenceDefine.KEY_HomeName, result.home_name);
		WQSharedPreferenceDefine.setBooleanValue(WQSharedPreferenceDefine.KEY_OpenWd, result.open_wd);
		FunctionManager.getInstance().setLoginResult(result);
		loadBuyFunctions(result.getFunIds());
		for(LoginResultHandlePlugin p : getManagers(LoginResultHandlePlugin.class)){
			p.onHandleLoginResult(result, isAuto);
		}
	}
	
	/**
	 * Ends the login: the cached login goes (the server info stays for the next sign-in), the functions unload, and the
	 * framework's logout tells every UserReleaseListener.
	 */
	public static void logout(){
		LoginRunner.deleteCache();
		WQUserSharedPreferenceDefine.setLongValue("login_time", 0);
		FunctionManager.getInstance().clearLogin();
		loadBuyFunctions(new ArrayList<String>());
		synchronized (sFunctionUnread) {
			sFunctionUnread.clear();
			sFunctionSubUnread.clear();
		}
		sIsLeader = null;
		WQSharedPreferenceDefine.setBooleanValue(WQSharedPreferenceDefine.KEY_IsLeader, false);
		XApplication.logout();
	}
	
	public static boolean isLeader(){
		if(sIsLeader == null){
			sIsLeader = WQSharedPreferenceDefine.getBooleanValue(WQSharedPreferenceDefine.KEY_IsLeader, false);
		}
		return sIsLeader;
	}
	
	public static void setLeader(boolean leader){
		sIsLeader = leader;
		WQSharedPreferenceDefine.setBooleanValue(WQSharedPreferenceDefine.KEY_IsLeader, leader);
	}
	
	public static String getPrivateUrl(){
		return WQSharedPreferenceDefine.getStringValue(WQSharedPreferenceDefine.KEY_PrivateUrl, null);
	}
	
	// ---- server info
	
	public static void setServerInfo(ServerInfo info){
		synchronized (WQApplication.class) {
			sServerInfo = info;
		}
	}
	
	public static ServerInfo requestGetServerInfo(){
		return requestGetServerInfo(true);
	}
	
	/**
	 * The company's server: the cached one, else the saved one, else looked up by the stored
	 * company name through /special/getapi (blocking) and saved. validate asks for a lookup
	 * that gives a usable url; null when none is found.
	 */
	public static ServerInfo requestGetServerInfo(boolean validate){
		synchronized (WQApplication.class) {
			if(sServerInfo != null){
				return sServerInfo;
			}
			ServerInfo info = ServerInfo.read();
			if(info == null || (validate && TextUtils.isEmpty(info.url))){
				String comName = WQSharedPreferenceDefine.getStringValue(WQSharedPreferenceDefine.KEY_CompanyName, null);
				if(TextUtils.isEmpty(comName)){
					return null;
				}
				Event event = AndroidEventManager.getInstance().runEvent("/special/getapi", comName);
				info = event.isSuccess() ? event.findReturnParam(ServerInfo.class) : null;
				if(info == null || TextUtils.isEmpty(info.url)){
					return null;
				}
				ServerInfo.save(info);
			}
			sServerInfo = info;
			return info;
		}
	}
	
	// ---- unread counts
	
	private static int get(HashMap<String, Integer> map,String key){
		Integer i = map.get(key);
		return i == null ? 0 : i;
	}
	
	private static void notifyUnreadChanged(String funId){
		AndroidEventManager.getInstance().pushEvent(WQEventCode.Notify_Function_Unread_Changed, funId);
	}
	
	public static void addFunctionUnread(String funId){
		synchronized (sFunctionUnread) {
			sFunctionUnread.put(funId, get(sFunctionUnread, funId) + 1);
		}
		notifyUnreadChanged(funId);
	}
	
	public static void reduceFunctionUnread(String funId){
		synchronized (sFunctionUnread) {
			int c = get(sFunctionUnread, funId);
			if(c > 0){
				sFunctionUnread.put(funId, c - 1);
			}
		}
		notifyUnreadChanged(funId);
	}
	
	public static void clearFunctionUnread(String funId){
		synchronized (sFunctionUnread) {
			sFunctionUnread.remove(funId);
		}
		notifyUnreadChanged(funId);
	}
	
	public static void addFunctionSubUnread(String funId){
		addFunctionSubUnread(funId, funId, true);
	}
	
	/**
	 * notify false counts the item without telling the observers (no notification is posted).
	 */
	public static void addFunctionSubUnread(String funId,String noticeId,boolean notify){
		synchronized (sFunctionUnread) {
			sFunctionSubUnread.put(funId, get(sFunctionSubUnread, funId) + 1);
		}
		if(notify){
			for(FunctionSubUnreadObserver o : getSubUnreadObservers(funId)){
				o.onSubUnreadAdded(noticeId);
			}
		}
		notifyUnreadChanged(funId);
	}
	
	public static void clearFunctionSubUnread(String funId){
		boolean had;
		synchronized (sFunctionUnread) {
			had = sFunctionSubUnread.remove(funId) != null;
		}
		if(had){
			for(FunctionSubUnreadObserver o : getSubUnreadObservers(funId)){
				o.onSubUnreadCleared(funId);
			}
		}
		notifyUnreadChanged(funId);
	}
	
	public static int getFunctionSubUnread(String funId){
		synchronized (sFunctionUnread) {
			return get(sFunctionSubUnread, funId);
		}
	}
	
	/**
	 * For the function's badge, counting its sub ids ("12_1" ...) too: the unread count when
	 * there is one, else -1 (a dot) when only sub unread items are waiting, else 0.
	 */
	public static int getFunctionUnreadAll(String funId){
		int unread = 0;
		int sub = 0;
		String prefix = funId + "_";
		synchronized (sFunctionUnread) {
			for(String key : sFunctionUnread.keySet()){
				if(key.equals(funId) || key.startsWith(prefix)){
					unread += get(sFunctionUnread, key);
				}
			}
			for(String key : sFunctionSubUnread.keySet()){
				if(key.equals(funId) || key.startsWith(prefix)){
					sub += get(sFunctionSubUnread, key);
				}
			}
		}
		if(unread > 0){
			return unread;
		}
		return sub > 0 ? -1 : 0;
	}
	
	public static void registerFunctionSubUnreadObserver(String funId,FunctionSubUnreadObserver observer){
		synchronized (sSubUnreadObservers) {
			sSubUnreadObservers.put(funId, observer);
		}
	}
	
	private static List<FunctionSubUnreadObserver> getSubUnreadObservers(String funId){
		synchronized (sSubUnreadObservers) {
			Collection<FunctionSubUnreadObserver> c = sSubUnreadObservers.getCollection(funId);
			return c == null ? new ArrayList<FunctionSubUnreadObserver>() : new ArrayList<FunctionSubUnreadObserver>(c);
		}
	}
	
	// ---- wifi
	
	public static void addWifiListener(WifiChangeReceiver.INetworkChangeListener listener){
		synchronized (sWifiListeners) {
			if(!sWifiListeners.contains(listener)){
				sWifiListeners.add(listener);
			}
		}
	}
	
	public static void removeWifiListener(WifiChangeReceiver.INetworkChangeListener listener){
		synchronized (sWifiListeners) {
			sWifiListeners.remove(listener);
		}
	}
	
	static void notifyWifiChange(final boolean enable){
		final List<WifiChangeReceiver.INetworkChangeListener> listeners;
		synchronized (sWifiListeners) {
			listeners = new ArrayList<WifiChangeReceiver.INetworkChangeListener>(sWifiListeners);
		}
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				for(WifiChangeReceiver.INetworkChangeListener l : listeners){
					l.onWifiChange(enable);
				}
			}
		});
	}
	
	// ---- pictures
	
	/**
	 * A picture of the OSS image service, resized by the service to width x height; other
	 * urls are returned as they are.
	 */
	public static String getThumbUrl(String url,int width,int height){
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(OSS_IMAGE_SERVICE) || !url.contains(OSS_IMAGE_SERVICE)){
			return url;
		}
		int index = url.lastIndexOf("@");
		String base = index >= 0 ? url.substring(0, index) : url;
		return base + "@0e_" + width + "w_" + height + "h_0c_0i_0o_90Q_1x.jpg";
	}
	
	public static void setThumbBitmap(ImageView iv,String url,int defaultResId){
		int size = iv.getLayoutParams() != null && iv.getLayoutParams().width > 0 ? iv.getLayoutParams().width : 120;
		setBitmap(iv, getThumbUrl(url, size, size), defaultResId);
	}
	
	/**
	 * /index/location: whether the user is located, and how often.
	 */
	private static class GetLocateInfoRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject json = doPost(event, URLUtils.GetLocateInfo, null);
			event.addReturnParam(JsonParseUtils.buildObject(LocateInfo.class, json));
			event.setSuccess(true);
		}
	}
}
