/*
 * Builds a tabbed tutorial screen whose tabs depend on two server requests made one after the
 * other. onCreate registers a runner for each request and pushes the packages request. That runner
 * posts to the server, keeps only the package names from the reply's "list" that are installed on
 * the device, and returns them at index 1. onEventRunEnd then pushes the config request with the
 * device model, Android release, a ROM string and those packages, and that runner parses the
 * phone-settings and software arrays. When the config result arrives, addTabs chooses list or
 * web-view tabs, the pager opens at the requested page, and the progress dialog closes on either
 * outcome.
 */
package com.garbenor.waiqing.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing_core.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialTabActivity extends TitleTabViewPagerActivityGroup{

	/**
	 * Intent extra holding the zero-based tab index to open once the tabs exist; it is only
	 * applied after the config result arrives.
	 */
	public static final String EXTRA_INIT_PAGE = "init_page";
	
	/**
	 * Installed package names that the server listed; filled from the first request's result and
	 * sent back in the second as safety_package.
	 */
	private List<String> mSafetyPackages = new ArrayList<>();
	private List<SafetyDetail> mSafetySettingsList = new ArrayList<>();
	private List<SafetySoftware> mSafetySoftwareList = new ArrayList<>();
	
	/**
	 * True only when at least one listed package is installed on the device; this gates the
	 * software tab.
	 */
	private boolean mShowSoftwareTab = false;
	/**
	 * False when there is exactly one settings entry, which is then shown as a single web-view
	 * page instead of a list.
	 */
	private boolean mShowSettingsList = false;
	private int mInitPage = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the initial page before base setup so the field is ready when tabs are added
		// later.
		receiveIntent();
		super.onCreate(savedInstanceState);
		
		// Runners are registered before any push so each event has code to run; the listeners
		// route both results back to onEventRunEnd.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.GetSafetyPackages, new GetSafetyPackagesRunner());
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.GetSafetyConfig, new GetSafetyConfigRunner());
		AndroidEventManager.getInstance().addEventListener(URLUtils.GetSafetyPackages, this);
		AndroidEventManager.getInstance().addEventListener(URLUtils.GetSafetyConfig, this);
		// Only the packages request starts here; the config request is pushed from onEventRunEnd
		// after that request succeeds, so the config request never runs first.
		AndroidEventManager.getInstance().pushEvent(URLUtils.GetSafetyPackages);
		showXProgressDialog();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Listeners are removed on stop, so a result that finishes after the screen stops is not
		// handled here, while the runners stay registered.
		AndroidEventManager.getInstance().removeEventListener(URLUtils.GetSafetyPackages, this);
		AndroidEventManager.getInstance().removeEventListener(URLUtils.GetSafetyConfig, this);
	}
	
	public static Intent createIntent(Activity activity){
		// Opens on the first tab, index 0.
		return createIntent(activity, 0);
	}
	
	public static Intent createIntent(Activity activity, int initPage){
		Intent intent = new Intent(activity, TutorialTabActivity.class);
		intent.putExtra(EXTRA_INIT_PAGE, initPage);
		return intent;
	}
	
	private void receiveIntent(){
		mInitPage = getIntent().getIntExtra(EXTRA_INIT_PAGE, 0);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId = R.layout.activity_viewpager_titletab;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getStringCode().equals(URLUtils.GetSafetyPackages)){
			if(event.isSuccess()){
				mSafetyPackages.clear();
				// Index 1 holds the filtered package list; index 0 holds the raw JSON reply.
				mSafetyPackages.addAll((List<String>) event.getReturnParamAtIndex(1));
				if(mSafetyPackages.size() == 0){
					mShowSoftwareTab = false;
				}else{
					mShowSoftwareTab = true;
				}
				
				// Chains the second request; the progress dialog stays up until its result
				// arrives.
				AndroidEventManager.getInstance().pushEvent(URLUtils.GetSafetyConfig, buildParams(mSafetyPackages));
				
			}else{
				dismissXProgressDialog();
				handleEventFail(event);
			}
		}else if(event.getStringCode().equals(URLUtils.GetSafetyConfig)){
			if(event.isSuccess()){
				// The result lists replace these fields instead of being copied into them; index 1
				// holds the settings entries and index 2 the software entries.
				mSafetySettingsList = (List<SafetyDetail>) event.getReturnParamAtIndex(1);
				mSafetySoftwareList = (List<SafetySoftware>) event.getReturnParamAtIndex(2);
				if(mSafetySettingsList.size() == 1){
					mShowSettingsList = false;
				}else{
					mShowSettingsList = true;
				}
				addTabs();
				initViewPager();
				// The initial page is applied only when there is more than one tab and the index
				// is in range, e.g. mInitPage 1 with 2 tabs selects the software tab, while 2 is
				// ignored.
				if(mViewPager.getAdapter().getCount() > 1){
					if(mInitPage < mViewPager.getAdapter().getCount()){
						mViewPager.setCurrentItem(mInitPage);
					}
				}
			}else{
				handleEventFail(event);
			}
			dismissXProgressDialog();
		}
	}
	
	@Override
	public int getSingleTabTextColorResId() {
		return R.color.title_color;
	}
	
	/**
	 * The phone-settings tab is always added first, so index 0 is settings and index 1, when
	 * present, is software.
	 */
	private void addTabs(){
		if(!mShowSettingsList){
			addTab(R.string.tutorial_mobile_tab_title, TutorialWebViewTabActivity.createIntent(this, mSafetySettingsList, 0, null));
		}else{
			addTab(R.string.tutorial_mobile_tab_title, TutorialListActivity.createIntent(this, mSafetySettingsList, null));
		}
		if(mShowSoftwareTab){
			// Several software entries get a per-app screen. A single entry is unwrapped to its
			// steps: with more than one step they go in a list titled with the app's label,
			// otherwise into one web view.
			if(mSafetySoftwareList.size() > 1){
				addTab(R.string.tutorial_software_tab_title, TutorialSoftwareActivity.createIntent(this, mSafetySoftwareList));
			}else if(mSafetySoftwareList.size() == 1){
				if(mSafetySoftwareList.get(0).step.size() > 1){
					addTab(R.string.tutorial_software_tab_title, TutorialListActivity.createIntent(this, mSafetySoftwareList.get(0).step, getAppNameByPackageName(mSafetySoftwareList.get(0).packages)));
				}else{
					addTab(R.string.tutorial_software_tab_title, TutorialWebViewTabActivity.createIntent(this, mSafetySoftwareList.get(0).step, 0, null));
				}
			}
		}
	}
	
	/**
	 * Looks up the user-visible label of an installed package through the application's
	 * PackageManager; a missing package is only logged.
	 */
	private String getAppNameByPackageName(String packageName){
		PackageManager pm = WQApplication.getApplication().getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (String) pm.getApplicationLabel(ai);
	}
	
	@Override
	protected String getActivityId(int position) {
		// Tab ids are the position as text, e.g. "0" and "1".
		return String.valueOf(position);
	}
	
	/**
	 * Builds the form fields for the config request: device model, Android release, a ROM
	 * description, and the package list as a JSON-style array string.
	 */
	private HashMap<String, String> buildParams(List<String> packagesList){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone_model", Build.MODEL);
		map.put("android_version", String.valueOf(Build.VERSION.RELEASE));
		// The checks run in order and the first match wins. The ROM name is put before a value
		// read from a system property or from Build.DISPLAY, e.g. a device with
		// ro.build.version.emui set gets "EMUI " plus that value.
		if(RomUtils.isMIUI()){
			map.put("rom", "MIUI " + Build.VERSION.INCREMENTAL);
		}else if(RomUtils.isHuawei()){
			map.put("rom", "EMUI " + RomUtils.getField("ro.build.version.emui"));
		}else if(RomUtils.isLetv()){
			map.put("rom", "EUI " + RomUtils.getField("ro.letv.release.version"));
		}else if(RomUtils.isQiKU()){
			map.put("rom", "QiKU " + Build.DISPLAY);
		}else if(RomUtils.isVivo()){
			String displayId = RomUtils.getField("ro.vivo.os.build.display.id");
			// Adds the prefix only when the display id does not already contain it, so the name is
			// not doubled.
			if(displayId.contains("Funtouch")){
				map.put("rom", displayId);
			}else{
				map.put("rom", "Funtouch " + displayId);
			}
		}else if(RomUtils.isOppo()){
			map.put("rom", "ColorOS " + RomUtils.getField("ro.build.version.opporom"));
		}else if(RomUtils.isNubia()){
			map.put("rom", "Nubia " + RomUtils.getField("ro.build.rom.id"));
		}else if(RomUtils.isCoolpad()){
			map.put("rom", "Coolpad " + Build.DISPLAY);
		}else if(RomUtils.isSmartisan()){
			map.put("rom", "Smartisan OS " + RomUtils.getField("ro.smartisan.version"));
		}else if(RomUtils.isHtc()){
			map.put("rom", "HTC Sense " + RomUtils.getField("ro.build.sense.version"));
		}else{
			map.put("rom", Build.DISPLAY);
		}
		// Quotes each name and joins them with commas, with no comma after the last:
		// ["a.b","c.d"]. An empty list yields "[]".
		StringBuffer packagesBuffer = new StringBuffer();
		packagesBuffer.append("[");
		for(int i = 0; i < packagesList.size(); i ++){
			if(i != packagesList.size() -1){
				packagesBuffer.append("\"");
				packagesBuffer.append(packagesList.get(i));
				packagesBuffer.append("\"");
				packagesBuffer.append(",");
			}else{
				packagesBuffer.append("\"");
				packagesBuffer.append(packagesList.get(i));
				packagesBuffer.append("\"");
			}
		}
		packagesBuffer.append("]");
		map.put("safety_package", packagesBuffer.toString());
		
		return map;
	}
	
	@Override
	public boolean isDirectLoad() {
		return false;
	}
	
	private static class GetSafetyPackagesRunner extends SimpleBaseRunner{

		public GetSafetyPackagesRunner() {
			super(URLUtils.GetSafetyPackages);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			// Posts with a HashMap taken from the event's parameters as the form fields.
			JSONObject jobj = doPost(event, mUrl, new RequestParams(event.findParam(HashMap.class)));
			List<String> packagesList = new ArrayList<>();
			// A missing or malformed "list" is only logged, which leaves an empty or partial list,
			// and the event is still marked successful.
			try {
				JSONArray array = jobj.getJSONArray("list");
				for(int i = 0; i < array.length(); i++){
					packagesList.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			localSafetyFilter(packagesList);
			event.addReturnParam(jobj);
			event.addReturnParam(packagesList);
			event.setSuccess(true);
		}
		
		/**
		 * Keeps only the names of installed packages, in the order PackageManager returns them
		 * rather than the server's order; a name the server sends twice ends up once.
		 */
		private void localSafetyFilter(List<String> netPackages){
			List<PackageInfo> packageInfoList = XApplication.getApplication().getPackageManager().getInstalledPackages(0);
			List<String> tmpList = new ArrayList<>();
			for(PackageInfo info : packageInfoList){
				if(netPackages.contains(info.packageName)){
					tmpList.add(info.packageName);
				}
			}
			netPackages.clear();
			netPackages.addAll(tmpList);
		}
		
	}

	private static class GetSafetyConfigRunner extends SimpleBaseRunner{

		public GetSafetyConfigRunner() {
			super(URLUtils.GetSafetyConfig);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			JSONObject jobj = doPost(event, mUrl, params);
			List<SafetyDetail> settingsList = new ArrayList<>();
			List<SafetySoftware> softwareList = new ArrayList<>();
			// Unlike the packages runner, a missing array throws out of onEventRun before
			// setSuccess is reached.
			JSONArray safetySettingsArray = jobj.getJSONArray("phone_set_list");
			JSONArray safetySoftwareArray = jobj.getJSONArray("safety_list");
			for(int i = 0; i < safetySettingsArray.length(); i++){
				JSONObject obj = safetySettingsArray.getJSONObject(i);
				settingsList.add(new SafetyDetail(obj));
			}
			for(int i = 0; i < safetySoftwareArray.length(); i++){
				JSONObject obj = safetySoftwareArray.getJSONObject(i);
				softwareList.add(new SafetySoftware(obj));
			}
			
			event.addReturnParam(jobj);
			event.addReturnParam(settingsList);
			event.addReturnParam(softwareList);
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Android各大ROM版本号获取类<br/>
	 * ROM版本号获取失败或本身无法获取,boolean值默认返回为false
	 */
	public static class RomUtils {
		/**
		 * 判断ROM版本信息是否存在, 存在返回<code>true</code>, 不存在返回<code>false</code>
		 * 
		 * @param field ROM版本信息字段
		 * @return
		 */
		public static boolean hasField(String field) {
			// Calls the hidden android.os.SystemProperties.get(String) by reflection; an empty
			// value or any reflection failure gives false, and failures are also logged.
			try {
				return !TextUtils.isEmpty((String) Class.forName("android.os.SystemProperties")
						.getDeclaredMethod("get", String.class).invoke(null, field));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * 获取ROM版本信息
		 * 
		 * @param field ROM版本信息字段
		 * @return
		 */
		public static String getField(String field) {
			try {
				// Same reflective lookup; on failure it returns an empty string, so callers can
				// join it to a prefix without a null check.
				return (String) Class.forName("android.os.SystemProperties")
						.getDeclaredMethod("get", String.class).invoke(null, field);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return "";
		}
		
		/**
		 * 判断XiaoMi_Miui
		 * @return
		 */
		public static boolean isMIUI() {
			return hasField("ro.miui.ui.version.name");
		}
		
		/**
		 * 判断Huawei_Emui
		 * @return
		 */
		public static boolean isHuawei() {
			return hasField("ro.build.version.emui");
		}
		
		/**
		 * 判断Letv_Eui
		 * @return
		 */
		public static boolean isLetv() {
			return hasField("ro.letv.release.version");
		}
		
		/**
		 * 判断360_QiKU
		 * @return
		 */
		@SuppressLint("DefaultLocale")
		public static boolean isQiKU() {
			// The same property marks two ROMs and the brand tells them apart; buildParams tests
			// this before isCoolpad.
			return hasField("ro.yulong.version.release") && Build.BRAND.toLowerCase().equals("qiku");
		}
		
		/**
		 * 判断Vivo_Funtouch
		 * @return
		 */
		public static boolean isVivo() {
			return hasField("ro.vivo.rom");
		}
		
		/**
		 * 判断Oppo_ColorOs
		 * @return
		 */
		public static boolean isOppo() {
			return hasField("ro.build.version.opporom");
		}
		
		/**
		 * 判断Nubia_NubiaUi
		 * @return
		 */
		public static boolean isNubia() {
			return hasField("ro.build.nubia.rom.name");
		}
		
		/**
		 * 判断Smartisan
		 * @return
		 */
		public static boolean isSmartisan() {
			return hasField("ro.smartisan.version");
		}
		
		/**
		 * 判断Coolpad_Coolui
		 * @return
		 */
		@SuppressLint("DefaultLocale")
		public static boolean isCoolpad() {
			// Complement of isQiKU: the property is present and the brand is not "qiku".
			return hasField("ro.yulong.version.release") && !Build.BRAND.toLowerCase().equals("qiku");
		}
		
		/**
		 * 判断HTC_HTCSense
		 * @return
		 */
		public static boolean isHtc() {
			return hasField("ro.build.sense.version");
		}
	}
	
}
