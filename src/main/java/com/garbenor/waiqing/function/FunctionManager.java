package com.garbenor.waiqing.function;

import android.text.TextUtils;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.waiqing.FunFolderDB;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.function.template.TemplateSelectLaunchIntercepter;
import com.garbenor.waiqing.model.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * The functions the login grants (bought), the workbench folders and favourites, the plugins
 * registered per function id, and the IM notices that count unread items of a function.
 */
public class FunctionManager implements IMNoticePlugin{
	
	private static final String FavsUpdateCode = "favs_update";
	private static final String KEY_Favorites = "favorites";
	private static final String KEY_FavoritesTime = "favorites_time";
	private static final String KEY_FunIntroName = "fun_intro_name";
	
	private static FunctionManager sInstance = new FunctionManager();
	
	private static final MultiValueMap<String, FunIdBasePlugin> sFunIdPlugins = new MultiValueMap<String, FunIdBasePlugin>();
	
	private final MultiValueMap<String, AddFunctionUnreadIMNoticeProvider> mIMNoticeHandlers = new MultiValueMap<String, AddFunctionUnreadIMNoticeProvider>();
	
	private volatile List<LoginResult.FunFolder> mFunFolders;
	
	private final TemplateSelectLaunchIntercepter mTemplateSelectLaunchIntercepter = new TemplateSelectLaunchIntercepter();
	
	public interface FunFolderLoadListener{
		public void onFunFolderLoaded(List<LoginResult.FunItem> folders);
	}
	
	/** com.garbenor.waiqing.ui.workreport.daily.X gives com.garbenor.waiqing.ui.workreport; a class outside ui.* none (""). */
	private static String module(String cls){
		String[] p = cls.split("\\.");
		return p.length > 5 && p[3].equals("ui") ? TextUtils.join(".", Arrays.copyOf(p, 5)) : "";
	}
	
	public static FunctionManager getInstance(){
		return sInstance;
	}
	
