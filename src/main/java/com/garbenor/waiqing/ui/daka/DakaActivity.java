/*
 * Runs an attendance punch screen. It loads the day's rules from /attendance/timeparam into
 * DakaInfo, draws the allowed sites and the punches already made on an XMap, and lets the user
 * submit two or four punches a day through a dialog that posts to /attendance/clockin. The
 * position comes from location callbacks, or from matching nearby Wi-Fi scan results against the
 * configured Wi-Fi list every 5 s. isInSite and updateStatusUI combine that position with the
 * clock into a normal or abnormal status, and that status decides whether photos are required. A
 * 500 ms self-posting ticker (updateTime and run) keeps the clock and the dialog status current.
 * mDakaInfo, mDakaType, mDialog, isTuneOffDialog, mCurWifiPoint and the per-type photo and explain
 * fields are shared by all these paths, and mDakaType must be set before the dialog is built or
 * values are submitted.
 */
package com.garbenor.waiqing.ui.daka;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.XUIProvider;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XCircle;
import com.garbenor.map.XCircleOptions;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.locate.LocateManager;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.AdjustHeightListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button and dialog control, as the Runnable for the 500 ms
 * clock ticker, and as the dismiss listener for whichever dialog is open.
 */
public class DakaActivity extends FillActivity implements View.OnClickListener,Runnable
															,DialogInterface.OnDismissListener{
	
	/**
	 * Intent extra read in onGetDakaInfoSuccessed. A value of 1 opens the first start punch not
	 * yet made, 2 opens the first end punch not yet made, and any other value, including the
	 * default 0, opens nothing.
	 */
	public final static String Extra_OpenDialogType="Open_Dialog_type";
	
	/**
	 * Each punch type's number is sent as the request "type" and selects the slot. Work uses up
	 * and onduty, OffWork uses down and offduty, OffWorkMorning uses up_off and onduty_off, and
	 * WorkNoon uses down_on and offduty_on.
	 */
	public final static int DakaType_Work = 1;
	public final static int DakaType_OffWork = 2;
	public final static int DakaType_OffWorkMorning = 3;
	public final static int DakaType_WorkNoon = 4;
	/**
	 * Type of the dialog currently or last opened. requestDaka sets it before building the dialog,
	 * a saved bundle restores it, and every per-type switch in this class reads it.
	 */
	private int mDakaType;
	/**
	 * Null until the first successful fetch or a restore from saved state. Most methods below
	 * dereference it without a check, so they must only run after data has arrived.
	 */
	private DakaInfo mDakaInfo;
	private XMap mMap;
	
	@ViewInject(idString="flTitle")
	FrameLayout mFrameLayoutTitle;
	@ViewInject(idString="flBtns")
	FrameLayout mFrameLayoutBtns;
	@ViewInject(idString="tvTime")
	TextView mTextViewTime;
	/**
	 * Markers for punches already recorded. Each is removed before being re-added, so repeated
	 * redraws do not stack markers. mDownMarker is shared by the two-punch and four-punch layouts.
	 */
	private XMarker mUpMarker,mDownMarker;
	private XMarker mDownOnMarker,mUpOffMarker;
	
	/**
	 * The user's own accuracy circle and dot. addMyMarker creates them once and afterwards only
	 * moves or resizes them.
	 */
	private XCircle mMyCircle;
	private XMarker mMyMarker;
	
	private Dialog mDialog;
	private EditText mDakaEtExplain;
	private String mDakaExplain;
	/**
	 * Reset to false on every dialog tick in updateTime and set true by updateStatusUI whenever
	 * the status is abnormal. It drives ismustPhoto, canPhoto and the prompt shown after a
	 * successful submit.
	 */
	private boolean mNeedFillExplain;
	private AdjustHeightListView mDialogListView;
	
	/**
	 * Photos kept per punch type, so each type's dialog reopens with its own photos.
	 * onSetDataContext fills these lists, updateDialogUIByDakaType pushes them back into the photo
	 * item, and onSaveInstanceState saves them.
	 */
	private ArrayList<String> mWorkPics = new ArrayList<String>();
	private ArrayList<String> mOffWorkPics = new ArrayList<String>();
	private ArrayList<String> mWorkNoonPics = new ArrayList<String>();//下午上班
	private ArrayList<String> mOffWorkMorningPics = new ArrayList<String>();//上午下班
	/**
	 * Explanation text per punch type. getExplain selects one by mDakaType, and it is sent as
	 * loc_explain.
	 */
	private String mWorkExplain;
	private String mOffWorkExplain;
	private String mOnWorkNoonExplain;//下午上班
	private String mOffWorkMorningExplain;//上午下班
	
	@ViewInject(idString="ivBack")
	ImageView mImageViewBack;
	@ViewInject(idString="tvRecord")
	TextView mTextViewRecord;
	
	@ViewInject(idString="tvWork")
	TextView mTextViewWork;
	@ViewInject(idString="tvOffWork")
	TextView mTextViewOffWork;
	@ViewInject(idString="tvWorkMorning")
	TextView mTextViewWorkMorning;
	@ViewInject(idString="tvOffWorkMorning")
	TextView mTextViewOffWorkMorning;
	@ViewInject(idString="tvWorkNoon")
	TextView mTextViewWorkNoon;
	@ViewInject(idString="tvOffWorkNoon")
	TextView mTextViewOffWorkNoon;
	
	@ViewInject(idString="btnWork")
	View mBtnWork;
	@ViewInject(idString="btnOffWork")
	View mBtnOffWork;
	@ViewInject(idString="btnWorkMorning")
	View mBtnWorkMorning;
	@ViewInject(idString="btnOffworkMorning")
	View mBtnOffworkMorning;
	@ViewInject(idString="btnWorkNoon")
	View mBtnWorkNoon;
	@ViewInject(idString="btnOffWorkNoon")
	View mBtnOffWorkNoon;
	
	@ViewInject(idString="tvAddress")
	TextView mTextViewAddress;
	@ViewInject(idString="tvWifi")
	TextView mTextViewWifi;
	
	@ViewInject(idString = "ivBackground")
	ImageView mImageViewBacground;
	
	@ViewInject(idString = "viewBlank")
	View mViewBlank;
	
	/**
	 * Map overlays for the configured sites. onGetDakaInfoSuccessed removes and rebuilds them on
	 * every fetch.
	 */
	private List<XCircle> mSiteCircles = new ArrayList<XCircle>();
	private List<XMarker> mSiteMarkers = new ArrayList<XMarker>();
	@ViewInject(idString = "pbRefresh")
	View mProgressPrefresh;
	
	/**
	 * Created on first use and reposted every 5 s by getNearByWifi; onDestroy cancels it.
	 */
	private RefreshNearbyWifiRunnable mRefreshNearbyWifiRunnable;
	@ViewInject(idString = "viewWrap")
	View mViewWrap;
	
	@ViewInject(idString = "ivRefresh")
	View mViewRefresh;
	
	@ViewInject(idString = "daka_activity_bt_spec")
	Button mBtnSpec;
	
	private PopupWindow mMenuPopupWindow;
	
	/**
	 * Latest scan results as ssid/bssid pairs. getNearByWifi rebuilds the list on each poll.
	 */
	private List<WifiDatas> mWifiDatas = new ArrayList<WifiDatas>();
	
	/**
	 * Point of the first configured Wi-Fi seen in the latest scan, or null. When non-null,
	 * isInSite returns true and the submit adds is_wifi_clockin with this point's lat, lng and
	 * location.
	 */
	private PointInfo mCurWifiPoint;
	
	/**
	 * Becomes true after the first camera move, so later moves pan without resetting the zoom the
	 * user chose.
	 */
	private boolean mHasSetZoom;
	
	/**
	 * One configured Wi-Fi entry from wifi_list. onJsonParseEnd normalizes its MAC, and
	 * updateLocation matches it against scan results.
	 */
	private static class WifiList implements Serializable{
		private static final long serialVersionUID = 1L;
		String wifi_ssid;
		String wifi_mac;
		@JsonAnnotation(jsonKey = "point_info",listItem = PointInfo.class)
		PointInfo pointInfo;
	} 
	
	/**
	 * Position shown for a matched Wi-Fi. updateLocation uses range as the accuracy of the
	 * location it builds from this point.
	 */
	private static class PointInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		double lat;
		double lng;
		String location;
		long range;
	}
	
	/**
	 * One scan result reduced to its SSID and BSSID.
	 */
	private class WifiDatas {
		String ssId;
		String macAddress;
	}
	
	private static class FuncList implements Serializable{
		
		public String id ;
		public String name ;
	} 
	
	/**
	 * Rule for one punch slot. time and limit_time_start/end are compared against seconds since
	 * midnight. A time of -1 turns off the late/early check, is_loc requires being inside a site
	 * or on a known Wi-Fi, and the limit window includes both ends.
	 */
	private static class Duty implements Serializable {
		private static final long serialVersionUID = 1L;
		int time;
		boolean is_loc;
		boolean is_need_limit_time;
		int limit_time_start;
		int limit_time_end;
	}
	
	/**
	 * type holds one of the CLOCKIN_TYPE_* values. The four Duty fields are chosen by punch type
	 * in isInSite, checkEnableDaka and updateTime.
	 */
	private static class Set implements Serializable{
		private static final long serialVersionUID = 1L;
		String type;
		
		@JsonAnnotation(listItem = Duty.class)
		Duty onduty;
		@JsonAnnotation(listItem = Duty.class)
		Duty offduty_on;
		@JsonAnnotation(listItem = Duty.class)
		Duty offduty;
		@JsonAnnotation(listItem = Duty.class)
		Duty onduty_off;
	}
	
	/**
	 * One recorded punch. A time of 0 means the punch has not been made, which is what isDakaed
	 * and the button-enabling code test.
	 */
	private static class DakaLocation implements Serializable{

		private static final long serialVersionUID = 1L;
		long time;
		double lng;
		double lat;
		
		
		public boolean isDakaed(){
			return time > 0;
		}
	}
	
	/**
	 * Parsed result of /attendance/timeparam, and also what is saved across recreation.
	 */
	static class DakaInfo implements Serializable{

		private static final long serialVersionUID = 1L;
		/**
		 * A clockin of 0 makes the punch buttons only show a toast. pic_is_must of 2 always
		 * requires a photo, and 1 requires one only when the status is abnormal.
		 */
		int clockin;
		int pic_is_must;
		@JsonAnnotation(listItem = DakaLocation.class)
		DakaLocation up;
		@JsonAnnotation(listItem = DakaLocation.class)
		DakaLocation down;
		
		@JsonAnnotation(listItem = DakaLocation.class)
		DakaLocation up_off;
		@JsonAnnotation(listItem = DakaLocation.class)
		DakaLocation down_on;
		
		@JsonAnnotation(listItem = Set.class)
		Set set;
		
		/**
		 * Both values are in minutes; updateStatusUI multiplies them by 60 before comparing them
		 * with second differences.
		 */
		long early_time;
		long late_time;
		
		@JsonAnnotation(jsonKey = "wifi_list",listItem = WifiList.class)
		List<WifiList> wifiLists = new ArrayList<WifiList>();
		
		/**
		 * When tune_off is set and already_tune_off is not, updateUI hides the punch buttons and
		 * shows the apply button. When already_tune_off is set, the tune-off footer replaces
		 * everything.
		 */
		int tune_off_num;
		boolean tune_off;
		
		boolean already_tune_off;
		
		@JsonAnnotation(jsonKey = "site", listItem = Site.class)
		List<Site> sites = new ArrayList<Site>();
		
		/**
		 * Rewrites configured MACs from dash to colon form, for example 11-22-33-44-55-66 becomes
		 * 11:22:33:44:55:66. updateLocation does the same to scanned BSSIDs so the two can be
		 * compared.
		 */
		public void onJsonParseEnd(JSONObject jobj) {
			for (WifiList wl : wifiLists) {
				if (wl.wifi_mac != null) {
					wl.wifi_mac = wl.wifi_mac.replaceAll("-", ":");
				}
			}
		}
		
		/**
		 * Four-punch mode is CLOCKIN_TYPE_FOUR_TIMES. set must be non-null here.
		 */
		public boolean isFourTimes(){
			return CLOCKIN_TYPE_FOUR_TIMES.equals(set.type);
		}
	}
	
	/**
	 * Allowed area. isInSite compares lat/lng with the current position against range, and
	 * onGetDakaInfoSuccessed draws the same radius.
	 */
	protected static class Site implements Serializable{
		private static final long serialVersionUID = 1L;

		double lng;
		double lat;
		long range;
		
		public Site(JSONObject js){
			JsonParseUtils.parse(js, this);
		}
	}
	
	public static final String CLOCKIN_TYPE_TWO_TIMES = "1";
	public static final String CLOCKIN_TYPE_FOUR_TIMES = "2";

	// 是否是可打卡时间
	private boolean isEnableDaka;
	
	private final int RequestCode_Explain = 1000;
	
	/**
	 * Id of the photo fill item. onCreateAdapter builds it, requestDaka and updateTime look it up,
	 * and onSetDataContext reacts when it changes.
	 */
	private String mPicItemId = "pics";
	
	private String mTuneOffExplain;
	
	@ViewInject(idString = "tuneOffExplain")
	EditText mTuneOffExplainEdit;
	
	/**
	 * Bought apply functions, sorted by numeric id. The handler fills it and the apply button
	 * reads it.
	 */
	private List<LoginResult.FunItem> mProcessApplyFuncItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsXProgressFocusable(true);
		FinalActivity.initInjectedView(this);
		
		// Punches are submitted from dialog buttons, so the inherited submit button stays hidden.
		getFillSubmitButtonInterface().setIsShow(false);
		
		mBtnWork.setOnClickListener(this);
		mBtnOffWork.setOnClickListener(this);
		mBtnWorkMorning.setOnClickListener(this);
		mBtnWorkNoon.setOnClickListener(this);
		mBtnOffworkMorning.setOnClickListener(this);
		mBtnOffWorkNoon.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);
		mTextViewRecord.setOnClickListener(this);
		mBtnSpec.setOnClickListener(this);
		
		mViewRefresh.setOnClickListener(this);
		
		// Kept off until the rules arrive; onGetDakaInfoSuccessed turns them on.
		mBtnWork.setEnabled(false);
		mBtnOffWork.setEnabled(false);
		// The runners must be registered before the first pushEvent below, or the fetch and the
		// submits would have no handler.
		mEventManager.registerEventRunner("/attendance/timeparam", new SimpleGetDetailRunner("/attendance/timeparam", DakaInfo.class));
		mEventManager.registerEventRunner(WQEventCode.HTTP_Daka, new DakaRunner());
		mEventManager.registerEventRunner(WQEventCode.HTTP_TuneOff, new TuneOffRunner());
		
		// The map is created once; later code adds and removes overlays on this instance.
		if(mMap == null){
			mMap  = new XMap(this, R.id.map);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setRotateGesturesEnabled(false);
			mMap.getUiSettings().setTiltGesturesEnabled(false);
			mMap.handleZoomBug(this);
		}
		requestGetLocation();
		
		// "data" is present only when a punch dialog was open at save time, so only that case
		// restores the per-type photos and explanations.
		if(savedInstanceState != null){
		    mDakaInfo = (DakaInfo)savedInstanceState.getSerializable("data");
		    if(mDakaInfo != null){
    		    mDakaType = savedInstanceState.getInt("daka_type");
    		    mWorkExplain = savedInstanceState.getString("work_explain");
    		    mOffWorkExplain = savedInstanceState.getString("offwork_explain");
    		    mWorkPics = savedInstanceState.getStringArrayList("work_pics");
    		    mOffWorkPics = savedInstanceState.getStringArrayList("offwork_pics");
    		    mWorkNoonPics = savedInstanceState.getStringArrayList("work_noon_pics");
    		    mOffWorkMorningPics = savedInstanceState.getStringArrayList("offwork_morning_pics");
    		    mOnWorkNoonExplain = savedInstanceState.getString("work_noon_explain");
    		    mOffWorkMorningExplain= savedInstanceState.getString("offwork_mornig_explain");
		    }
		}
		
		// Fresh start: start the ticker and fetch the rules, which continues in onEventRunEnd.
		// Restored start: replay the data path, then reopen the same dialog by simulating the
		// button that maps to the saved type.
		if(mDakaInfo == null){
			updateTime();
			pushEvent("/attendance/timeparam");
		}else{
			onGetDakaInfoSuccessed(mDakaInfo);
			if(mDakaType == DakaType_Work){
				onClick(findViewById(R.id.btnWork));
			}else if(mDakaType == DakaType_OffWork){
				onClick(findViewById(R.id.btnOffWork));
			}else if(mDakaType == DakaType_OffWorkMorning){
				onClick(findViewById(R.id.btnOffworkMorning));
			}else if(mDakaType == DakaType_WorkNoon){
				onClick(findViewById(R.id.btnWorkNoon));
			}
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
        // Permissions are checked after the base creation has finished, on every creation,
        // including after a restore.
        PermissionManager.getInstance().checkAndRequestPermission(this);		
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

	}
	
	/**
	 * Reads the last scan results without starting a scan, rebuilds mWifiDatas, re-evaluates the
	 * Wi-Fi match, then schedules itself again in 5 s. It runs only after the rules list a Wi-Fi,
	 * because updateLocation reads mDakaInfo.wifiLists.
	 */
	private void getNearByWifi() {
		WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
		List<ScanResult> scanResult = manager.getScanResults();
		mWifiDatas.clear();
		if (scanResult != null && scanResult.size() > 0) {
			for (ScanResult sr : scanResult) {
				WifiDatas wifiDatas = new WifiDatas();
				wifiDatas.ssId = sr.SSID;
				wifiDatas.macAddress = sr.BSSID;
				mWifiDatas.add(wifiDatas);
			}
		}
		// A null or empty scan still reaches updateLocation, which clears mCurWifiPoint and falls
		// back to the GPS address.
		updateLocation();
		if (mRefreshNearbyWifiRunnable == null) {
			mRefreshNearbyWifiRunnable = new RefreshNearbyWifiRunnable();
		}
		postDelayed(mRefreshNearbyWifiRunnable, 5 * 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start, so returning from settings with GPS still off shows the prompt
		// again.
		if (!SystemUtils.isGPSEnable(this)) {
			showLocationServerNotOpen();
		}
	}

	private class RefreshNearbyWifiRunnable implements Runnable {
		@Override
		public void run() {
			getNearByWifi();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both repeating chains, the clock ticker posted with this and the Wi-Fi poll, so
		// neither touches views after destruction.
		removeCallbacks(this);
		if (mRefreshNearbyWifiRunnable != null) {
			removeCallbacks(mRefreshNearbyWifiRunnable);
		}
	}

	@Override
	protected void onInitAttribute(
			com.garbenor.core.BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// This screen draws its own title bar inside daka_activity, so the base title is turned
		// off.
		baseAttribute.mHasTitle = false;
		baseAttribute.mActivityLayoutId = R.layout.daka_activity;
	}
	
	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return XUIProvider.getInstance().createPullToRefreshPlugin();
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// mSectionAdapter holds the photo item (at most 4 photos); requestDaka later attaches it
		// to the dialog's list.
		mSectionAdapter = new SectionAdapter();
		InfoItemAdapter itemAdapter = new InfoItemAdapter();
		itemAdapter.setForFill();
		new PhotoFieldsItem(mPicItemId)
				.setUIParam(
						new UIParam()
								.setPhotoTextPadding(
										SystemUtils.dipToPixel(this, 10),
										SystemUtils.dipToPixel(this, 12), 0, 0)
								.setMaxCount(4)
								.setAddPhotoTextColorResId(R.color.gray)
								.setPhotoAdapterCreator(
										new DakaPhotoAdapterCreator()))
				.setName(getString(R.string.photo))
				.buildFillItem(this, itemAdapter);
		mSectionAdapter.addSection(itemAdapter);
		return new SectionAdapter();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves only while a punch dialog is open, so recreation can reopen it with the same
		// photos and explanations. In every other case "data" is dropped so onCreate fetches fresh
		// rules.
		super.onSaveInstanceState(outState);
		
		// dialog 可以复原
		if(mDialog != null && !isTuneOffDialog){
		    outState.putSerializable("data", mDakaInfo);
		    outState.putInt("daka_type", mDakaType);
		    outState.putString("work_explain", mWorkExplain);
		    outState.putString("offwork_explain", mOffWorkExplain);
		    outState.putStringArrayList("work_pics", mWorkPics);
		    outState.putStringArrayList("offwork_pics", mOffWorkPics);
		    outState.putStringArrayList("work_noon_pics", mWorkNoonPics);
		    outState.putStringArrayList("offwork_morning_pics", mOffWorkMorningPics);
		    outState.putString("work_noon_explain", mOnWorkNoonExplain);
		    outState.putString("offwork_mornig_explain", mOffWorkMorningExplain);
		}else{
		    outState.remove("data");
		}
	}

	@Override
	public void onPullDownToRefresh() {
		// The fetch result is handled in onEventRunEnd; the pull animation is closed on the next
		// loop pass instead of waiting for the response.
		pushEvent("/attendance/timeparam");
		post(new Runnable(){

			@Override
			public void run() {
				completeRefresh();
			}
		
		});
	}

	/**
	 * Builds a label as a morning or afternoon prefix plus a work or off-work suffix, for example
	 * WorkNoon gives afternoon plus work. Unknown types give "".
	 */
	public static String getDakaTypeString(int type){
		String result = "";
		if(type == DakaType_Work){
			result = WUtils.getString(R.string.daka_time_morning) + WUtils.getString(R.string.daka_work_4);
		}else if(type == DakaType_OffWorkMorning){
			result = WUtils.getString(R.string.daka_time_morning) + WUtils.getString(R.string.daka_off_work_4);
		}else if(type == DakaType_WorkNoon){
			result = WUtils.getString(R.string.daka_time_afternoon) + WUtils.getString(R.string.daka_work_4);
		}else if(type == DakaType_OffWork){
			result = WUtils.getString(R.string.daka_time_afternoon) + WUtils.getString(R.string.daka_off_work_4);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		// Punch buttons either open the dialog directly or, when the preceding start punch is
		// missing, ask for confirmation first. The other ids handle the dialog, refresh,
		// navigation and apply controls.
		final int id = v.getId();
		if(isDakaBtn(id)){
		    if(isStartWork(id)){
		        requestDaka(id);
		    }else{
		        // Reached only when isStartWork returned false, which requires mDakaInfo to be
		        // non-null.
		        if(mDakaInfo.clockin == 0){
		            mToastManager.show(R.string.daka_toast_not_need);
		        }else{
                    // Chooses the confirmation text by button: the generic one for the two-punch
                    // end button, and morning or afternoon variants for the four-punch end
                    // buttons.
                    int resId = R.string.dialog_up_daka_missed_2;
                    if(id == R.id.btnOffworkMorning){
                        resId = R.string.dialog_up_daka_missed_4_morning;
                    }else if(id == R.id.btnOffWorkNoon){
                        resId = R.string.dialog_up_daka_missed_4_afternoon;
                    }
                    FileLogger.getInstance("daka").log("Prompt Up Daka");
                    showYesNoDialog(R.string.ok, R.string.cancel, resId,new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                requestDaka(id);
                            }else{
                                dialog.dismiss();
                            }
                        }
                    });
                }
		    }
		}else if(id == R.id.btnOK){
			// Confirming needs a position and, depending on pic_is_must and the status, at least
			// one photo. Otherwise the click is ignored and the dialog stays open.
			if(getCurrentLocation() == null){
				return;
			}
			if (!canPhoto()) {
				return;
			}
			// Dismissing first runs onDismiss, which restores the bottom bar; isTuneOffDialog is
			// already false here, so the punch branch is used when values are built.
			dismissDialog();
			FileLogger.getInstance("daka").log("click dialog ok btn");
			requestSubmit();
		}else if(id == R.id.ivRefresh){
		    // Shows the spinners until onGetLocationed or onLocationExpired hides them again.
		    mProgressPrefresh.setVisibility(View.VISIBLE);
			mTextViewWifi.setVisibility(View.GONE);
			mImageViewBacground.setVisibility(View.GONE);
			mTextViewAddress.setVisibility(View.INVISIBLE);
			if(mDialog != null && !isTuneOffDialog){
			    mDialog.findViewById(R.id.pbRefresh).setVisibility(View.VISIBLE);
			    mDialog.findViewById(R.id.tvAddress).setVisibility(View.INVISIBLE);
			}
			requestGetLocation();
		}else if(id == R.id.ivClose){
		    // The same views are restored by onDismiss; setting them here as well makes the close
		    // immediate.
		    mFrameLayoutBtns.setVisibility(View.VISIBLE);
	        mFrameLayoutTitle.setVisibility(View.VISIBLE);
			dismissDialog();
		}else if(id == R.id.ivBack){
			finish();
		}else if(id == R.id.tvRecord){
			// Opens the current user's monthly record for the current fixed time in seconds.
			SystemUtils.launchActivity(this, CheckInRecordUserMonthRecordActivity.class, 
					CheckInRecordUserMonthRecordActivity.buildLaunchBundle(IMKernel.getLocalUser(), 
							VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser()), 
							XApplication.getFixSystemTime()/1000));
		}else if (id == R.id.btnRefresh){
			mPullToRefreshPlugin.startRefresh();
		}else if (id == R.id.daka_activity_bt_spec){
			dispatchClickProcessApply();
		}else if (id == R.id.tuneOffOkBtn) {
			// The tune-off dialog is not dismissed before submitting, so isTuneOffDialog stays
			// true for onBuildHttpValues and pushAddEvent. It is dismissed only after a successful
			// response.
			FileLogger.getInstance("daka").log("click tuneOff dialog ok btn");
			requestSubmit();
		} else if (id == R.id.tuneOffCancelBtn){
			dismissDialog();
		}
	}

	private boolean isDakaBtn(int id){
	    return id == R.id.btnWork
	            || id == R.id.btnOffWork
	            || id == R.id.btnWorkMorning
	            || id == R.id.btnWorkNoon
	            || id == R.id.btnOffworkMorning
	            || id == R.id.btnOffWorkNoon;
	}
	
	/**
	 * Returns false for an end punch whose matching start is missing: up for the two-punch end and
	 * the morning end, down_on for the afternoon end. With no data it returns true, and
	 * requestDaka then returns early.
	 */
	private boolean isStartWork(int id){
	    if(id == R.id.btnOffWork
	            || id == R.id.btnOffworkMorning){
	        if(mDakaInfo != null && mDakaInfo.up.time == 0){
	            return false;
	        }
	    }else if(id == R.id.btnOffWorkNoon){
	        if(mDakaInfo != null && mDakaInfo.down_on.time == 0){
                return false;
            }
	    }
	    return true;
	}
	
	/**
	 * True while the tune-off dialog is showing; onDismiss resets it. It switches what values are
	 * built, which event is pushed and whether the clock and address views are updated.
	 */
	private boolean isTuneOffDialog = false;
	
	private void requestTuneOff() {
		try {
			if(mDialog != null){
	            mDialog.setOnDismissListener(null);
	            mDialog.cancel();
	            mDialog = null;
	        }
            mFrameLayoutBtns.setVisibility(View.GONE);
            mFrameLayoutTitle.setVisibility(View.GONE);
            mDialog = new Dialog(this,R.style.dialog);
            final Dialog dialog = mDialog;
            dialog.setContentView(R.layout.tune_off_dialog);
            dialog.findViewById(R.id.tuneOffOkBtn).setOnClickListener(this);
            dialog.findViewById(R.id.tuneOffCancelBtn).setOnClickListener(this);
            mTuneOffExplainEdit = (EditText)dialog.findViewById(R.id.tuneOffExplain);
            isTuneOffDialog= true;
            dialog.setOnDismissListener(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
		} finally {
			FileLogger.getInstance("daka").log("open tuneOff dialog");
		}
	}
	
	/**
	 * Opens the punch dialog for the clicked button after checking for data, attendance enabled, a
	 * mock location and the time window. It then loads the type's photos, mirrors the address and
	 * starts the status ticks.
	 */
	private void requestDaka(int id){
	    // Stays false on every early return, so the log in finally records whether a dialog was
	    // actually shown.
	    boolean dialogOpen = false;
		try {
		    if(mDakaInfo == null){
	            return;
	        }
	        if (mDakaInfo.clockin == 0) {// 考勤设置为0时，提示不需要考勤
                mToastManager.show(R.string.daka_toast_not_need);
                return;
            }
            // A mock location stops the punch here; checkCurrentLocationIsMock is inherited.
            if(checkCurrentLocationIsMock()){
                return;
            }
            
            // Detaching the old adapter and the old dismiss listener stops the previous dialog's
            // late dismiss callback from clearing mDialog or showing the bottom bar over the new
            // dialog.
            if(mDialogListView != null){
                mDialogListView.setAdapter(null);
                mDialogListView = null;
            }
            if(mDialog != null){
                mDialog.setOnDismissListener(null);
                mDialog.cancel();
                mDialog = null;
            }
            
            // Two buttons map to each of Work and OffWork, so the type, not the button id, decides
            // every later choice.
            mDakaType = getDakaTypeByViewId(id);
            FileLogger.getInstance("daka").log("open daka dialog type:"+mDakaType);
            // Outside the configured window, checkEnableDaka has already shown its own message, so
            // no dialog is built.
            if (!checkEnableDaka(mDakaType)) {
                return;
            }
            
            mFrameLayoutBtns.setVisibility(View.GONE);
            mFrameLayoutTitle.setVisibility(View.GONE);
            mDialog = new Dialog(this,R.style.dialog);
            final Dialog dialog = mDialog;
            dialog.setContentView(R.layout.daka_dialog);
            dialog.findViewById(R.id.btnOK).setOnClickListener(this);
            dialog.findViewById(R.id.ivRefresh).setOnClickListener(this);
            dialog.findViewById(R.id.ivClose).setOnClickListener(this);
            mDakaEtExplain = (EditText)dialog.findViewById(R.id.daka_dialog_input_et_explain);
            updateDialogUIByDakaType(mDakaType);
            mDialogListView = (AdjustHeightListView) dialog.findViewById(R.id.lvPhoto);
            dialog.setOnDismissListener(this);

            // Copies the address already found; the spinner is hidden only when there is text to
            // show.
            final TextView locText = (TextView) dialog.findViewById(R.id.tvAddress);
            locText.setText(mTextViewAddress.getText());
            if (!TextUtils.isEmpty(mTextViewAddress.getText())) {
                final View progress = dialog.findViewById(R.id.pbRefresh);
                progress.setVisibility(View.GONE);
            }
        
            dialogOpen = true;
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            
            // Called after show so the dialog's time, status and mNeedFillExplain are computed
            // before the photo label colour and the OK state below depend on them.
            updateTime();
            InfoItemAdapter.InfoItem item = InfoItemAdapter.findInfoItemById(mSectionAdapter, mPicItemId);
            if (item != null) {
                item.mNameColorResId = ismustPhoto() ? R.color.must_fit_light : R.color.gray;
            }
    		mDialogListView.setAdapter(mSectionAdapter);
    		
			// OK starts disabled when a required photo is missing; onSetDataContext re-enables it
			// once a photo is added.
			WUtils.setViewEnable(dialog.findViewById(R.id.btnOK),canPhoto());
		} finally {
			FileLogger.getInstance("daka").log("open daka dialog:"+dialogOpen);
		}
	}
	
	/**
	 * Picks the type's Duty and, if it has a time limit, checks the current second of the day
	 * against the inclusive window. The result is stored in isEnableDaka and returned. Types
	 * without a limit, and unknown types, are allowed.
	 */
	private boolean checkEnableDaka(int dakaType){
		if(dakaType == DakaType_Work){
			if (mDakaInfo.set.onduty.is_need_limit_time) {
				Calendar currentTime = DateUtils.ThreadLocalCalendar.get();
				currentTime.setTimeInMillis(XApplication.getFixSystemTime());
				// Seconds since midnight. For example, 9:05:30 gives 9*3600 + 5*60 + 30 = 32730.
				// With a window of 28800 to 36000 (8:00 to 10:00) the punch is allowed.
				int current = 0;
				current += currentTime.get(Calendar.HOUR_OF_DAY)*3600;
				current += currentTime.get(Calendar.MINUTE)*60;
				current += currentTime.get(Calendar.SECOND);
				
				if (current >= mDakaInfo.set.onduty.limit_time_start && current <= mDakaInfo.set.onduty.limit_time_end) {
					isEnableDaka = true;
				}else{
					// The message can only be acknowledged; its button also closes any open punch
					// dialog.
					showYesNoDialog(R.string.ok, 0, R.string.dialog_up_daka_cannot_daka, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog();
						}
					}).setCancelable(false);
					isEnableDaka = false;
				}
			}else{
				isEnableDaka = true;
			}
		}else if(dakaType == DakaType_OffWork){
			if (mDakaInfo.set.offduty.is_need_limit_time) {
				Calendar currentTime = DateUtils.ThreadLocalCalendar.get();
				currentTime.setTimeInMillis(XApplication.getFixSystemTime());
				int current = 0;
				current += currentTime.get(Calendar.HOUR_OF_DAY)*3600;
				current += currentTime.get(Calendar.MINUTE)*60;
				current += currentTime.get(Calendar.SECOND);
				
				if (current >= mDakaInfo.set.offduty.limit_time_start && current <= mDakaInfo.set.offduty.limit_time_end) {
					isEnableDaka = true;
				}else{
					showYesNoDialog(R.string.ok, 0, R.string.dialog_up_daka_cannot_daka, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog();
						}
					}).setCancelable(false);
					isEnableDaka = false;
				}
			}else{
				isEnableDaka = true;
			}
		}else if(dakaType == DakaType_OffWorkMorning){
			if (mDakaInfo.set.onduty_off.is_need_limit_time) {
				Calendar currentTime = DateUtils.ThreadLocalCalendar.get();
				currentTime.setTimeInMillis(XApplication.getFixSystemTime());
				int current = 0;
				current += currentTime.get(Calendar.HOUR_OF_DAY)*3600;
				current += currentTime.get(Calendar.MINUTE)*60;
				current += currentTime.get(Calendar.SECOND);
				
				if (current >= mDakaInfo.set.onduty_off.limit_time_start && current <= mDakaInfo.set.onduty_off.limit_time_end) {
					isEnableDaka = true;
				}else{
					showYesNoDialog(R.string.ok, 0, R.string.dialog_up_daka_cannot_daka, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog();
						}
					}).setCancelable(false);
					isEnableDaka = false;
				}
			}else{
				isEnableDaka = true;
			}
		}else if(dakaType == DakaType_WorkNoon){
			if (mDakaInfo.set.offduty_on.is_need_limit_time) {
				Calendar currentTime = DateUtils.ThreadLocalCalendar.get();
				currentTime.setTimeInMillis(XApplication.getFixSystemTime());
				int current = 0;
				current += currentTime.get(Calendar.HOUR_OF_DAY)*3600;
				current += currentTime.get(Calendar.MINUTE)*60;
				current += currentTime.get(Calendar.SECOND);
				
				if (current >= mDakaInfo.set.offduty_on.limit_time_start && current <= mDakaInfo.set.offduty_on.limit_time_end) {
					isEnableDaka = true;
				}else{
					showYesNoDialog(R.string.ok, 0, R.string.dialog_up_daka_cannot_daka, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog();
						}
					}).setCancelable(false);
					isEnableDaka = false;
				}
			}else{
				isEnableDaka = true;
			}
		}else {
			isEnableDaka = true;
		}
		
		return isEnableDaka;
	}
	
	/**
	 * 是否需要传图
	 */
	protected boolean ismustPhoto() {
		// With 2 a photo is always required. With 1 it is required only while the status is
		// abnormal, so the answer can change on each tick.
		if (mDakaInfo.pic_is_must == 2) {
			return true;
		} else if (mDakaInfo.pic_is_must == 1 && mNeedFillExplain) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * 是否可传图
	 */
	protected boolean canPhoto() {
		// Same rule as ismustPhoto, but checked against the photos actually attached. Any other
		// pic_is_must value never blocks.
		if (mDakaInfo.pic_is_must == 2) {
			List<String> photos = this.getAllPhoto();
			if (photos.size() == 0) {
				return false;
			}else{
				return true;
			}
		}else if (mDakaInfo.pic_is_must == 1) {
			List<String> photos = this.getAllPhoto();
			if (photos.size() == 0 && mNeedFillExplain) {
				return false;
			} else {
				return true;
			}
		}else{
			return true;
		}
	}
	
	/**
	 * The morning start shares Work with the two-punch start, and the afternoon end shares OffWork
	 * with the two-punch end. Unknown ids give -1, which matches no per-type switch.
	 */
	private int getDakaTypeByViewId(int id){
		int type = -1;
		if(id == R.id.btnWork  || id == R.id.btnWorkMorning){
			type = DakaType_Work;
		}else if(id == R.id.btnWorkNoon){
			type = DakaType_WorkNoon;
		}else if(id == R.id.btnOffworkMorning){
			type = DakaType_OffWorkMorning;
		}else if(id == R.id.btnOffWorkNoon || id == R.id.btnOffWork){
			type = DakaType_OffWork;
		}
		return type;
	}
	
	/**
	 * Switches on the mDakaType field, which requestDaka sets just before the call, and loads that
	 * type's saved photos into the shared photo item.
	 */
	private void updateDialogUIByDakaType(int dakaType){
		switch (mDakaType) {
		case DakaType_Work:
			replacePhotos(mPicItemId, mWorkPics);
			break;
		case DakaType_OffWork:
			replacePhotos(mPicItemId, mOffWorkPics);
			break;
		case DakaType_WorkNoon:
			replacePhotos(mPicItemId, mWorkNoonPics);
			break;
		case DakaType_OffWorkMorning:
			replacePhotos(mPicItemId, mOffWorkMorningPics);
			break;
		default:
			break;
		}
	}
	
	protected void requestGetLocation() {
		XLocationManager.requestGetLocation(this, -1, false);
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Tune-off sends only its own explanation; clear removes everything the superclass added.
		if (isTuneOffDialog) {
			values.clear();
			values.put("explain", mTuneOffExplainEdit.getText().toString());
		} else {
			// The punch explanation is trimmed, while loc_explain comes from the per-type field.
			values.put("explain", mDakaEtExplain.getText().toString().trim());
			values.put("type", String.valueOf(mDakaType));
			values.put("loc_explain", getExplain());
			// isInSite(false) gives the range flag without showing a toast or dialog during
			// submit.
			values.put("is_rang_normal", isInSite(false) ? "1" : "0");
			// A Wi-Fi match adds its point; these puts replace any lat, lng or location the
			// superclass already put in the map.
			if (mCurWifiPoint != null) {
				values.put("is_wifi_clockin", "1");
				values.put("lat", String.valueOf(mCurWifiPoint.lat));
				values.put("lng", String.valueOf(mCurWifiPoint.lng));
				values.put("location", mCurWifiPoint.location);
			}
		}
	}
	
	protected void dismissDialog(){
		if(mDialog != null){
		    mDialog.dismiss();
		}
	}
	
	protected boolean isInSite(){
		return isInSite(true);
	}
	
	/**
	 * Returns true when the type's Duty does not require a location, when a known Wi-Fi is in
	 * range, when no sites are configured, or when the position lies within any site's range.
	 * Otherwise it returns false, optionally telling the user why.
	 */
	protected boolean isInSite(boolean showToast){
	    if(mDakaInfo == null){
	        return false;
	    }
	    
	    // An unknown type leaves duty null and so counts as in site.
	    Duty duty = null;
	    switch (mDakaType) {
        case DakaType_Work:
            duty = mDakaInfo.set.onduty;
            break;
        case DakaType_OffWork:
            duty = mDakaInfo.set.offduty;
            break;
        case DakaType_OffWorkMorning:
            duty = mDakaInfo.set.onduty_off;
            break;
        case DakaType_WorkNoon:
            duty = mDakaInfo.set.offduty_on;
            break;
        }
		
		if (duty != null && duty.is_loc) {
			// A Wi-Fi match counts as in site even without a GPS fix.
			if (mCurWifiPoint != null) {
				return true;
			} else {
				XLocation loc = getCurrentLocation();
				if (loc == null) {
					if (showToast) {
						mToastManager.show(R.string.daka_no_location);
					}
					return false;
				} else {
					double currentLongitude = loc.getLongitude();
					double currentLatitude = loc.getLatitude();
					// Sites are checked in order and the first one in range wins. For example,
					// with range 300 a distance of 287.4 is inside, since the long range is
					// compared as a float.
					for (Site site : mDakaInfo.sites) {
						double lat = site.lat;
						double lng = site.lng;
						double distance = WUtils.calculateLocationDistance(currentLatitude,currentLongitude, lat, lng);
						if (distance <= Float.valueOf(String.valueOf(site.range))) {
							return true;
						}
					}

					// Outside every site: with Wi-Fi off the user is pointed to a suggestion
					// dialog, otherwise a range error toast is shown.
					if (mDakaInfo.sites.size() > 0) {
						if (showToast) {
							if (!WUtils.isWifiEnabled()) {
								showNotInAreaDialog();
							} else {
								mToastManager
										.show(R.string.daka_location_range_error);
							}
						}
						return false;
					} else {
						return true;
					}
				}
			}
		} else {
			return true;
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		// Same record screen as the tvRecord button.
		SystemUtils.launchActivity(this, CheckInRecordUserMonthRecordActivity.class, 
				CheckInRecordUserMonthRecordActivity.buildLaunchBundle(IMKernel.getLocalUser(), 
						VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser()), 
						XApplication.getFixSystemTime()/1000));
	}
	
	@Override
	public void onSetDataContext(String itemId, DataContext context) {
		super.onSetDataContext(itemId, context);
		// Mirrors the photo item's current photos into the list for the open type, so switching
		// types or recreating the screen keeps them. It then re-evaluates OK, because a photo may
		// satisfy the requirement.
		if(itemId.equals(mPicItemId)){
			ArrayList<String> aryTemp = null;
			switch (mDakaType) {
			case DakaType_Work:
				aryTemp = mWorkPics;
				break;
			case DakaType_OffWork:
				aryTemp = mOffWorkPics;
				break;
			case DakaType_OffWorkMorning:
				aryTemp = mOffWorkMorningPics;
				break;
			case DakaType_WorkNoon:
				aryTemp = mWorkNoonPics;
				break;
			default:
				break;
			}
			if (aryTemp != null) {
				aryTemp.clear();
				aryTemp.addAll(getAllPhoto());
			}
			if (mSectionAdapter != null) {
				mSectionAdapter.notifyDataSetChanged();
			}
			if (mDialog != null) {
				WUtils.setViewEnable(mDialog.findViewById(R.id.btnOK),canPhoto());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private void setExplain(String explain){
		switch (mDakaType) {
		case DakaType_Work:
			mWorkExplain = explain;
			
			break;
		case DakaType_OffWork:
			mOffWorkExplain = explain;
			break;
		case DakaType_OffWorkMorning:
			mOffWorkMorningExplain = explain;
			break;
		case DakaType_WorkNoon:
			mOnWorkNoonExplain = explain;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns null for unknown types and for types whose explanation was never set.
	 */
	private String getExplain(){
		String explain = null;
		switch (mDakaType) {
		case DakaType_Work:
			explain = mWorkExplain;
			break;
		case DakaType_OffWork:
			explain = mOffWorkExplain;
			break;
		case DakaType_OffWorkMorning:
			explain = mOffWorkMorningExplain;
			break;
		case DakaType_WorkNoon:
			explain = mOnWorkNoonExplain;
			break;
		default:
			break;
		}
		return explain;
	}
	
	@Override
	public String getWaterMaskType() {
		// Two-punch mode labels only Work as a start; every other type, including the four-punch
		// types, gets the off-work label. Four-punch mode builds a morning or afternoon prefix
		// plus a suffix, and any other mode returns null.
		if (CLOCKIN_TYPE_TWO_TIMES.equals(mDakaInfo.set.type)) {
			return getString(mDakaType == DakaType_Work ? R.string.daka_work: R.string.daka_off_work);
		}
		else if (CLOCKIN_TYPE_FOUR_TIMES.equals(mDakaInfo.set.type)) {
			final String up = getString(R.string.daka_work_4);
			final String off = getString(R.string.daka_off_work_4);
			final String morning = getString(R.string.daka_time_morning);
			final String afternoon = getString(R.string.daka_time_afternoon);
			String str = null;
			switch (mDakaType) {
			case DakaType_Work:
				str = morning + up;
				break;
			case DakaType_OffWork:
				str = afternoon + off;
				break;
			case DakaType_OffWorkMorning:
				str = morning + off;
				break;
			case DakaType_WorkNoon:
				str = afternoon + up;
				break;
			}
			return str;
		}
		return null;
	}

	@Override
	protected void pushAddEvent() {
		// The flag chosen when the dialog opened decides the endpoint: tune-off posts to the
		// vacation path, punches post to /attendance/clockin.
		if (isTuneOffDialog) {
			pushEvent(WQEventCode.HTTP_TuneOff, buildHttpValuesByFillProvider());
		} else {
			pushEvent(WQEventCode.HTTP_Daka, buildHttpValuesByFillProvider());
		}
	}

	/**
	 * Redraws the whole screen from mDakaInfo: clock, which button group is visible, each slot's
	 * button and marker, the user's dot, and the apply functions.
	 */
	protected void updateUI(){
		DakaInfo info = mDakaInfo;
		updateTime();
		// A pending tune-off hides both punch groups and leaves the apply button.
		if (info.tune_off && !info.already_tune_off) {
			findViewById(R.id.btnsTwo).setVisibility(View.GONE);
			findViewById(R.id.btnsFour).setVisibility(View.GONE);
			findViewById(R.id.daka_activity_bt_spec).setVisibility(View.VISIBLE);
		}
		// A finished tune-off replaces all punch controls with the footer and takes priority over
		// every other branch.
		if (info.already_tune_off) {
			findViewById(R.id.tuneOffBottom).setVisibility(View.VISIBLE);
			findViewById(R.id.daka_activity_bt_spec).setVisibility(View.GONE);
			findViewById(R.id.btnsTwo).setVisibility(View.GONE);
			findViewById(R.id.btnsFour).setVisibility(View.GONE);
		} else if (info.clockin == 0) {//无需考勤
			findViewById(R.id.btnsTwo).setVisibility(View.VISIBLE);
			findViewById(R.id.btnsFour).setVisibility(View.GONE);
		} else {
			// updateUI_type_two serves the four-punch layout and updateUI_type_one the two-punch
			// one. A set.type matching neither leaves the groups as they are.
			if (CLOCKIN_TYPE_FOUR_TIMES.equals(info.set.type)) {
				findViewById(R.id.btnsTwo).setVisibility(View.GONE);
				findViewById(R.id.btnsFour).setVisibility(View.VISIBLE);
				updateUI_type_two(info);
			}else if(CLOCKIN_TYPE_TWO_TIMES.equals(info.set.type)){
				findViewById(R.id.btnsTwo).setVisibility(View.VISIBLE);
				findViewById(R.id.btnsFour).setVisibility(View.GONE);
				updateUI_type_one(info);
			}
		}
		if(getCurrentLocation() != null){
			addMyMarker(getCurrentLocation());
		}
		// Reloaded on every redraw, so the apply button follows purchase changes after each submit
		// or refresh.
		getFuncItem();
	}
	
	/**
	 * For each of up and down, an empty slot enables its button with the default label. A recorded
	 * slot disables it, shows "HH:mm" plus a suffix in gray, and puts a marker at the recorded
	 * coordinates.
	 */
	private void updateUI_type_one(DakaInfo info){
		if(info.up.time == 0){
			mBtnWork.setEnabled(true);
			mTextViewWork.setText(R.string.daka_work);
		}else{
			mBtnWork.setEnabled(false);
			// The recorded time is formatted as it arrives from the server or from checkin_date,
			// the same seconds value that updateTime passes after dividing milliseconds by 1000.
			String time = DateFormatUtils.format(info.up.time, DateFormatUtils.getHm());
			mTextViewWork.setText(time + " " + getString(R.string.fun_daka));
			SystemUtils.setTextColorResId(mTextViewWork, R.color.gray);
			if(mUpMarker != null){
				mUpMarker.remove();
				mUpMarker = null;
			}
			mUpMarker = mMap.addMarker(new XMarkerOptions().icon(
					XBitmapDescriptorFactory.fromView(WUtils.markerText(this,R.string.daka_shangban,R.drawable.check_map_out))).position(
					new XLatLng(info.up.lat,info.up.lng)));
		}
		
		if(info.down.time == 0){
			mBtnOffWork.setEnabled(true);
			mTextViewOffWork.setText(R.string.daka_off_work);
		}else{
			mBtnOffWork.setEnabled(false);
            String time = DateFormatUtils.format(info.down.time, DateFormatUtils.getHm());
            mTextViewOffWork.setText(time + " " + getString(R.string.fun_daka));
			SystemUtils.setTextColorResId(mTextViewOffWork, R.color.gray);
			if(mDownMarker != null){
				mDownMarker.destroy();
				mDownMarker = null;
			}
			mDownMarker = mMap.addMarker(new XMarkerOptions().icon(
					XBitmapDescriptorFactory.fromView(WUtils.markerText(this,R.string.daka_xiaban,R.drawable.check_map_out))).position(
					new XLatLng(info.down.lat,info.down.lng)));
		}
	}

	/**
	 * Four slots in display order: up is the morning start, up_off the morning end, down_on the
	 * afternoon start and down the afternoon end. Each follows the empty-enables,
	 * recorded-disables rule.
	 */
	private void updateUI_type_two(DakaInfo info){
		if(info.up.time == 0){
			mBtnWorkMorning.setEnabled(true);
			String str = getString(R.string.daka_time_morning) + getString(R.string.daka_work_4);
			mTextViewWorkMorning.setText(str);
		}else{
			mBtnWorkMorning.setEnabled(false);
            String time = DateFormatUtils.format(info.up.time, DateFormatUtils.getHm());
            mTextViewWorkMorning.setText(time + " " + getString(R.string.fun_daka));
			SystemUtils.setTextColorResId(mTextViewWorkMorning, R.color.gray);
			if(mUpMarker != null){
				mUpMarker.remove();
				mUpMarker = null;
			}
			mUpMarker = mMap.addMarker(new XMarkerOptions().icon(
					XBitmapDescriptorFactory.fromView(WUtils.markerText(this,R.string.daka_shangban_morning,R.drawable.check_map_out))).position(
					new XLatLng(info.up.lat,info.up.lng)));
		}
		if(info.up_off.time == 0){
			mBtnOffworkMorning.setEnabled(true);
			String str = getString(R.string.daka_time_morning) + getString(R.string.daka_off_work_4);
			mTextViewOffWorkMorning.setText(str);
		}else{
			mBtnOffworkMorning.setEnabled(false);
            String time = DateFormatUtils.format(info.up_off.time, DateFormatUtils.getHm());
            mTextViewOffWorkMorning.setText(time + " " + getString(R.string.fun_daka));
			SystemUtils.setTextColorResId(mTextViewOffWorkMorning, R.color.gray);
			if(mUpOffMarker != null){
				mUpOffMarker.destroy();
				mUpOffMarker = null;
			}
			mUpOffMarker = mMap.addMarker(new XMarkerOptions().icon(
					XBitmapDescriptorFactory.fromView(WUtils.markerText(this,R.string.daka_xiaban_morning,R.drawable.check_map_out))).position(
					new XLatLng(info.up_off.lat,info.up_off.lng)));
		}
		
		if(info.down_on.time == 0){
			mBtnWorkNoon.setEnabled(true);
			String str = getString(R.string.daka_time_afternoon) + getString(R.string.daka_work_4);
			mTextViewWorkNoon.setText(str);
		}else{
			mBtnWorkNoon.setEnabled(false);
            String time = DateFormatUtils.format(info.down_on.time, DateFormatUtils.getHm());
            mTextViewWorkNoon.setText(time + " " + getString(R.string.fun_daka));
			SystemUtils.setTextColorResId(mTextViewWorkNoon, R.color.gray);
			if(mDownOnMarker != null){
				mDownOnMarker.destroy();
				mDownOnMarker = null;
			}
			mDownOnMarker = mMap.addMarker(new XMarkerOptions().icon(
					XBitmapDescriptorFactory.fromView(WUtils.markerText(this,R.string.daka_shangban_afternoon,R.drawable.check_map_out))).position(
					new XLatLng(info.down_on.lat,info.down_on.lng)));
		}
		
		// Uses down and mDownMarker, the same slot and marker as the two-punch end.
		if(info.down.time == 0){
			mBtnOffWorkNoon.setEnabled(true);
			String str = getString(R.string.daka_time_afternoon) + getString(R.string.daka_off_work_4);
			mTextViewOffWorkNoon.setText(str);
		}else{
			mBtnOffWorkNoon.setEnabled(false);
            String time = DateFormatUtils.format(info.down.time, DateFormatUtils.getHm());
            mTextViewOffWorkNoon.setText(time + " " + getString(R.string.fun_daka));
			SystemUtils.setTextColorResId(mTextViewOffWorkNoon, R.color.gray);
			if(mDownMarker != null){
				mDownMarker.destroy();
				mDownMarker = null;
			}
			mDownMarker = mMap.addMarker(new XMarkerOptions().icon(
					XBitmapDescriptorFactory.fromView(WUtils.markerText(this,R.string.daka_xiaban_afternoon,R.drawable.check_map_out))).position(
					new XLatLng(info.down.lat,info.down.lng)));
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// On success the buttons show and the rules are applied. On failure pull-to-refresh is
		// re-enabled and a retry panel takes over, whose button restarts the pull refresh.
		if("/attendance/timeparam".equals(event.getStringCode())){
			if(event.isSuccess()){
				mFrameLayoutBtns.setVisibility(View.VISIBLE);
				findViewById(R.id.llRefresh).setVisibility(View.GONE);
				DakaInfo dakaInfo = event.findReturnParam(DakaInfo.class);
				onGetDakaInfoSuccessed(dakaInfo);
			}else{
				enableRefresh();
				findViewById(R.id.llRefresh).setVisibility(View.VISIBLE);
				findViewById(R.id.btnRefresh).setOnClickListener(this);
				mFrameLayoutBtns.setVisibility(View.GONE);
			}
		}else {
			int eventCode = event.getEventCode();
			if (eventCode == WQEventCode.HTTP_Daka) {
				String returnString = (String)event.getMapReturnParam("http_return_string");
				FileLogger.getInstance("daka").log(returnString);
				JSONObject jObj = event.findReturnParam(JSONObject.class);
				// Read before the success check, because the presence id is needed by the
				// follow-up prompt.
				final String presence_id = jObj != null ? jObj.optString("presence_id") : null;
				if(event.isSuccess()){
					// Marks the attached photos as already sent, so the fill item no longer treats
					// them as changed.
					List<PhotoFillItemHandler> handler = getIdPlugins(mPicItemId,PhotoFillItemHandler.class);
					for(PhotoFillItemHandler h : handler){
						h.setPhotoChanged(false);
					}
					// An abnormal punch is followed by a prompt. If function 108 is bought it
					// offers a form, launched by class name, with the presence id; otherwise it
					// offers the record detail for today.
					if(mNeedFillExplain){
						mNeedFillExplain = false;
						if (FunctionManager.getInstance().isBuy("108")) {
							showYesNoDialog(R.string.daka_now_fill, R.string.ok, R.string.daka_dialog_range_error_msg, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(which == DialogInterface.BUTTON_POSITIVE){
										try {
											Bundle bundle = new Bundle();
											bundle.putString("fun_id", "108");
											bundle.putString("presence_id", presence_id);
											bundle.putLong("abnormal_time", System.currentTimeMillis() / 1000);
											Class<?> clazz = Class.forName("com.garbenor.waiqing.ui.approval.abnormal.AbnormalFillActivity");
											SystemUtils.launchActivity(DakaActivity.this, clazz, bundle);
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
							});
						} else {
							showYesNoDialog(R.string.daka_now_fill, R.string.ok, R.string.daka_dialog_range_error_msg_, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(which == DialogInterface.BUTTON_POSITIVE){
										CheckInRecordDetailActivity.launch(DakaActivity.this, System.currentTimeMillis() / 1000);
									}
								}
							});
						}
						
					}
					// The submitted values are the source of the slot's type and coordinates; the
					// time comes from the checkin_date return value.
					HashMap<String, String> values = event.findParam(HashMap.class);
					int type = SystemUtils.safeParseInt(values.get("type"));
					// The first Integer return parameter is checkin_date, the first value
					// DakaRunner adds.
					int time = event.findReturnParam(Integer.class);
					updateDakaInfo(time,type,values);
					updateUI();
					HashMap<String, String> param = event.findParam(HashMap.class);
					// "2" is OffWork and "1" is Work, so the two-punch end and the afternoon end
					// stop the locate service, and either start punch that maps to Work starts it.
					// WorkNoon and OffWorkMorning change nothing.
					if("2".equals(param.get("type"))){
						teardownWork();
					}else if("1".equals(param.get("type"))){
						onWork();
					}
				}
			} else if (eventCode == WQEventCode.HTTP_TuneOff) {
				String returnString = (String)event.getMapReturnParam("http_return_string");
				FileLogger.getInstance("daka").log(returnString);
				if(event.isSuccess()){
					dismissDialog();
					pushEvent("/attendance/timeparam");
				}
			}
		}
	}
	
	public void onWork(){
		LocateManager.startLocateService(null);
	}
	
	public void teardownWork(){
		LocateManager.stopLocateService();
	}
	
	/**
	 * Writes the accepted punch into the matching DakaLocation, so updateUI can disable the button
	 * and draw its marker without fetching again. Missing or bad lat/lng go through
	 * safeParseDouble.
	 */
	private void updateDakaInfo(int time,int type,HashMap<String, String> values){
		double lng = WUtils.safeParseDouble(values.get("lng"));
		double lat = WUtils.safeParseDouble(values.get("lat"));
		DakaLocation dakaLocation = null;
		switch (type) {
		case DakaType_Work:
			dakaLocation = mDakaInfo.up;
			break;
		case DakaType_OffWork:
			dakaLocation = mDakaInfo.down;
			break;
		case DakaType_WorkNoon:
			dakaLocation = mDakaInfo.down_on;
			break;
		case DakaType_OffWorkMorning:
			dakaLocation = mDakaInfo.up_off;
			break;
		}
		if(dakaLocation != null){
			dakaLocation.time = time;
			dakaLocation.lng = lng;
			dakaLocation.lat = lat;
		}
		
	}
	
	/**
	 * Applies freshly fetched or restored rules: enables the UI, replaces site overlays, redraws,
	 * starts Wi-Fi polling when Wi-Fi entries exist, and may auto-open a dialog from the intent
	 * extra.
	 */
	protected void onGetDakaInfoSuccessed(DakaInfo dakaInfo) {
		disableRefresh();
        hideFailView();
        mViewWrap.bringToFront();
        mViewBlank.setVisibility(View.GONE);
		mBtnWork.setEnabled(true);
		mBtnOffWork.setEnabled(true);
		this.mDakaInfo = dakaInfo;
		
		// Old circles and markers are removed first, so a refresh does not leave stale sites on
		// the map.
		for (XCircle xc : mSiteCircles) {
			xc.remove();
		}
		mSiteCircles.clear();
		for (Site site : mDakaInfo.sites) {
			XCircleOptions option = new XCircleOptions();
			XLatLng latLng = new XLatLng(site.lat, site.lng);
			option.center(latLng).radius(site.range)
					.fillColor(Color.argb(76, 107, 159, 70))
					.strokeColor(Color.rgb(107, 159, 70)).strokeWidth(2);
			mSiteCircles.add(mMap.addCircle(option));
		}

		for (XMarker marker : mSiteMarkers) {
			marker.remove();
		}
		mSiteMarkers.clear();
		for (Site site : mDakaInfo.sites) {
			XMarkerOptions markerOptions = new XMarkerOptions()
					.icon(XBitmapDescriptorFactory.fromView(WUtils.markerText(this,R.string.check_location,R.drawable.check_map_pin)))
					.position(new XLatLng(site.lat, site.lng));
			mSiteMarkers.add(mMap.addMarker(markerOptions));
		}

		updateUI();
		
		// Polling starts only if the rules list at least one Wi-Fi, so updateLocation's wifiLists
		// loop always has data.
		if (!WUtils.isCollectionEmpty(mDakaInfo.wifiLists)) {
			getNearByWifi();
		}
		
		// 根据启动参数自动打开打卡对话框
		int openDialogType = getIntent().getIntExtra(Extra_OpenDialogType, 0);
		// Start request: in four-punch mode the morning start comes first and then the afternoon
		// start; in two-punch mode only the start. If every start is done, nothing opens.
		if (openDialogType == 1) {
			if (mDakaInfo.isFourTimes()) {
				if (!mDakaInfo.up.isDakaed()) {
					onClick(findViewById(R.id.btnWorkMorning));
				} else if(!mDakaInfo.down_on.isDakaed()) {
					onClick(findViewById(R.id.btnWorkNoon));
				}
			} else {
				if (!mDakaInfo.up.isDakaed()) {
					onClick(findViewById(R.id.btnWork));
				}
			}
		} else if(openDialogType == 2) {
			if (mDakaInfo.isFourTimes()) {
				if (!mDakaInfo.up_off.isDakaed()) {
					onClick(findViewById(R.id.btnOffworkMorning));
				} else if(!mDakaInfo.down.isDakaed()) {
					onClick(findViewById(R.id.btnOffWorkNoon));
				}
			} else {
				if (!mDakaInfo.down.isDakaed()) {
					onClick(findViewById(R.id.btnOffWork));
				}
			}
		}
		
	}
	
	@Override
	protected void onHandleXHttpException(Event event, XHttpException e) {
		// Error 11004 while Wi-Fi is off gets the same suggestion dialog as isInSite; every other
		// error uses the base handling.
		if (e.getErrorId() == 11004 && !WUtils.isWifiEnabled()) {
			showNotInAreaDialog();
		} else {
			super.onHandleXHttpException(event, e);
		}
	}
	
	/**
	 * Posts the built values plus is_rang=0. It returns checkin_date, status and the whole JSON in
	 * that order; onEventRunEnd looks them up by type.
	 */
	private static class DakaRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {

			HashMap<String, String> values = event.findParam(HashMap.class);
			RequestParams params = new RequestParams(values);
			params.put("is_rang", "0");
			
			JSONObject jObj = doPost(event,"/attendance/clockin", params);
			event.addReturnParam(jObj.getInt("checkin_date"));
			event.addReturnParam(jObj.getString("status"));
			event.addReturnParam(jObj);
			
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Posts the tune-off explanation to the vacation path and returns the JSON response.
	 */
	private static class TuneOffRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {

			HashMap<String, String> values = event.findParam(HashMap.class);
			RequestParams params = new RequestParams(values);
			
			JSONObject jObj = doPost(event,"/attendance/attendance/Vacation", params);
			event.addReturnParam(jObj);
			
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Refreshes the clock and, with a punch dialog open, recomputes its status, mNeedFillExplain
	 * and the photo requirement, then posts this for another tick in 500 ms.
	 */
	protected void updateTime(){
		long time = XApplication.getFixSystemTime();
		Calendar calendar  = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so i-1 indexes a 7-entry weeks array starting at
		// Sunday.
		int i = calendar.get(Calendar.DAY_OF_WEEK);
		String[] weeks = getResources().getStringArray(R.array.weeks);
		if (!isTuneOffDialog) {
			mTextViewTime.setText(DateFormatUtils.format(time/1000,
					DateFormatUtils.getHms()) + "  " + weeks[i-1]);
		}

		if (mDialog != null  && !isTuneOffDialog) {
		    ((TextView)mDialog.findViewById(R.id.tvTime)).setText(mTextViewTime.getText());
		    
		    // Cleared before each recomputation, so a status that returns to normal also drops the
		    // photo requirement.
		    mNeedFillExplain = false;
		    
		    TextView statusText = (TextView)mDialog.findViewById(R.id.tvTip);
			if(mDakaInfo.clockin == 1){
				if(mDakaType == DakaType_Work){
					updateStatusUI(statusText, mDakaInfo.set.onduty, true);
				}else if(mDakaType == DakaType_OffWork){
					updateStatusUI(statusText, mDakaInfo.set.offduty, false);
				}else if(mDakaType == DakaType_OffWorkMorning){
					updateStatusUI(statusText, mDakaInfo.set.onduty_off, false);
				}else if(mDakaType == DakaType_WorkNoon){
					updateStatusUI(statusText, mDakaInfo.set.offduty_on, true);
				}
			}else{
				setNormalStatus(statusText);
			}
			
			// The item and the OK state are touched only when the requirement flips, for example
			// when the clock passes the late threshold while the dialog is open.
			InfoItemAdapter.InfoItem item = InfoItemAdapter.findInfoItemById(mSectionAdapter, mPicItemId);
			if (item != null) {
				boolean mustFit = ismustPhoto();
				if (item.isMustFit() != mustFit) {
					item.updateMustFit(mustFit);
					WUtils.setViewEnable(mDialog.findViewById(R.id.btnOK),canPhoto());
				}
			}
		}
		postDelayed(this, 500);
	}
	
	/**
	 * Sets the status text and colour from the location check and the time difference to the duty
	 * time. Every abnormal outcome also sets mNeedFillExplain.
	 */
	private void updateStatusUI(TextView tv,Duty duty,boolean isUp){
		Calendar currentTime = DateUtils.ThreadLocalCalendar.get();
		currentTime.setTimeInMillis(XApplication.getFixSystemTime());
		int current = 0;
		current += currentTime.get(Calendar.HOUR_OF_DAY)*3600;
		current += currentTime.get(Calendar.MINUTE)*60;
		current += currentTime.get(Calendar.SECOND);
		
		boolean isEnable;
		// Only slots with is_loc check position, and without a toast because this runs every 500
		// ms.
		if(duty.is_loc){
			isEnable = isInSite(false);
		}else{
			isEnable = true;
		}
		
		// A duty time of -1 means only location can make the status abnormal.
		if(duty.time == -1){
			if (isEnable) {
				setNormalStatus(tv);
			} else {
				tv.setText(R.string.daka_status_loc_error);
				setAbnormalStatus(tv);
				mNeedFillExplain = true;
			}
		} else {
			if(isUp){
				// Start punch example: duty time 32400 (9:00) and current 32730 give upDiff 330.
				// With late_time 5 (300 s) that exceeds the limit and is a time error; with
				// late_time 10 (600 s) it is only late; at or before 9:00 it is normal.
				int upDiff = current - duty.time;
				if(upDiff > mDakaInfo.late_time*60){
					if (isEnable) {
						tv.setText(R.string.daka_status_time_error);
					} else {
						tv.setText(getString(R.string.daka_status_loc_error)
								+ "、" + getString(R.string.daka_time_error));
					}
					mNeedFillExplain = true;
					setAbnormalStatus(tv);
				}else if(upDiff > 0){
					if (isEnable) {
						tv.setText(R.string.daka_late);
					} else {
						tv.setText(getString(R.string.daka_status_loc_error) + "、" + getString(R.string.daka_late));
					}
					setAbnormalStatus(tv);
					mNeedFillExplain = true;
				}else{
					if (isEnable) {
						setNormalStatus(tv);
					} else {
						tv.setText(R.string.daka_status_loc_error);
						setAbnormalStatus(tv);
						mNeedFillExplain = true;
					}
				}
			}else{
				// End punch mirrors this. With duty time 64800 (18:00) and current 63900, downDiff
				// is 900. With early_time 10 (600 s) that is a time error, with 20 it is leaving
				// early, and at or after 18:00 it is normal.
				int downDiff = duty.time - current;
				if(downDiff > mDakaInfo.early_time*60){
					if (isEnable) {
						tv.setText(R.string.daka_status_time_error);
					} else {
						tv.setText(getString(R.string.daka_status_loc_error)
								+ "、" + getString(R.string.daka_time_error));
					}
					mNeedFillExplain = true;
					setAbnormalStatus(tv);
				}else if(downDiff > 0){
					if (isEnable) {
						tv.setText(R.string.daka_leave_early);
					} else {
						tv.setText(getString(R.string.daka_status_loc_error) + "、" + getString(R.string.daka_leave_early));
					}
					mNeedFillExplain = true;
					setAbnormalStatus(tv);
				}else{
					if (isEnable) {
						setNormalStatus(tv);
					} else {
						tv.setText(R.string.daka_status_loc_error);
						setAbnormalStatus(tv);
						mNeedFillExplain = true;
					}
				}
			}
		}
	}
	
	/**
	 * Normal status always uses the normal text and green; abnormal only recolours, so callers set
	 * the text first.
	 */
	public void setNormalStatus(TextView textView) {
		textView.setText(R.string.daka_status_normal);
		SystemUtils.setTextColorResId(textView, R.color.green);
	}
	
	public void setAbnormalStatus(TextView textView) {
		SystemUtils.setTextColorResId(textView, R.color.orange);
	}
	
	protected String formatTime(long time){
		long hour = time / 3600;
		long minute = time / 60 % 60;
		if (minute > 9) {
			return hour + ":" + minute;
		} else if (minute > 0) {
			return hour + ":0" + minute;
		} else {
			return hour + ":00";
		}
	}
	
	public void showNotInAreaDialog() {
		showYesNoDialog(R.string.ok, 0, R.string.daka_suggest,R.string.data_not_in_area, null);
	}
	
	@Override
	protected void onGetLocationed(XLocation xlocation, boolean isInMapView) {
	    // Hides the spinners on every fix. Address, marker and camera are updated only for fixes
	    // meant for the map view.
	    super.onGetLocationed(xlocation, isInMapView);
		mProgressPrefresh.setVisibility(View.GONE);
		mTextViewAddress.setVisibility(View.VISIBLE);
		if(mDialog != null && !isTuneOffDialog){
			mDialog.findViewById(R.id.tvAddress).setVisibility(View.VISIBLE);
			mDialog.findViewById(R.id.pbRefresh).setVisibility(View.GONE);
		}
		if(isInMapView){
			updateLocation();
			addMyMarker(xlocation);
			moveToLocation(xlocation);
		}
	}
	
	@Override
	protected void onLocationExpired() {
		super.onLocationExpired();
		mProgressPrefresh.setVisibility(View.GONE);
		updateLocation();
	}
	
	/**
	 * The first move zooms to level 18; later moves only pan, so the user's zoom is kept.
	 */
	private void moveToLocation(XLocation xlocation){
		XLatLng xlatlng = new XLatLng(xlocation.getLatitude(), xlocation.getLongitude());
		if(mHasSetZoom){
			mMap.moveCamera(XCameraUpdateFactory.changeLatLng(xlatlng));
		}else{
			mMap.moveCamera(XCameraUpdateFactory.newLatLngZoom(xlatlng, 18));
		}
		mHasSetZoom = true;
	}
	
	
	
	/**
	 * Finds the first scanned network whose lower-cased SSID and colon-form BSSID equal a
	 * configured entry, then shows its location with a Wi-Fi tip. Otherwise it shows the GPS
	 * address. The result is mirrored into an open punch dialog.
	 */
	@SuppressLint("DefaultLocale")
	private void updateLocation() {
		PointInfo curPointInfo = null;
		if (mWifiDatas != null && mWifiDatas.size() > 0) {
			for (WifiDatas wifi : mWifiDatas) {
				// The configured side is lower-cased in the comparison below; the scanned BSSID is
				// only converted from dashes to colons.
				String ssid = wifi.ssId.toLowerCase();
				String mac = wifi.macAddress;
				boolean success = false;
				if (mac != null) {
					mac = mac.replaceAll("-", ":");
				}
				for (WifiList l : mDakaInfo.wifiLists) {
					if (TextUtils.equals(ssid, l.wifi_ssid.toLowerCase())
							&& TextUtils.equals(mac, l.wifi_mac.toLowerCase())) {
						mProgressPrefresh.setVisibility(View.GONE);
						mTextViewAddress.setVisibility(View.VISIBLE);
						mTextViewWifi.setVisibility(View.VISIBLE);
						mImageViewBacground.setVisibility(View.VISIBLE);
						mTextViewAddress.setText(l.pointInfo.location + "("
								+ getString(R.string.daka_wifi_tips) + ")");
						mTextViewWifi
								.setText(getString(R.string.daka_wifi_enable_tips)); 

						curPointInfo = l.pointInfo;
						// With no GPS fix yet, builds an "lbs" location from the Wi-Fi point,
						// using its range as accuracy. This lets the marker, the camera and checks
						// such as the btnOK guard work from the Wi-Fi alone.
						if (getCurrentLocation() == null) {
							XLocation loc = XMap.getLocateCreator()
									.createLocation("lbs");
							loc.setLatitude(l.pointInfo.lat);
							loc.setLongitude(l.pointInfo.lng);
							loc.setAccuracy(l.pointInfo.range);
							setCurrentLocationvalues(WUtils.locationToMapValues(loc, null));
							addMyMarker(loc);
							moveToLocation(loc);
						}
						// The first match ends both loops, so with several matches the earliest
						// scan entry wins.
						success = true;
						break;
					}
				}
				if (success) {
					break;
				}
			}
		}
		// Assigned on every call, so losing the network clears the point and isInSite falls back
		// to GPS.
		mCurWifiPoint = curPointInfo;
		if (curPointInfo == null) {
			mTextViewWifi.setVisibility(View.GONE);
			mImageViewBacground.setVisibility(View.GONE);
			XLocation loc = getCurrentLocation();
			if (loc != null) {
				// The address text goes through the mock check, so a mocked fix is labelled as
				// such.
				mTextViewAddress.setText(WUtils.getLocationDescCheckMock(loc));
			} else {
				mTextViewAddress.setText(null);
			}
		}
		if (mDialog != null  && !isTuneOffDialog) {
			mDialog.findViewById(R.id.tvAddress).setVisibility(View.VISIBLE);
			mDialog.findViewById(R.id.pbRefresh).setVisibility(View.GONE);
			((TextView) mDialog.findViewById(R.id.tvAddress))
					.setText(mTextViewAddress.getText());
		}
	}
	
	
	/**
	 * The dot and circle are created once and then moved. The circle radius follows the fix's
	 * accuracy, so a coarse fix shows a wide circle.
	 */
	protected void addMyMarker(XLocation loc){
		if(mMyMarker == null){
			mMyMarker = mMap.addMarker(new XMarkerOptions().
					icon(XBitmapDescriptorFactory.fromResource(R.drawable.track_map_dot)).
					anchor(0.5f, 0.5f).
					position(MapUtils.toLatLng(loc)));
		}else{
			mMyMarker.setPosition(MapUtils.toLatLng(loc));
		}
		
		if(mMyCircle == null){
			mMyCircle = mMap.addCircle(new XCircleOptions().
					center(MapUtils.toLatLng(loc)).
					radius(loc.getAccuracy()).
					fillColor(Color.argb(76, 115, 194, 255)).
					strokeColor(Color.rgb(32, 138, 220)).
					strokeWidth(2));
		}else{
			mMyCircle.setCenter(MapUtils.toLatLng(loc));
			mMyCircle.setRadius(loc.getAccuracy());
		}
	}

	@Override
	public boolean isModify() {
		return false;
	}

	@Override
	protected void pushModifyEvent() {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	    // Runs for both dialogs: restores the bottom bar and title and clears mDialog. requestDaka
	    // detaches this listener before replacing a dialog, so the new reference is kept.
	    mFrameLayoutBtns.setVisibility(View.VISIBLE);
        mFrameLayoutTitle.setVisibility(View.VISIBLE);
		if (isTuneOffDialog) {
			isTuneOffDialog = false;
		}
		mDialog = null;
	}
	
	@Override
	public boolean useSameToken() {
		return false;
	}

	@Override
	public void run() {
		// One tick of the clock chain; updateTime posts the next one.
		updateTime();
	}
	
	private void showLocationServerNotOpen() {
		showYesNoDialog(R.string.location_mock_go_setup, R.string.cancel,
				R.string.daka_cellphone_location_service_not_open_tips,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Only the positive button opens the system location settings.
							SystemUtils.launchGPSSetup(DakaActivity.this);
						}
					}
				});
	}
	
	private void dismissPopWindow() {
		if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
			mMenuPopupWindow.dismiss();
		}
	}
	
	/**
	 * Does nothing when no function is available, launches the only one directly, or shows a menu
	 * for several.
	 */
	private void dispatchClickProcessApply() {
		if (mProcessApplyFuncItem == null || mProcessApplyFuncItem.isEmpty()) {
			return;
		}
		if (mProcessApplyFuncItem.size() == 1) {
			LoginResult.FunItem item = mProcessApplyFuncItem.get(0);
			dispatchProcessClick(item.fun_id);
			dismissPopWindow();
		} else if (mProcessApplyFuncItem.size() > 1) {
			showProcessApplicationPop();
		}
	}
	
	/**
	 * Flattens folders into their filtered children, or keeps the folder itself when it has none.
	 * It then appends to childsQueueList the items whose id is in filterFun and that are bought.
	 */
	private void getApplyFunItem(final List<LoginResult.FunItem> folders,List<LoginResult.FunItem> childsQueueList,
										List<String> filterFun){
		List<LoginResult.FunItem> queueList = new ArrayList<LoginResult.FunItem>();
		for (LoginResult.FunItem l:folders){
			List<LoginResult.FunItem> list = l.getFilterChilds();
			if(list.size() > 0){
				queueList.addAll(list);
			}else {
				queueList.add(l);
			}
		}
		
		for(LoginResult.FunItem la :queueList){
			if(filterFun.contains(la.fun_id)){
				if (FunctionManager.getInstance().isBuy(la.fun_id)) {
					childsQueueList.add(la);
				}
			}
			
		}
	};
	
	/**
	 * Loads function folders asynchronously, keeps the bought leave, travel, overtime and tune-off
	 * entries, and passes the list to the main-thread handler, which updates the apply button.
	 */
	private void getFuncItem(){
		FunctionManager.getInstance().asyncLoadFunFolders(new FunctionManager.FunFolderLoadListener() {
			@Override
			public void onFunFolderLoaded(final List<LoginResult.FunItem> folders) {
				List<LoginResult.FunItem> childsQueueList = new ArrayList<LoginResult.FunItem>();
				List<String> filterFun = new ArrayList<String>();
				filterFun.add("2"); //请假
				filterFun.add("3");//出差
				filterFun.add("104");//加班
				filterFun.add("107");//调休
				getApplyFunItem(folders,childsQueueList,filterFun);
				// The list is sent through the handler so sorting and view changes run on the
				// thread that created the activity.
				Message msg = Message.obtain();
				msg.obj = childsQueueList;
				handler.sendMessage(msg);
			}
		});
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if( msg.obj instanceof List){
				mProcessApplyFuncItem = (List<LoginResult.FunItem>)msg.obj;
				// Sorts by numeric id, so ids 104, 2, 107 and 3 end up as 2, 3, 104, 107, which is
				// also the menu order.
				Collections.sort(mProcessApplyFuncItem, new Comparator<LoginResult.FunItem>() {
					@Override
					public int compare(LoginResult.FunItem lhs, LoginResult.FunItem rhs) {
						return WUtils.safeParseInteger(lhs.fun_id) - WUtils.safeParseInteger(rhs.fun_id);
					}
				});
				setUpProcessView(mProcessApplyFuncItem);
			}
			return false;
        }
    });
	
	/**
	 * The button is hidden for an empty list, labelled with the single function's name for one
	 * entry, and labelled with the generic apply text for several.
	 */
	private void setUpProcessView(List<LoginResult.FunItem> list){
		mBtnSpec.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
		if(mBtnSpec.getVisibility() == View.VISIBLE){
			if(list.size() == 1){
				mBtnSpec.setText(list.get(0).name);
			}
			if (list.size() > 1){
				mBtnSpec.setText(getString(R.string.daka_apply));
			}
		}
	}
	
	private String getProcessName(String fid){
		String str = "";
		if("2".equals(fid)){ //请假
			str = WUtils.getString(R.string.var_qingjia);
		}
		if("3".equals(fid)){
			str = WUtils.getString(R.string.var_chuchai); //出差
		}
		
		if("104".equals(fid)){// 加班
			str = WUtils.getString(R.string.var_jiaban);
		}
		
		if("107".equals(fid)){// 调休
			str = WUtils.getString(R.string.tune_off);
		}
		
		return str;
	}
	
	/**
	 * The menu is built on first use from the list at that moment and reused afterwards. Each id
	 * gets its icon, and other ids get none.
	 */
	private void showProcessApplicationPop(){
		if (mMenuPopupWindow == null) {
			ListView itemList = new ListView(this);
			itemList.setDivider(null);
			itemList.setDividerHeight(0);
			// 50 dp per row plus 16 dp of padding; three items make the popup 166 dp tall and 120
			// dp wide.
			int itemHeight = mProcessApplyFuncItem.size() * 50;
			mMenuPopupWindow = new PopupWindow(itemList,
					SystemUtils.dipToPixel(this, 120),
					SystemUtils.dipToPixel(this, itemHeight+16));
			itemList.setPadding(0,  SystemUtils.dipToPixel(this, 8), 0,  SystemUtils.dipToPixel(this, 2));
			mMenuPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.daka_popwindow_process_bg));
			mMenuPopupWindow.setAnimationStyle(R.style.popup_right_top_animtion);
			mMenuPopupWindow.setFocusable(true);
			ProcessMenuAdapter menuAdapter = new ProcessMenuAdapter(this);
			for (LoginResult.FunItem item : mProcessApplyFuncItem){
				if("2".equals(item.fun_id)){
					menuAdapter.addItem(new com.garbenor.common.menu.Menu(item.fun_id,item.name).setIcon(R.drawable.daka_func_icon_qinjia));
				}else if("3".equals(item.fun_id)){
					menuAdapter.addItem(new com.garbenor.common.menu.Menu(item.fun_id,item.name).setIcon(R.drawable.daka_func_icon_chuchai));
				}else if("104".equals(item.fun_id)){
					menuAdapter.addItem(new com.garbenor.common.menu.Menu(item.fun_id,item.name).setIcon(R.drawable.daka_func_icon_jiaban));
				}else if("107".equals(item.fun_id)){
					menuAdapter.addItem(new com.garbenor.common.menu.Menu(item.fun_id,item.name).setIcon(R.drawable.daka_func_icon_tiaoxiu));
				}else{
					menuAdapter.addItem(new com.garbenor.common.menu.Menu(item.fun_id,item.name));
				}
			}
			itemList.setAdapter(menuAdapter);
			itemList.setOnItemClickListener(this);
		}
		// The popup is shown only on API level KITKAT and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mMenuPopupWindow.showAtLocation(mBtnSpec, Gravity.BOTTOM | Gravity.RIGHT, WUtils.dipToPixel(70), WUtils.dipToPixel(125));
		}
	}
	
	/**
	 * Maps each id to its apply screen by class name and passes fun_id. Unknown ids launch
	 * nothing, and a missing class is only logged.
	 */
	private void dispatchProcessClick (String funId){
		try {
			Class<?> clazz = null;
			if("2".equals(funId)){
				clazz = Class.forName("com.garbenor.waiqing.ui.approval.askleave.AskLeaveActivity");
			}else if("3".equals(funId)){
				clazz = Class.forName("com.garbenor.waiqing.ui.approval.travel.TravelActivity");
			}else if("104".equals(funId)){
				clazz = Class.forName("com.garbenor.waiqing.ui.approval.overtime.OverTimeActivity");
			}else if("107".equals(funId)){
				clazz = Class.forName("com.garbenor.waiqing.ui.approval.rest.RestActivity");
			}
			if (null != clazz){
				Bundle bundle = new Bundle();
				bundle.putString("fun_id", funId);
				SystemUtils.launchActivity(DakaActivity.this, clazz, bundle);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			com.garbenor.core.FileLogger.getInstance("activity").log("process activity not found");
		}
	} 
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only Menu items from the process popup are handled here; the popup closes after
		// launching.
		if (item instanceof com.garbenor.common.menu.Menu) {
			dispatchProcessClick(((com.garbenor.common.menu.Menu) item).getStringId());
			dismissPopWindow();
		}
	};
}