	private FunctionManager(){
		// A launched screen gets the values that the launching screen carries on (ActivityValueTransfer).
		// A screen of a module that serves several functions (ui.workreport for 35/36/37, ui.report.order
		// for 12/103) knows its function only from the launching screen of the same module or package
		// (or of the function that starts in its package: 12's purchase records open 12's order form),
		// and a shared screen of ui.a (the plan remark of a visit plan), or one that the shared filter screen opens
		// (the approval search of every approval kind), serves the function of the screen that starts it.
		ActivityLaunchManager.getInstance().registerLaunchIntercepter2(new ActivityLaunchManager.LaunchIntercepter2() {
			@Override
			public boolean onInterceptLaunchActivity(android.content.Intent intent, android.app.Activity activity, int requestCode) {
				if(activity != null && activity.getIntent() != null) com.garbenor.waiqing.ActivityValueTransfer.copyContinueTransValue(intent, activity.getIntent());
				String from = activity == null || activity.getIntent() == null ? null : activity.getIntent().getStringExtra("fun_id");
				String cls = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
				if(TextUtils.isEmpty(intent.getStringExtra("fun_id")) && !TextUtils.isEmpty(from)
						&& !module(cls).isEmpty() && (module(cls).equals(module(activity.getClass().getName())) || cls.startsWith("com.garbenor.waiqing.ui.a.")
						|| activity instanceof com.garbenor.waiqing.activity.fun.Find2Activity)){
					try {
						FunctionInfo served = WQApplication.getFunctionInfo(from);
						if(WQApplication.getFunIdByPackage(Class.forName(cls)) == null || cls.substring(0, cls.lastIndexOf('.')).equals(activity.getClass().getPackage().getName())
								|| served != null && served.getFunctionConfiguration().getStartActivityClass() != null && cls.substring(0, cls.lastIndexOf('.')).equals(served.getFunctionConfiguration().getPackageName())){
							intent.putExtra("fun_id", from);
						}
					} catch (ClassNotFoundException e) {
					}
				}
				return false;
			}
		});
		// The template choice comes after it, so that it sees the function the launched screen serves (a visit plan's client picker: the plan's, 8 or 51).
		ActivityLaunchManager.getInstance().registerLaunchIntercepter2(mTemplateSelectLaunchIntercepter);
		// A saved workbench changes the favourites at once.
		AndroidEventManager.getInstance().addEventListener(URLUtils.SetFavs, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				if(event.isSuccess()){
					HashMap<?, ?> values = event.findParam(HashMap.class);
					Object ids = values == null ? null : values.get("ids");
					setFavorites(ids == null ? new ArrayList<String>() : split(ids.toString()), getFavTime());
					asyncLoadFavorites();
				}
			}
		});
	}
	
	// ---- configurations and plugins
	
	public static FunctionConfiguration getFunctionConfiguration(String funId){
		FunctionInfo info = WQApplication.getFunctionInfo(funId);
		return info == null ? null : info.getFunctionConfiguration();
	}
	
	public static void registerFunIdPlugin(String funId,FunIdBasePlugin plugin){
		synchronized (sFunIdPlugins) {
			sFunIdPlugins.put(funId, plugin);
		}
	}
	
	public static void unregisterFunIdPlugin(String funId,FunIdBasePlugin plugin){
		synchronized (sFunIdPlugins) {
			sFunIdPlugins.removeMapping(funId, plugin);
		}
	}
	
	/**
	 * The plugins of the function that are of the class, in the order registered.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getFunIdPlugins(String funId,Class<T> c){
		List<T> ret = new ArrayList<T>();
		synchronized (sFunIdPlugins) {
			Collection<FunIdBasePlugin> plugins = funId == null ? null : sFunIdPlugins.getCollection(funId);
			if(plugins != null){
				for(FunIdBasePlugin p : plugins){
					if(c.isInstance(p)){
						ret.add((T)p);
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * The first plugin of the function that is of the class, or null.
	 */
	public static <T> T getSingleFunIdPlugins(String funId,Class<T> c){
		for(T t : getFunIdPlugins(funId, c)){
			return t;
		}
		return null;
	}
	
	public TemplateSelectLaunchIntercepter getTemplateSelectLaunchIntercepter(){
		return mTemplateSelectLaunchIntercepter;
	}
	
	public void registerLaunchSelectTemplateActivity(Class<?> clazz){
		mTemplateSelectLaunchIntercepter.registerLaunchSelectTemplateActivity(clazz);
	}
	
	public void registerLaunchSelectTemplateActivity(Class<?> clazz,TemplateSelectLaunchIntercepter.LaunchSelectTemplateChecker checker){
		mTemplateSelectLaunchIntercepter.registerLaunchSelectTemplateActivity(clazz, checker);
	}
	
	// ---- IM notices
	
	/**
	 * IM notices of the type go to the handler.
	 */
	public void registerFunIMNoticeHandler(String noticeType,AddFunctionUnreadIMNoticeProvider handler){
		synchronized (mIMNoticeHandlers) {
			mIMNoticeHandlers.put(noticeType, handler);
		}
	}

	@Override
	public void onHandleIMNotice(IMNotice notice) {
		List<AddFunctionUnreadIMNoticeProvider> handlers = new ArrayList<AddFunctionUnreadIMNoticeProvider>();
		synchronized (mIMNoticeHandlers) {
			Collection<AddFunctionUnreadIMNoticeProvider> c = mIMNoticeHandlers.getCollection(notice.mType);
			if(c != null){
				handlers.addAll(c);
			}
		}
		for(AddFunctionUnreadIMNoticeProvider h : handlers){
			// Only notices of granted functions count.
			if(isBuy(h.getFunId())){
				h.onHandleIMNotice(notice, false);
			}
		}
	}
	
	// ---- what the login grants
	
	/**
	 * Keeps the granted functions, the workbench folders and the favourites of a fresh login.
	 */
	public synchronized void setLoginResult(LoginResult result){
		WQSharedPreferenceDefine.setStringValue(WQSharedPreferenceDefine.KEY_BuyFunIds, TextUtils.join(",", result.getFunIds()));
		WQSharedPreferenceDefine.setStringValue(KEY_FunIntroName, result.fun_intro_name);
		WQSharedPreferenceDefine.setBooleanValue(FunUtils.KEY_SeniorClientManage, result.senior_client_manage);
		XDB.getInstance().updateOrInsert(new FunFolderDB(result.fun_folder), true);
		mFunFolders = result.fun_folder;
		if(result.favorites != null){
			setFavorites(result.favorites, result.favorites_time);
		}
	}
	
	public synchronized void clearLogin(){
		mFunFolders = null;
		WQSharedPreferenceDefine.setStringValue(WQSharedPreferenceDefine.KEY_BuyFunIds, null);
		WQSharedPreferenceDefine.setStringValue(KEY_Favorites, null);
		WQSharedPreferenceDefine.setStringValue(KEY_FavoritesTime, null);
	}
	
	public List<String> getBuyFunIds(){
		return split(WQSharedPreferenceDefine.getStringValue(WQSharedPreferenceDefine.KEY_BuyFunIds, null));
	}
	
	public boolean isBuy(String funId){
		return funId != null && getBuyFunIds().contains(funId);
	}
	
	/**
	 * The workbench folders of the login, loaded off the main thread; the listener hears on the
	 * main thread.
	 */
	public void asyncLoadFunFolders(final FunFolderLoadListener listener){
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				final List<LoginResult.FunItem> folders = new ArrayList<LoginResult.FunItem>(getFunFolders());
				XApplication.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						listener.onFunFolderLoaded(folders);
					}
				});
			}
		});
	}
	
	// ---- favourites
	
	public static String getFavsUpdateCode(){
		return FavsUpdateCode;
	}
	
	private void setFavorites(List<String> favorites,String time){
		WQSharedPreferenceDefine.setStringValue(KEY_Favorites, TextUtils.join(",", favorites));
		WQSharedPreferenceDefine.setStringValue(KEY_FavoritesTime, time);
	}
	
	/**
	 * The favourites arrive as the List<String> param of the getFavsUpdateCode() event.
	 */
	public void asyncLoadFavorites(){
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				List<String> favs = split(WQSharedPreferenceDefine.getStringValue(KEY_Favorites, null));
				AndroidEventManager.getInstance().pushEvent(FavsUpdateCode, favs);
			}
		});
	}
	
	public String getFavTime(){
		return WQSharedPreferenceDefine.getStringValue(KEY_FavoritesTime, "");
	}
	
	// ---- function intro
	
	/**
	 * Offered only when the login names the intro page.
	 */
	public String getFunIntroUrl(){
		return TextUtils.isEmpty(getFunIntroName()) ? null : URLUtils.FunIntro;
	}
	
	public String getFunIntroName(){
		return WQSharedPreferenceDefine.getStringValue(KEY_FunIntroName, null);
	}
	
	private synchronized List<LoginResult.FunFolder> getFunFolders(){
		List<LoginResult.FunFolder> folders = mFunFolders;
		if(folders == null){
			FunFolderDB db = FunFolderDB.read();
			folders = db == null || db.fun_folder == null ? new ArrayList<LoginResult.FunFolder>() : db.fun_folder;
			mFunFolders = folders;
		}
		return folders;
	}
	
	private static List<String> split(String s){
		if(TextUtils.isEmpty(s)){
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(s.split(",")));
	}
	
	/**
	 * The name the login gives the function, or null.
	 */
	public String getLoginFunName(String funId){
		if(funId != null){
			for(LoginResult.FunItem folder : getFunFolders()){
				if(funId.equals(folder.fun_id)){
					return folder.name;
				}
				if(folder.childs != null){
					for(LoginResult.FunItem item : folder.childs){
						if(funId.equals(item.fun_id)){
							return item.name;
						}
					}
				}
			}
		}
		return null;
	}
}
