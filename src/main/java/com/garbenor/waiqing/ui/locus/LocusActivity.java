/*
 * Shows one user's movement track for a chosen day, either on a map or as a timeline list. When
 * the map is ready, requestTrack pushes a LocusTrack event. GetLocusRunner fetches the points and
 * splits them into stays, moving segments and gaps, then returns a TrackInfo and a LocusInfo.
 * onEventRunEnd passes these to handleLocus, which rebuilds the markers, polylines, summary
 * banner, error bar and list adapter. Taps on markers, lines or list rows go through
 * setSelectLocus or setSelectLine, which show a floating detail view and keep the list selection
 * in step. Day switching shifts mChooseTime first and undoes the shift if that request fails.
 */
package com.garbenor.waiqing.ui.locus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.CountDownLatchUtils;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.XPolyline;
import com.garbenor.map.XPolylineOptions;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.locate.LocateReply;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.ViewParentProvider;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewWithMarkerFencePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewZoomControlsPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.AdjustHeightListView;
import com.garbenor.waiqing_core.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as a plugin in onCreate, so its onTabButtonClicked and
 * onAddHttpParam callbacks are invoked by the plugin mechanism; the overridden getters supply the
 * shown user id, name and day to the interfaces it implements.
 */
public class LocusActivity extends XMapActivity implements TabButtonClickActivityPlugin,
	MapUIActivityPlugin,LocateUserActivityPlugin.LocateUserInterface,AdapterView.OnItemClickListener,
	MapViewWithMarkerFencePlugin.FenceInterface,HttpParamActivityPlugin{
	
	/**
	 * Used only as the fallback for the "list_mode" launch extra; because it is static, setting it
	 * changes the starting mode of every later LocusActivity.
	 */
	public static boolean DefaultListMode;
	
	/**
	 * Holds the timeline rows from TrackInfo.locusItems. It is also the source that selection code
	 * walks to find rows by id, even while the list view has not been created yet.
	 */
	private LocusAdapter mLocusAdapter;
	
	private String mUserId;
	private String mUserName;
	/**
	 * The day being shown, as a millisecond timestamp. clickPreDay and clickNextDay shift it by
	 * 86,400,000 ms, a HistoryLocusActivity result replaces it, and updateTitle divides it by 1000
	 * before formatting.
	 */
	private long mChooseTime;
	/**
	 * Both of these are filled only when the loaded day is today, and are passed to
	 * HistoryLocusActivity; they stay null until today's track has been loaded once.
	 */
	private String mTodayMileage;
	private String mTodayStatus;
	
	/**
	 * Copy of LocusInfo.is_location from the last load; switchListMode checks it together with
	 * mIsTuneOff to decide whether to show the no-result text.
	 */
	private boolean mIsLocation;
	/**
	 * onActivityResult reacts only to this request code together with RESULT_OK, so results from
	 * other launched activities never reload the track.
	 */
	private int mRequestCodeHistory = generateRequestCode();
	
	private View mViewError;
	private TextView mTextViewError;
	
	private TextView mTextViewLocusInfo;
	private ListView mListViewLocus;
	
	/**
	 * Set by hitTestLine as a side result (the screen point on the line nearest the tap) and read
	 * right after by onMapClick to anchor the line detail view.
	 */
	private Point mLocusLineClickPoint;
	
	/**
	 * Highlight overlay drawn over the selected segment; clearSelectStatus removes it, so it must
	 * be kept here to be removable later.
	 */
	private XPolyline mLocusLastSelectPolyLine;
	/**
	 * Marker currently drawn in its selected style; clearSelectStatus redraws its icon unselected
	 * and then forgets it.
	 */
	private XMarker mLastSelectMarker;
	
	/**
	 * At most one marker per point id: addLocusMarker removes the previous marker whenever it
	 * stores a new one under the same id.
	 */
	private HashMap<String, XMarker> mMapIdToLocusMarker = new HashMap<String, XMarker>();
	/**
	 * Segments keyed by the id of their first point; hitTestLine scans these and
	 * requestSelectLocusLine looks them up by a row id.
	 */
	private HashMap<String,LocusLine> mLocusLines = new HashMap<String, LocusActivity.LocusLine>();
	/**
	 * Gap segments keyed by the id of their first point. A key present here means the segment is
	 * drawn dotted, its detail shows gap text instead of move text, and addSelectLocusLine draws
	 * no highlight for it.
	 */
	private HashMap<String, DashInfo> mLocusDashLines = new HashMap<String, DashInfo>();
	
	/**
	 * The most recent track event; results of older track events are ignored in onEventRunEnd, so
	 * fast day switching only applies the last request.
	 */
	private Event mTrackEvent;
	private boolean mNeedBackListMode;//在列表模式时，点击流动点等，切换到地图，需要记录这个状态
	/**
	 * True for a vacation day without location; the list is then emptied and list mode shows the
	 * tune-off text.
	 */
	private boolean mIsTuneOff;
	/**
	 * Summary of the last successful load; used for the chat phone number, the polyline width and
	 * the error bar's click handling.
	 */
	private LocusInfo mLocusInfo;
	/**
	 * Ids of the first and last normal points; createMarkerView, setSelectLocus and the list rows
	 * compare point ids against them to pick start or end visuals. handleLocus resets both.
	 */
	private String mStartLocusId,mEndLocusId;
	
	/**
	 * Its previous/next controls are disabled during a day switch and enabled again when any track
	 * event ends.
	 */
	private SwitchDataPlugin mSwitchDataPlugin;
	/**
	 * Pending day switch: -1 none, 1 previous day, 2 next day. If the current track event fails,
	 * onEventRunEnd undoes the shift; for example, after clickPreDay it adds 86,400,000 ms back.
	 */
	private int clickPreOrNextType = -1;
	private RelativeLayout mIvPreDay;
	private RelativeLayout mIvNextDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras written by buildLaunchBundle; a missing "time" falls back to the application's
		// fixed system time, i.e. today.
		mUserId = getIntent().getStringExtra("id");
		mUserName = getIntent().getStringExtra("name");
		mChooseTime = getIntent().getLongExtra("time", XApplication.getFixSystemTime());

		mIvPreDay = (RelativeLayout) findViewById(R.id.locus_activity_rl_pre);
		mIvNextDay = (RelativeLayout) findViewById(R.id.locus_activity_rl_next);
		
		mTextViewLocusInfo = (TextView)findViewById(R.id.tvLocusInfo);
		mViewError = findViewById(R.id.viewError);
		mTextViewError = (TextView)findViewById(R.id.tvError);
		mViewError.setVisibility(View.GONE);
		// Moves the title bar's background onto viewTop and clears it from the title bar, so only
		// viewTop draws that background.
		findViewById(R.id.viewTop).setBackgroundDrawable(mRelativeLayoutTitle.getBackground());
		mRelativeLayoutTitle.setBackgroundResource(0);
		
		// LocusTrack requests are run by GetLocusRunner; LocusBusinessList uses a generic list
		// runner that parses BusinessDataGroup items into the event's List return value.
		mEventManager.registerEventRunner(URLUtils.LocusTrack, new GetLocusRunner());
		mEventManager.registerEventRunner(URLUtils.LocusBusinessList, 
					new SimpleGetListRunner(URLUtils.LocusBusinessList, BusinessDataGroup.class));
		
		addAndManageEventListener(URLUtils.LocusGetFence);
		
		registerPlugin(new MapViewWithMarkerFencePlugin().setFenceInterface(this));
		// Registering the activity itself is what routes onTabButtonClicked and onAddHttpParam to
		// the methods below.
		registerPlugin(this);
		registerPlugin(new LocusUIActivityPlugin((FrameLayout)findViewById(R.id.viewContent)));
		
		getTabButtonAdapter().addItem(R.string.history_guiji, R.drawable.tab_btn_history);
		// Lets other modules extend the activity after the history tab has been added but before
		// the chat and power tabs.
		for(LocusActivityCreatePlugin plugin:XApplication.getManagers(LocusActivityCreatePlugin.class)){
			plugin.onLocusActivityCreated(this);
		}
		// The chat tab is added only when the shown user is not the logged-in user.
		if(IMKernel.isLocalUser(mUserId) == false){
			getTabButtonAdapter().addItem(R.string.approval_chat, R.drawable.tab_btn_chat);
		}
		registerPlugin(new LocateUserActivityPlugin(this));
		
		mSwitchDataPlugin = new SwitchDataPlugin();
		registerPlugin(mSwitchDataPlugin);
		// The power tab starts hidden; switchListMode shows it and switchLocusMapMode hides it
		// again.
		getTabButtonAdapter().addItem(new TabButtonAdapter.TabButtonInfo(getString(R.string.locus_power), 
				R.drawable.tab2_btn_battery).setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						launchLocusPowerActivity();
					}
				}));
		getTabButtonAdapter().hideItem(R.string.locus_power);
		
		// The zoom controls go in at index 0 of viewRightBtn, right aligned with small margins, so
		// they sit above the buttons already there.
		registerPlugin(new MapViewZoomControlsPlugin().setViewParentProvider(new ViewParentProvider() {
			
			@Override
			public void onAddView(View view) {
				LinearLayout linearLayout = (LinearLayout)findViewById(R.id.viewRightBtn);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.RIGHT;
				params.bottomMargin = WUtils.dipToPixel(8);
				params.rightMargin = WUtils.dipToPixel(3);
				linearLayout.addView(view, 0,params);
			}
		}));
		registerPlugin(new LocusActivityMapButtonModeSwitchPlugin());
		
		mLocusAdapter = new LocusAdapter();
		// Multi-select is needed because setSelectLine marks a gap row together with the gap rows
		// after it.
		mLocusAdapter.setMultiSelectMode(); 
		
		updateTitle();
		// An explicit "list_mode" extra wins; otherwise the static DefaultListMode decides the
		// starting mode.
		if(getIntent().getBooleanExtra("list_mode", DefaultListMode)){
			switchListMode();
		}
		mIvPreDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickPreDay();
			}
		});
		mIvNextDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moving past today is refused with a toast; the check compares day strings, so
				// any time on the current day blocks it.
				if(choiceIsCurrentDay()){
					ToastManager.getInstance().show(R.string.waiqing_core_no_locus_tips);
				}else {
					clickNextDay();
				}
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.locus_activity;
	}
	
	public static void launch(Activity activity,String userId,String userName,long time){
		// Opens the activity with the same extras that onCreate reads back.
		SystemUtils.launchActivity(activity, LocusActivity.class, buildLaunchBundle(userId, userName, time));
	}
	
	public static Bundle buildLaunchBundle(String userId,String userName,long time){
		Bundle bundle = new Bundle();
		bundle.putString("id", userId);
		bundle.putString("name", userName);
		bundle.putLong("time", time);
		return bundle;
	}
	
	@Override
	public void onXBackPressed() {
		// Set when a list row opened the map; back then returns to the list once instead of
		// leaving the activity.
		if(mNeedBackListMode){
			mNeedBackListMode = false;
			switchListMode();
		}else{
			super.onXBackPressed();
		}
	}
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		// Rotate and tilt gestures are turned off before the first track request; requestTrack is
		// made here because it needs the map and clears it.
		getMap().getUiSettings().setRotateGesturesEnabled(false);
		getMap().getUiSettings().setTiltGesturesEnabled(false);
		requestTrack();
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> mapHttpParam) {
		// Adds the shown user's id as "uid" to HTTP requests built through the plugin mechanism.
		mapHttpParam.put("uid", getUserId_2());
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo checkedInfo) {
		// Returns true for the two tabs handled here. Chat needs mLocusInfo for the phone number,
		// so before the first load the click is swallowed without action.
		if(checkedInfo.getId().equals(getString(R.string.approval_chat))){
			if(mLocusInfo != null){
				LocusUtils.showContactMenu(this, mUserId, mUserName, mLocusInfo.phone);
			}
			return true;
		}else if(checkedInfo.getId().equals(getString(R.string.history_guiji))){
			// History gets today's status and mileage, which are null until today's track has been
			// loaded.
			Bundle bundle = new Bundle();
			bundle.putString("id", getUserId_2());
			bundle.putString("status", mTodayStatus);
			bundle.putString("length", mTodayMileage);
			SystemUtils.launchActivityForResult(this, HistoryLocusActivity.class, bundle, mRequestCodeHistory);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// History returns the picked day in "time". The click type is reset so a later failure
		// will not undo a shift that never happened.
		if(requestCode == mRequestCodeHistory && resultCode == RESULT_OK){
			mChooseTime = data.getLongExtra("time", XApplication.getFixSystemTime());
			clickPreOrNextType = -1;
			updateTitle();
			requestTrack();
		}
	}

	/**
	 * Clears every map overlay before the request, including markers still held in
	 * mMapIdToLocusMarker; handleLocus rebuilds them. The event is stored so only its result is
	 * applied, and the business dialog is hidden.
	 */
	public synchronized void requestTrack(){
		getMap().clear();
		mTrackEvent = pushEvent(URLUtils.LocusTrack, 
				 new HttpMapValueBuilder()
					 .put("uid", getUserId_2())
					 .put("day", WUtils.timeStampToHttpParam(mChooseTime))
					 .put("show_error", "1")
					 .build(),
				 CountDownLatchUtils.buildCountDownLatch(this));
		if(mBusinessDetailView != null){
			mBusinessDetailView.setVisibility(View.GONE);
		}
	}
	
	public void updateTitle(){
		// The first LocusTitlePlugin takes over the title and returns; without one the title is
		// "name(date)", the date formatted from mChooseTime divided by 1000.
		for(LocusTitlePlugin plugin:getPlugins(LocusTitlePlugin.class)){
			plugin.onUpdateLocusTitle(mTextViewTitle, mUserName, mChooseTime);
			return;
		}
		StringBuffer sb = new StringBuffer(mUserName).append("(")
				.append(DateFormatUtils.format(mChooseTime/1000, DateFormatUtils.getMd()))
				.append(")");
		mTextViewTitle.setText(sb);
	}
	
	@Override
	public String getUserId_2() {
		return mUserId;
	}
	
	@Override
	public String getUserName() {
		return mUserName;
	}

	@Override
	public long getDayTime() {
		return mChooseTime;
	}
	
	public boolean isListMode() {
		// False until switchListMode has created the list view.
		return mListViewLocus != null && mListViewLocus.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Routes a list tap to a map selection: normal points select themselves, turn items select
	 * only when they carry business, and line rows select their segment.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null){
			if(obj instanceof LocusPoint){
				LocusPoint point = (LocusPoint)obj;
				if(isNormalLocus(point)){
					requestSelectLocusPoint(point);
				}else{
					// Rows with location_type 5 are never selectable from the list.
					if(point.location_type == 5){//造假数据
						return;
					}
					// Walks backwards from the tapped gap row until it reaches a gap segment key
					// or a normal row. For example, with rows [stay A, line A, gap B, gap C] and a
					// tap on C: C is not a key, so i moves back to B; B is not normal, so the next
					// pass checks B's id against the gap keys.
					int i = position - 1;
					LocusItem item = point;
					do{
						if(mLocusDashLines.containsKey(item.getId())){
							requestSelectLocusLine(item.getId());
							return;
						}
						// Line rows have status 0 and never count as normal, so the walk passes
						// over them; their id, which is their first point's id, is still checked
						// against the gap keys.
						if(i >= 0){
							Object prevObj = parent.getItemAtPosition(i);
							if(prevObj == null){
								return;
							}
							if(prevObj instanceof LocusItem){
								item = (LocusItem)prevObj;
								if(isNormalLocus(item)){
									// Selects the segment starting at the normal row; if there is
									// none, falls back to a gap detail anchored at that normal
									// point.
									if(requestSelectLocusLine(item.getId()) == false){
										requestSelect(point, item);
									}
									return;
								}
							}
						}
					}while(--i >= 0);
				}
			}else if(obj instanceof LocusTurnItem){
				LocusTurnItem locusTurnItem = (LocusTurnItem)obj;
				// Turn items without business have nothing to show.
				if(locusTurnItem.getLocusPoint().business_list.size() > 0){
					LocusPoint point = locusTurnItem.getLocusPoint();
					requestSelectLocusPoint(point);
				}
			}else if(obj instanceof LocusLineItem){
				LocusLineItem locusLineItem = (LocusLineItem) obj;
				requestSelectLocusLine(locusLineItem.locuses.get(0).getId());
			}
		}
	}
	
	public void requestSelect(LocusItem curItem,LocusItem normalItem){
		// Centers on the normal point while keeping the current zoom, and shows the gap's text
		// there.
		getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(normalItem.getLocusPoint().getLatLng(),
				getMap().getCameraPosition().getZoom()));
		switchLocusMapMode();
		
		View view = SystemUtils.inflate(this, R.layout.locus_line_detail);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		View viewArrow = view.findViewById(R.id.ivArrow);
		view.findViewById(R.id.ivDetailClose).setOnClickListener(this);
		
		LocusPoint point = curItem.getLocusPoint();
		long time = point.time;
		long endTime = point.last_time;
		StringBuffer sb = new StringBuffer();
		// When location was needed, the text is "no track", then the duration and the time range
		// on a second line; getStayTime reads the difference as seconds, and a zero or negative
		// difference leaves only the label.
		if(point.need_loc){
			sb.append(getString(R.string.locus_no_track));
			long duration = endTime - time;
			if(duration > 0){
				sb.append(" ");
				sb.append(getStayTime(duration,false,true));
				sb.append("\n");
				sb.append("(")
						.append(DateFormatUtils.format(time, DateFormatUtils.getHm()))
						.append("~")
						.append(DateFormatUtils.format(endTime, DateFormatUtils.getHm()))
						.append(")");
			}
		}else{
			sb.append(DateFormatUtils.format(time, DateFormatUtils.getHm()))
					.append("~")
					.append(DateFormatUtils.format(endTime, DateFormatUtils.getHm()))
					.append(point.error_msg);
		}
		tvTime.setText(sb.toString());
		XLatLng ll = normalItem.getLocusPoint().getLatLng();
		getLocusUIActivityPlugin().setDetailView(view, ll,0);
		getLocusUIActivityPlugin().animateShowDetailView(viewArrow.getPaddingLeft());
		
		// Added without clearing, so earlier selected rows stay marked as well.
		mLocusAdapter.addSelectItem(curItem);
	}
	
	public void requestSelectLocusPoint(LocusPoint point){
		// A LocusBusinessClickPlugin that returns true handles the click alone and stops
		// everything below.
		if(point.business_list.size() > 0){
			for(LocusBusinessClickPlugin p:XApplication.getManagers(LocusBusinessClickPlugin.class)){
				if(p.onLocusBusinessClicked(this, point.business_list)){
					return;
				}
			}
		}
		if(point.business_list.size() > 0){
			// With business, the flag makes onEventRunEnd open the detail activity directly if the
			// list returns exactly one group; setSelectLocus pushes that request.
			mLaunchDetailWhenGetBusiness = true;
			setSelectLocus(point);
		}else{
			// Stored as pending, then applied at once by setSelectCamera after the camera move;
			// the same path also sets mNeedBackListMode.
			mLocusSelectAfterCameraChange = point;
			getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(point.getLatLng(),
					getMap().getCameraPosition().getZoom()));
			switchLocusMapMode();
			setSelectCamera();
		}
	}
	
	public boolean requestSelectLocusLine(String id){
		// The segment whose first point has this id. Returns false when there is none, so callers
		// can fall back to other handling.
		mLocusSelectLineAfterCameraChange = mLocusLines.get(id);
		if(mLocusSelectLineAfterCameraChange != null){
			XLatLngBounds.Builder builder = new XLatLngBounds.Builder();
			for(LocusPoint point:mLocusSelectLineAfterCameraChange.locuses){
				builder.include(point.getLatLng());
			}
			// Fits the camera to all of the segment's points with 30 dp padding before the detail
			// view is placed.
			getMap().moveCamera(XCameraUpdateFactory.newLatLngBounds(builder.build(), 
					SystemUtils.dipToPixel(this, 30)));
			switchLocusMapMode();
			setSelectCamera();
			return true;
		}else{
			return false;
		}
	}
	
	public void switchListMode(){
		// The list view is created and wired once, on first use; later calls only show it.
		if(mListViewLocus == null){
			mListViewLocus = (ListView)findViewById(R.id.lv);
			WUtils.initListView(mListViewLocus);
			mListViewLocus.setOnItemClickListener(this);
			mListViewLocus.setBackgroundColor(getResources().getColor(R.color.bg_color));
			mListViewLocus.setAdapter(mLocusAdapter);
		}
		mListViewLocus.setVisibility(View.VISIBLE);
		getTabButtonAdapter().hideItem(R.string.locus_ta_location);
		getTabButtonAdapter().showItem(R.string.locus_power);
		
		if(mBusinessDetailView != null){
			mBusinessDetailView.setVisibility(View.GONE);
		}
		// Only a vacation day without location shows the tune-off text in list mode.
		if(mIsTuneOff && mIsLocation == false){
			getBaseScreen().showNoResultView();
			getBaseScreen().setNoResultTextId(R.string.is_tune_off_day);
		}else{
			getBaseScreen().hideNoResultView();
		}
		
		// Reports the map as hidden to listeners; switchLocusMapMode reports it visible again.
		notifyMapVisibleChange(false);
	}
	
	public void switchLocusMapMode(){
		if(mListViewLocus != null){
			mListViewLocus.setVisibility(View.GONE);
		}
		getTabButtonAdapter().showItem(R.string.locus_ta_location);
		getTabButtonAdapter().hideItem(R.string.locus_power);
		getBaseScreen().hideNoResultView();
		
		notifyMapVisibleChange(true);
	}
	
	@Override
	public void onCameraChangeFinish(XCameraPosition cameraPosition) {
		// Any camera change finishing also applies a pending selection, although the request
		// methods usually apply it right away.
		super.onCameraChangeFinish(cameraPosition);
		setSelectCamera();
	}
	
	private LocusPoint mLocusSelectAfterCameraChange;
	private LocusLine mLocusSelectLineAfterCameraChange;
	public void setSelectCamera(){
		// Each pending selection is applied once and then cleared. Both set mNeedBackListMode, so
		// back returns to the list.
		if(mLocusSelectAfterCameraChange != null){
			setSelectLocus(mLocusSelectAfterCameraChange);
			mNeedBackListMode = true;
			mLocusSelectAfterCameraChange = null;
		}
		if(mLocusSelectLineAfterCameraChange != null){
			setSelectLine(mLocusSelectLineAfterCameraChange, null);
			mNeedBackListMode = true;
			mLocusSelectLineAfterCameraChange = null;
		}
	}
	
	public BusinessDataGroupAdapter createBusinessDataGroupAdapter(boolean isSingleMode){
		// Group rows come from BusinessDataAdapter through LocusBusinessItemAdapterWrapper. A
		// click reads the BusinessDataGroup from the view's tag and opens its detail; single mode
		// also hides the group icon.
		BusinessDataGroupAdapter adapter = new BusinessDataGroupAdapter(isSingleMode);
		BusinessDataAdapter itemAdapter = new BusinessDataAdapter();
		adapter.setItemAdaper(itemAdapter)
				.setIsFilterChildEmpty(false)
				.setChildAdapter(new LocusBusinessItemAdapterWrapper(itemAdapter, 
							getUserId_2(),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BusinessDataGroup data = (BusinessDataGroup)v.getTag();
						launchBusinessDetailActivity(data);
					}
				}).setSingleMode(isSingleMode));
		return adapter;
	}
	
	private boolean mLaunchDetailWhenGetBusiness;
	private View mBusinessDetailView;
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(URLUtils.LocusTrack)){
			// The switch controls are enabled again when any track event ends, success or not, so
			// a stale request also unlocks them.
			mSwitchDataPlugin.setNextViewEnable(true);
			mSwitchDataPlugin.setPreViewEnable(true);
			mIvNextDay.setEnabled(true);
			mIvPreDay.setEnabled(true);
			// Only the latest track event is applied; results of earlier ones are dropped.
			if(event.isSuccess() && event.equals(mTrackEvent)){
				clickPreOrNextType = -1;
				updateTitle();
				handleLocus(event.findReturnParam(TrackInfo.class), event.findReturnParam(LocusInfo.class));
			}else if(event.equals(mTrackEvent)){
				// The current request failed, so the optimistic day shift is undone. Example:
				// clickNextDay added 86,400,000 ms (type 2), so the same amount is subtracted and
				// the shown day stays the one that last loaded.
				if (clickPreOrNextType == 1) {
					mChooseTime += 24 * 3600 * 1000;
				} else if (clickPreOrNextType == 2) {
					mChooseTime -= 24 * 3600 * 1000;
				}
				clickPreOrNextType = -1;
			}
		}else if(event.isEventCode(URLUtils.LocusBusinessList)){
			if(event.isSuccess()){
				List<BusinessDataGroup> list = event.findReturnParam(List.class);
				// An empty list shows nothing. One group gives a popup anchored at the point; more
				// than one gives a centered dialog.
				if(list.size() > 0){
					if(list.size() == 1){
						// Set by requestSelectLocusPoint; it is cleared first so it acts only
						// once.
						if(mLaunchDetailWhenGetBusiness){
							mLaunchDetailWhenGetBusiness = false;
							launchBusinessDetailActivity(list.get(0));
						}
						
						BusinessDataGroupAdapter adapter = createBusinessDataGroupAdapter(true);
						adapter.replaceAll(list);
						
						// Every row of the single group is stacked into one vertical layout,
						// because the popup is not a list.
						final LinearLayout view = new LinearLayout(this);
						view.setOrientation(LinearLayout.VERTICAL);
						int size = adapter.getCount();
						for(int i=0;i<size;++i){
							view.addView(adapter.getView(i, null, view),new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						}
						view.setBackgroundResource(R.drawable.track_map2_info_bg);
						view.setPadding(WUtils.dipToPixel(12), WUtils.dipToPixel(10), 
								WUtils.dipToPixel(12), WUtils.dipToPixel(10));
						
						// Wraps the content so it gets the edit wrapper's delete control; deleting
						// just closes the detail view.
						EditAdapterWrapper wrapper = new EditAdapterWrapper(new HideableAdapter() {
							
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								return view;
							}
						});
						
						wrapper.setOnDelListener(new EditAdapterWrapper.OnDelListener() {
							@Override
							public void onDelClickListener(Object obj) {
								getLocusUIActivityPlugin().clearDetailView();
							}
						});
						
						LinearLayout linearLayout = new LinearLayout(this);
						linearLayout.setClickable(true);
						linearLayout.setOrientation(LinearLayout.VERTICAL);
						// Fixed 280 dp wide; the arrow below has a -10 dp top margin so it
						// overlaps the bubble's bottom edge.
						linearLayout.addView(wrapper.getView(0, null, linearLayout),new LinearLayout.LayoutParams(WUtils.dipToPixel(280), 
								LinearLayout.LayoutParams.WRAP_CONTENT));
						
						ImageView ivBottomArrow = new ImageView(this);
						ivBottomArrow.setId(R.id.ivArrow);
						ivBottomArrow.setImageResource(R.drawable.track_map2_info_arrow);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.topMargin = -WUtils.dipToPixel(10);
						linearLayout.addView(ivBottomArrow,layoutParams);
						
						// The LocusPoint that setSelectLocus passed as the request parameter gives
						// the popup's anchor and accuracy circle.
						LocusPoint point = event.findParam(LocusPoint.class);
						getLocusUIActivityPlugin().setDetailView(linearLayout, point.getLatLng(), 
								WUtils.dipToPixel(30));
						getLocusUIActivityPlugin().animateShowDetailView(ivBottomArrow.getPaddingLeft());
						getLocusUIActivityPlugin().setDetailCircle(point.getLatLng(), point.acc);
						
						// Redraws the point's marker in its selected style; addLocusMarker removes
						// the old one.
						addLocusMarker(point, true);
					}else{
						// The dialog overlay is built once, filling the content area with the
						// dialog centered, and reused by making it visible again.
						if(mBusinessDetailView == null){
							View view = SystemUtils.inflate(this, R.layout.locus_map_business_dialog);
							view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mBusinessDetailView.setVisibility(View.GONE);
								}
							});
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER;
							
							FrameLayout frameLayout = new FrameLayout(this);
							frameLayout.addView(view,params);
							
							addContentView(frameLayout, new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
							
							mBusinessDetailView = frameLayout;
						}else{
							mBusinessDetailView.setVisibility(View.VISIBLE);
						}
						
						LinearLayout viewBusinessContent = (LinearLayout)mBusinessDetailView.findViewById(R.id.viewBusinessContent);
						int childCount = viewBusinessContent.getChildCount();
						// Child 0 of viewBusinessContent is kept and any list added earlier, at
						// index 1, is replaced.
						if(childCount > 1){
							viewBusinessContent.removeViewAt(1);
						}
						
						ListView listView;
						int height = ViewGroup.LayoutParams.WRAP_CONTENT;
						// Up to three groups use a list that wraps its content but is capped at
						// screen height minus 200 dp; more groups use a plain list fixed to that
						// height.
						if(list.size() <= 3){
							listView = new AdjustHeightListView(this);
							((AdjustHeightListView)listView).setMaxHeight(XApplication.getScreenHeight() - WUtils.dipToPixel(200));
						}else{
							listView = new ListView(this);
							height = XApplication.getScreenHeight() - WUtils.dipToPixel(200);
						}
						WUtils.initListView(listView);
						listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
						listView.setPadding(WUtils.dipToPixel(12), 0, WUtils.dipToPixel(12), 0);
						viewBusinessContent.addView(listView,new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 
								height));
						
						BusinessDataGroupAdapter adapter = createBusinessDataGroupAdapter(false);
						adapter.replaceAll(list);
						listView.setAdapter(adapter);
					}
				}
			}
		}
	}
	
	public void handleLocus(TrackInfo trackInfo,LocusInfo locusInfo){
		// All selection and marker state from the previous day is dropped first; requestTrack has
		// already cleared the overlays themselves.
		mMapIdToLocusMarker.clear();
		mLocusLines.clear();
		mLastSelectMarker = null;
		mLocusLastSelectPolyLine = null;
		mStartLocusId = mEndLocusId = null;
		getLocusUIActivityPlugin().clearDetailView();
		
		boolean isToday = DateUtils.isDateDayEqual(mChooseTime, XApplication.getFixSystemTime());
		if(isToday){
			mTodayMileage = locusInfo.total;
		}
		
		HashMap<String,LocusLine> locusLines = trackInfo.locusLines;
		List<LocusItem> items = trackInfo.locusItems;
		List<LocusPoint> points = trackInfo.locusPoints;
		if(locusLines != null){
			mLocusLines = locusLines;
		}
		mLocusDashLines = trackInfo.locusDashLines;
		mLocusInfo = locusInfo;
		
		//top info
		SpannableStringBuilder builder = new SpannableStringBuilder("#");
		int status;
		// Status comes from loc_status, and from locstatus only when loc_status is 0.
		if(locusInfo.loc_status == 0){
			status = locusInfo.locstatus;
		}else{
			status = locusInfo.loc_status;
		}
		if(isToday){
			mTodayStatus = String.valueOf(status);
		}
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		// Hours are shown with at most one decimal, e.g. a totalDuration of 5400 s gives 5400 /
		// 3600 = 1.5 and is shown as "1.5".
		nf.setMaximumFractionDigits(1);
		// Status 1 and 5 show length and stay hours, and status 5 adds offline hours. Other
		// statuses show only length, except that status 4 adds offline hours when there are any.
		if(status == 1 || status == 5){
			int statusIcon = status == 1 ? R.drawable.track_tag_normal:R.drawable.track_tag_lack;
			OffsetImageSpan imageSpan = new OffsetImageSpan(this, statusIcon,1);
			builder.setSpan(imageSpan.setYOffset(WUtils.dipToPixel(2)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder	.append("   ")
					.append(getString(R.string.locus_total_length,locusInfo.total));
			builder.append(",")
					.append(getString(R.string.stay))
					.append(nf.format(trackInfo.totalDuration/3600f))
					.append(getString(R.string.hour));
			if(status == 5){
				builder.append(",")
				.append(getString(R.string.locus_realtimereview_offline))
				.append(nf.format(trackInfo.totalMissDuration/3600f))
				.append(getString(R.string.hour));
			}
		}else{
			int statusIcon = R.drawable.track_tag_none;
			if(status == 2){
				statusIcon = R.drawable.track_tag_other;
			}
			OffsetImageSpan imageSpan = new OffsetImageSpan(this, statusIcon,1);
			builder.setSpan(imageSpan.setYOffset(WUtils.dipToPixel(2)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append("   ").append(getString(R.string.locus_total_length,locusInfo.total));
			if(status == 4 && trackInfo.totalMissDuration > 0){
				builder	.append(",")
						.append(getString(R.string.locus_realtimereview_offline))
						.append(nf.format(trackInfo.totalMissDuration/3600f))
						.append(getString(R.string.hour));
			}
		}
		mTextViewLocusInfo.setText(builder);
		//bottom error info
		StringBuffer sbError = new StringBuffer();
		// The bottom bar joins loc_err with at most one tip message, chosen in the order leave,
		// overtime, vacation, separated by a comma.
		if(TextUtils.isEmpty(locusInfo.loc_err) == false){
			sbError.append(locusInfo.loc_err);
		}
		
		if(locusInfo.tip != null && locusInfo.tip.leave_list != null && TextUtils.isEmpty(locusInfo.tip.leave_list.msg) == false){//请假
			if(sbError.length() > 0){
				sbError.append(",");
			}
			sbError.append(locusInfo.tip.leave_list.msg);
		}else if(locusInfo.tip != null && locusInfo.tip.otleave_list != null
				&& TextUtils.isEmpty(locusInfo.tip.otleave_list.msg) == false){//加班
			if(sbError.length() > 0){
				sbError.append(",");
			}
			sbError.append(locusInfo.tip.otleave_list.msg);
		}else if(locusInfo.tip != null && locusInfo.tip.vacation_list != null
				&& TextUtils.isEmpty(locusInfo.tip.vacation_list.msg) == false){//休假
			if(sbError.length() > 0){
				sbError.append(",");
			}
			sbError.append(locusInfo.tip.vacation_list.msg);
		}
		if(TextUtils.isEmpty(sbError)){
			mViewError.setVisibility(View.GONE);
		}else{
			mViewError.setVisibility(View.VISIBLE);
			mTextViewError.setText(sbError);
			mViewError.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads mLocusInfo at click time, so the handler follows the latest load, not
					// the one that built the bar.
					LocusInfo info = mLocusInfo;
					if (info == null || info.tip == null) {
						return;
					}
					// A type 1 leave tip opens function "2": its filtered list for this user, day
					// and status "1" when the tip has no id, or the detail when it has one.
					if (info.tip.leave_list != null && info.tip.leave_list.type == 1) {
						Bundle bundle = new Bundle();
						Bundle outArguments = new Bundle();
						ActivityValueTransfer.addHttpMapValue(outArguments, "is_need_all", "1");
						ActivityValueTransfer.addPluginClassName(
								outArguments,
								InputHttpValueActivityPlugin.class);
						ActivityValueTransfer.addContinueTransValue(
								bundle,
								outArguments);
						String id = info.tip.leave_list.id;
						if (TextUtils.isEmpty(id)) {
							HashMap<String, DataContext> filterData = new HashMap<String, DataContext>();
							filterData.put("uid", new DataContext(getUserId_2(), getUserName()));
							long dayTime = mChooseTime;
							// The filter covers the whole chosen day, from its first to its last
							// second.
							filterData.put("time", new DataContext("time", null).setStartAndEndTime(
									WUtils.getDayZeroClockSecond(dayTime),
									WUtils.getDayLastSecond(dayTime)));
							filterData.put("status", new DataContext("1"));
							bundle.putSerializable("filter_data", filterData);
							bundle.putBoolean("hide_add_btn", true);
							bundle.putBoolean("add_find_btn", false);
							ActivityValueTransfer.addHttpMapValue(bundle, "search_type", "1");
							ActivityValueTransfer.addPluginClassName(
									bundle,
									InputHttpValueActivityPlugin.class);
							FunUtils.launchActivity(
									LocusActivity.this,
									"2",
									FunUtils.getFunctionLaunchActivity("2"),
									bundle);
						} else {
							bundle.putString("id", id);
							FunUtils.launchDetailActivity(LocusActivity.this, "2", bundle);
						}
					}else if(info.tip.otleave_list != null && info.tip.otleave_list.type == 1){
						//加班
						String id = info.tip.otleave_list.id;
						// A type 1 overtime tip opens function "107"'s detail only when it has an
						// id.
						if (!TextUtils.isEmpty(id)) {
							Bundle bundle = new Bundle();
							bundle.putString("id", id);
							FunUtils.launchDetailActivity(LocusActivity.this, "107", bundle);
						}
					}
				}
			});
		}
		
		// A vacation message on a day without location empties the list; the no-result view is
		// shown here only if the list is already visible, and otherwise switchListMode shows it
		// later.
		if(locusInfo.tip != null && locusInfo.tip.vacation_list != null && !TextUtils.isEmpty(locusInfo.tip.vacation_list.msg)&&(!locusInfo.is_location)){
			mIsTuneOff = true;//休假不能查看列表
			mLocusAdapter.clear();
			if(isListMode()){
				getBaseScreen().setNoResultTextId(R.string.is_tune_off_day);
				getBaseScreen().showNoResultView();
			}
		}else{
			mIsTuneOff = false;//没休假，可以显示丢点内容
			getBaseScreen().hideNoResultView();
			mLocusAdapter.replaceAll(items);
		}
		mIsLocation = locusInfo.is_location;
		// taLocation is the last normal point when the day has no end and no gap came after it; it
		// is passed to every LocateUserActivityPlugin as the current-position marker.
		if(trackInfo.taLocation != null){
			LocusPoint taLocation = trackInfo.taLocation;
			for(LocateUserActivityPlugin plugin:getPlugins(LocateUserActivityPlugin.class)){
				plugin.setTaLocationMarker(new LocateReply(getUserId_2(), taLocation.lat, 
						taLocation.lng, taLocation.location,taLocation.location_type, taLocation.acc));
			}
		}

		if(points.size() > 0){
			XLatLngBounds.Builder llBuilder = XLatLngBounds.builder();
			boolean move = false,fit = false;
			LocusPoint endLocusPoint = null;
			for(int i=0,size=points.size();i<size;++i){
				LocusPoint point = points.get(i);
				// Gap points get no marker and do not count toward the camera bounds.
				if(!isNormalLocus(point)) continue;
				
				XLatLng ll = new XLatLng(point.lat, point.lng);
				if(mStartLocusId == null){
					mStartLocusId = point.getId();//每个人都必须有起点
				}
				// Markers are created while mEndLocusId still points at the previous point, so the
				// end marker's icon is redrawn after the loop.
				addLocusMarker(point,false);
				// With an end, every normal point overwrites the end id, so after the loop it is
				// the last normal point's id.
				if(locusInfo.today_is_end){//含有终点，抓取终点marker
					mEndLocusId = point.getId();
					endLocusPoint = point;
				}
				
				llBuilder.include(ll);
				fit = true;
				if(!move){
					// Only the first normal point gives a zoom-10 move; the bounds fit below then
					// refines it.
					getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(ll, 10));
					move = true;
				}
			}
			
			// Plugins may add extra positions to the bounds; a true return makes the fit happen
			// even with no normal points.
			for(LatLngBoundsBuildPlugin plugin:getPlugins(LatLngBoundsBuildPlugin.class)){
				if(plugin.onBuildLatLngBounds(llBuilder)){
					fit = true;
				}
			}
			if(fit){
				getMap().moveCamera(XCameraUpdateFactory.newLatLngBounds(llBuilder.build(), 
						SystemUtils.dipToPixel(this, 30)));
			}
			//add the end locus
			if(mEndLocusId != null){
				boolean needAddEndLocus = true;
				if(items.size() > 0){
					LocusItem item = items.get(items.size() - 1);
					// A turn item for the end point at the bottom of the list is taken off.
					if(item.getId().equals(mEndLocusId)){
						if(item instanceof LocusTurnItem){
							items.remove(items.size() - 1);
						}
					}else if(item instanceof LocusPoint){
						LocusPoint locusPoint = (LocusPoint) item;
						// If the list ends with a gap point, the end id is dropped and the last
						// normal point keeps its normal look.
						if(!isNormalLocus(locusPoint)){
							needAddEndLocus = false;
							mEndLocusId = null;//此时，终点就是普通轨迹点
						}
					}
				}
				if(needAddEndLocus){
					XMarker maker = mMapIdToLocusMarker.get(mEndLocusId);
					// An existing marker just gets the end icon. A null marker means
					// createMarkerView gave no view for a zero-duration point; as the end it now
					// gets one, and it is appended to the list.
					if(maker != null){
						maker.setIcon(XBitmapDescriptorFactory.fromView(createMarkerView(
								(LocusPoint)maker.getObject(), false)));
					}else{
						addLocusMarker(endLocusPoint, false);
						items.add(endLocusPoint);
					}
				}
			}
			// Polylines are drawn last, so they use mLocusInfo's width rule for this day.
			if(trackInfo.drawInfos != null){
				for(DrawInfo drawInfo:trackInfo.drawInfos)
					drawLocusLine(drawInfo);
			}
		}
	}
	
	public void launchBusinessDetailActivity(BusinessDataGroup data){
		if(data != null){
			String funId = data.fun_id;
			// Function id "0" goes to the power screen; for other ids, plugins for that function
			// may handle the launch first.
			if("0".equals(funId)){
				launchLocusPowerActivity();
			}else{
				for(LocusBusinessLaunchPlugin plugin:FunctionManager.getFunIdPlugins(
						funId, LocusBusinessLaunchPlugin.class)){
					if(plugin.onLaunchBusinessDetail(this, data.getId(), getUserId_2(), 
							getUserName(), mChooseTime, data)){
						return;
					}
				}
				
				// Fallback detail launch carrying the business id, the user, the client id and the
				// chosen day.
				Bundle bundle = new Bundle();
				bundle.putString("id", data.getId());
				bundle.putString("uid", getUserId_2());
				bundle.putString("uname", getUserName());
				bundle.putString("cli_id", data.cli_id);
				bundle.putLong("time", mChooseTime);
				FunUtils.launchDetailActivity(this, funId, bundle);
			}
		}
	}
	
	protected XMarker addLocusMarker(LocusPoint point, boolean select){
		View view = createMarkerView(point, select);
		// No view means a zero-duration point that is neither start nor end and has no business,
		// so it gets no marker.
		if(view == null){
			return null;
		}
		XMarkerOptions markerOptions = new XMarkerOptions()
											.position(new XLatLng(point.lat, point.lng))
											.icon(XBitmapDescriptorFactory.fromView(view));
		XMarker xmarker = getMap().addMarker(markerOptions);
		xmarker.setObject(point);
		// put returns any marker already stored for this id; that marker is removed from the map
		// so only the new one stays.
		XMarker marker = mMapIdToLocusMarker.put(point.getId(), xmarker);
		if(marker != null){
			marker.remove();
		}
		
		if(select){
			mLastSelectMarker = xmarker;
		}
		return xmarker;
	}
	
	protected View createMarkerView(LocusPoint point,boolean select){
		// Start and end points prefer their business with fun_id "1" (shown with the total
		// business count), then their first business, then the plain start or end icon.
		if(point.getId().equals(mStartLocusId)){
			BusinessInfo info = point.getBusinessInfo("1");
			if(info == null){
				View viewMarker = buildBusinessView(point);
				if(viewMarker == null){//不是业务，是起点
					ImageView imageView = new ImageView(this);
					imageView.setImageResource(select ? 
							R.drawable.track_map2_start_s : R.drawable.track_map2_start);
					return imageView;
				}else{//是业务
					viewMarker.setSelected(select);
					return viewMarker;
				}
			}else{
				View viewMarker = buildBusinessView(info,point.business_list.size());
				viewMarker.setSelected(select);
				return viewMarker;
			}
		}else if(point.getId().equals(mEndLocusId)){
			BusinessInfo info = point.getBusinessInfo("1");
			if(info == null){
				View viewMarker = buildBusinessView(point);
				if(viewMarker == null){
					ImageView imageView = new ImageView(this);
					imageView.setImageResource(select ? R.drawable.track_map2_end_s:R.drawable.track_map2_end);
					return imageView;
				}else{//是业务
					viewMarker.setSelected(select);
					return viewMarker;
				}
			}else{
				View viewMarker = buildBusinessView(info,point.business_list.size());
				viewMarker.setSelected(select);
				return viewMarker;
			}
		}else{
			// Other points show their first business if they have one, the stay icon when the
			// duration is above zero, and no marker otherwise.
			View viewMarker = buildBusinessView(point);
			if(viewMarker == null){
				ImageView imageView = new ImageView(this);
				if(point.duration == 0){
					return null;
				}
				imageView.setImageResource(select ? R.drawable.track_map2_stay_s:R.drawable.track_map2_stay);
				return imageView;
			}else{
				viewMarker.setSelected(select);
				return viewMarker;
			}
		}
	}
	
	public View buildBusinessView(LocusPoint point){
		// Uses the first business and shows the total count as its badge; returns null when the
		// point has no business.
		if(point.business_list.size() > 0){
			return buildBusinessView(point.business_list.get(0),point.business_list.size());
		}
		return null;
	}
	
	public View buildBusinessView(BusinessInfo info,int size){
		LocusBusinessUIPlugin uiPlugin = getBusinessUIPlugin(info.fun_id);
		View view = SystemUtils.inflate(this, R.layout.locus_map_business);
		TextView tvInfo = (TextView)view.findViewById(R.id.tvInfo);
		TextView tvNum = (TextView)view.findViewById(R.id.tvNum);
		
		// The first state matches selected and enabled views and takes the select color; the empty
		// set matches everything else and takes white.
		int[][] states = new int[][] {
			    new int[] { android.R.attr.state_selected, android.R.attr.state_enabled},
			    new int[] { },
			};
		
		int selectColor = uiPlugin.getMapMarkerTextSelectColor(info);
		// 0 from the plugin means "no color", so a fixed default color is used instead.
		if(selectColor == 0){
			selectColor = 0xff2e7aaf;
		}
		int[] colors = new int[] {selectColor,getResources().getColor(R.color.white)};
		tvInfo.setTextColor(new ColorStateList(states, colors));
		
		// A count badge appears only for more than one item; with one, the badge is hidden and the
		// text's top and right margins are zeroed.
		if(size > 1){
			tvNum.setText(String.valueOf(size));
		}else{
			tvNum.setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)tvInfo.getLayoutParams();
			marginLayoutParams.topMargin = 0;
			marginLayoutParams.rightMargin = 0;
			tvInfo.setLayoutParams(marginLayoutParams);
		}
		tvInfo.setText(info.name);
		int markerResId = uiPlugin.getMapMarkerResId(info);
		// 0 from the plugin means "no resource", so the default blue selector is used.
		if(markerResId == 0){
			markerResId = R.drawable.selector_track_map2_blue;
		}
		tvInfo.setBackgroundResource(markerResId);
		return view;
	}

	public LocusBusinessUIPlugin getBusinessUIPlugin(String funId) {
		// Falls back to mSimpleLocusBusinessUIPlugin, so callers never get null.
		LocusBusinessUIPlugin uiPlugin = FunctionManager.getSingleFunIdPlugins(funId, LocusBusinessUIPlugin.class);
		if(uiPlugin == null){
			uiPlugin = mSimpleLocusBusinessUIPlugin;
		}
		return uiPlugin;
	}
	
	/**
	 * Answers 0 or false to every query; callers treat 0 as "use the default".
	 */
	private LocusBusinessUIPlugin mSimpleLocusBusinessUIPlugin = new LocusBusinessUIPlugin() {
		
		@Override
		public boolean canLaunchDetail(String id, BusinessDataGroup dataGroup) {
			return false;
		}

		@Override
		public int getListModeIcon(BusinessInfo info) {
			return 0;
		}

		@Override
		public int getMapMarkerResId(BusinessInfo info) {
			return 0;
		}

		@Override
		public int getMapMarkerTextSelectColor(BusinessInfo info) {
			return 0;
		}

		@Override
		public int getGroupDataIcon(BusinessDataGroup dataGroup) {
			return 0;
		}
	};
	
	protected void drawLocusLine(DrawInfo info){
		XPolylineOptions polylineOptions = new XPolylineOptions();
		polylineOptions.addAll(info.points);
		// Segments with a gap color are drawn dotted in that color; all others use the arrow
		// texture.
		if (info.dash_color != null) {
			polylineOptions	.color(info.dash_color)
							.setDottedLine(true)
							.width(getLocusPolylineWidth());
		}else{
			buildPolylineOptions(polylineOptions);
		}
		getMap().addPolyline(polylineOptions);
	}
	
	/**
	 * Decoded on first use and decoded again if recycled, so one bitmap each is shared by all
	 * polylines.
	 */
	private Bitmap mArrowBitmap;
	private Bitmap mArrowSelectBitmap;
	
	private Bitmap decodeRawBitmap(int resId){
		InputStream is = XApplication.getApplication().getResources().openRawResource(resId);
		try{
			// The stream is closed in the finally block even when decoding throws; a close failure
			// is only printed.
			return BitmapFactory.decodeStream(is);
		}finally{
			try{
				is.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	protected void buildPolylineOptions(XPolylineOptions options){
		if(mArrowBitmap == null || mArrowBitmap.isRecycled()){
			mArrowBitmap = decodeRawBitmap(R.raw.track_map_arrow);
		}
		options		.setCustomTexture(XBitmapDescriptorFactory.fromBitmap(mArrowBitmap));
		options.setUseTexture(true);
		// Textured, geodesic line at the common width.
		options.geodesic(true);
		options.width(getLocusPolylineWidth());
	}
	
	protected int getLocusPolylineWidth(){
		// Tracks marked circle are drawn 10 dp wide, the rest 8 dp.
		if(mLocusInfo != null && mLocusInfo.track_is_circle){
			return SystemUtils.dipToPixel(XApplication.getApplication(), 10);
		}else{
			return SystemUtils.dipToPixel(XApplication.getApplication(), 8);
		}
	}
	
	@Override
	public void onMapClick(XLatLng ll) {
		super.onMapClick(ll);
		// A tap inside the detail's accuracy circle is left to that circle. Otherwise the nearest
		// line is selected, or the selection is cleared.
		if(!WUtils.getSinglePlugin(this, LocusUIActivityPlugin.class).hitTestCircle(ll)){
			LocusLine line = hitTestLine(ll);
			if(line != null){
				setSelectLine(line,mLocusLineClickPoint);
			}else{
				getLocusUIActivityPlugin().clearSelectStatus();
			}
		}
	}
	
	@Override
	public boolean onMarkerClick(XMarker marker) {
		Object object = marker.getObject();
		// Every LocusItem marker click is consumed, even for points that are not normal, so base
		// handling never runs for track markers.
		if(object != null && object instanceof LocusItem){
			LocusItem item = (LocusItem)object;
			if(isNormalLocus(item)){
				setSelectLocus(item);
			}
			return true;
		}
		return super.onMarkerClick(marker);
	}
	
	@Override
	public void clearSelectStatus() {
		if(mLastSelectMarker != null){
			Object object = mLastSelectMarker.getObject();
			if(object != null && object instanceof LocusPoint){
				LocusPoint point = (LocusPoint)object;
				// Rebuilds the icon from the point's current start/end state, unselected.
				mLastSelectMarker.setIcon(XBitmapDescriptorFactory.fromView(
						createMarkerView(point, false)));
			}
			mLastSelectMarker = null;
		}
		if(mLocusLastSelectPolyLine != null){
			mLocusLastSelectPolyLine.remove();
			mLocusLastSelectPolyLine = null;
		}
		// Also clears the list's selection and hides the business dialog.
		mLocusAdapter.clearSelectItem();
		if(mBusinessDetailView != null){
			mBusinessDetailView.setVisibility(View.GONE);
		}
	}
	
	protected void setSelectLocus(LocusItem item){
		LocusPoint point = item.getLocusPoint();
		// Line items can return null only if built from an empty list; nothing is selected then.
		if (point == null) {
			return;
		}
		if(point.business_list.size() > 0){
			// Each business's properties are sent as one JSON array; a property that fails to
			// serialize is skipped.
			JSONArray array = new JSONArray();
			for(BusinessInfo info:point.business_list){
				try {
					array.put(info.propertys.getJSONObject());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The point is passed as the event parameter so onEventRunEnd can anchor the popup and
			// redraw the marker.
			pushEvent(URLUtils.LocusBusinessList, new HttpMapValueBuilder()
					.put("business_list",array.toString()).build(),point);
			getLocusUIActivityPlugin().clearSelectStatus();
			getLocusUIActivityPlugin().setDetailCircle(point.getLatLng(), point.acc);
		}else{
			View view = SystemUtils.inflate(this, R.layout.locus_stay_detail);
			TextView tvStayTime = (TextView) view.findViewById(R.id.tvStayTime);
			TextView tvLocation = (TextView) view.findViewById(R.id.tvLocation);
			
			View viewArrow = view.findViewById(R.id.ivArrow);
			view.findViewById(R.id.ivDetailClose).setOnClickListener(this);
			
			boolean addStay = true;
			StringBuffer sbStayTime = new StringBuffer();
			// A start or end point with no stay is labelled start or end point with its time; all
			// other points get a stay or moving label below.
			if(point.getId().equals(mStartLocusId)){
				if(point.duration == 0){
					sbStayTime.append(getString(R.string.locus_start_point))
							.append(" ")
							.append(DateFormatUtils.format(point.time, DateFormatUtils.getHm()));
					addStay = false;
				}
			}else if(point.getId().equals(mEndLocusId)){
				if(point.duration == 0){
					sbStayTime.append(getString(R.string.locus_end_point))
							.append(" ")
							.append(DateFormatUtils.format(point.time, DateFormatUtils.getHm()));
					addStay = false;
				}
			}
			
			if(addStay){
				// Stay text example: duration 3900 s becomes "stay 1 hour 5 minutes" followed by
				// the time range.
				if(point.duration == 0){//流动点
					sbStayTime.append(getString(R.string.locus_middle))
							  .append("(")
							  .append(DateFormatUtils.format(point.time, DateFormatUtils.getHm()))
							  .append(")");
				}else{//停留
					sbStayTime.append(getString(R.string.stay))
							.append(" ")
							.append(getStayTime(point,false,true))
							.append("(")
							.append(DateFormatUtils.format(point.time, DateFormatUtils.getHm()))
							.append("~")
							.append(DateFormatUtils.format(point.last_time, DateFormatUtils.getHm()))
							.append(")");
				}
			}
			tvStayTime.setText(sbStayTime);
			tvLocation.setText(getLocationDesc(point.location,point.acc));
			
			getLocusUIActivityPlugin().setDetailView(view, point.getLatLng(),WUtils.dipToPixel(30));
			getLocusUIActivityPlugin().animateShowDetailView(viewArrow.getPaddingLeft());
			getLocusUIActivityPlugin().setDetailCircle(point.getLatLng(), point.acc);
			
			// Redraws the marker selected; addLocusMarker replaces the old marker under the same
			// id.
			addLocusMarker(point, true);
		}
		int i = 0;
		// Selects the first non-line row with the point's id, which may be its turn row, and
		// scrolls the list to it.
		for(LocusItem selectItem:mLocusAdapter.getAllItem()){
			if(!selectItem.isLine() && point.getId().equals(selectItem.getId())){
				setLocusAdapterSelectItem(selectItem, i);
				break;
			}
			i++;
		}
    }
	
	protected SpannableStringBuilder getLocationDesc(String location,float acc){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if(TextUtils.isEmpty(location)){
			builder.append(getString(R.string.unknow));
		}else{
			location = XLocationManager.modificationLocationDescNearby(location);
			builder.append(location);
		}
		// A nonzero accuracy is added in gray, cut to whole units; for example 35.7 becomes "35".
		if (acc != 0) {
			int startLength = builder.length();
			builder.append(getString(R.string.locus_range,String.valueOf((int)acc)));
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.gray));
			builder.setSpan(colorSpan, startLength, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
	
	protected void setSelectLine(LocusLine line,Point clickPoint){
		if(line == null){
			return ;
		}
		View view = SystemUtils.inflate(this, R.layout.locus_line_detail);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		View viewArrow = view.findViewById(R.id.ivArrow);
		view.findViewById(R.id.ivDetailClose).setOnClickListener(this);
		
		StringBuffer sb = new StringBuffer();
		LocusPoint lastPoint = line.locuses.get(0);
		// The first point's id decides whether this is a gap segment.
		DashInfo dashInfo = mLocusDashLines.get(lastPoint.getId());
		if(dashInfo != null){
			long startTime,endTime = 0;
			// A gap starts at the point's time if it is a moving point, or at the end of its stay.
			if(lastPoint.getLocusPoint().duration == 0){
				startTime = lastPoint.time;
			}else{
				startTime = lastPoint.last_time;
			}
			boolean addSelect = false;
			String id = dashInfo.getId();
			// The end time is the last_time of the first row with the gap's id, extended over the
			// gap rows right after it that share its need_loc value; the walk stops at the first
			// other row.
			for(LocusItem item:mLocusAdapter.getAllItem()){
				if(item.getId().equals(id)){
					addSelect = true;
					endTime = item.getLocusPoint().last_time;
					continue;
				}
				if(addSelect){
					if(!item.isLine() && !isNormalLocus(item) && item.getLocusPoint().need_loc == dashInfo.need_loc){
						endTime = item.getLocusPoint().last_time;
					}else{
						break;
					}
				}
			}
			if(dashInfo.need_loc){
				sb.append(getString(R.string.locus_no_track));
				long duration = endTime - startTime;
				if(duration > 0){
					sb.append(" ");
					sb.append(getStayTime(duration,false,true));
					sb.append("\n");
					sb.append("(")
							.append(DateFormatUtils.format(startTime, DateFormatUtils.getHm()))
							.append("~")
							.append(DateFormatUtils.format(endTime, DateFormatUtils.getHm()))
							.append(")");
				}
			}else{
				sb.append(DateFormatUtils.format(startTime, DateFormatUtils.getHm()))
						.append("~")
						.append(DateFormatUtils.format(endTime, DateFormatUtils.getHm()))
						.append(dashInfo.error_msg);
			}
		}else{
			// For a normal segment the text is from leaving the first point to reaching the last,
			// then the move time, then the distance from its line row.
			LocusPoint endPoint = line.locuses.get(line.locuses.size() - 1);
			sb	.append(DateFormatUtils.format(lastPoint.last_time, DateFormatUtils.getHm()))
					.append("~")
					.append(DateFormatUtils.format(endPoint.time, DateFormatUtils.getHm()))
					.append("\n")
					.append(getString(R.string.move))
					.append(getStayTime(endPoint.time - lastPoint.last_time, false, true));
			for(LocusItem item:mLocusAdapter.getAllItem()){
				if(item.isLine()){
					if(item.getId().equals(lastPoint.getId())){
						sb	.append(",")
								.append(getString(R.string.locus_yue))
								.append(getMoveDistance(item.getLineDistance()));
						break;
					}
				}
			}
		}
		tvTime.setText(sb);
		
		// Without a tap point, the detail is anchored at the middle: the midpoint of a two-point
		// line, otherwise its middle vertex.
		if(clickPoint == null){
			List<XLatLng> points = line.getPoints();
			if(points.size() == 2){//只有两个点
				XLatLng ll0 = points.get(0);
	            XLatLng ll1 = points.get(1);
	            XLatLng ll = new XLatLng(ll0.latitude + (ll1.latitude - ll0.latitude) / 2.0,
	                           ll0.longitude + (ll1.longitude - ll0.longitude) / 2.0);
	            clickPoint = getMap().getProjection().toScreenLocation(ll); 
			}else{
				XLatLng ll = points.get(points.size()/2);
				clickPoint = getMap().getProjection().toScreenLocation(ll); 
			}
		}
		XLatLng ll = getMap().getProjection().fromScreenLocation(clickPoint);
		
		getLocusUIActivityPlugin().setDetailView(view, ll, 0);
		getLocusUIActivityPlugin().animateShowDetailView(viewArrow.getPaddingLeft());
		
		// Gap segments return null here, so they get no highlight overlay.
		mLocusLastSelectPolyLine = addSelectLocusLine(line);
		String lineId = line.locuses.get(0).getId();
		int i=0;
		boolean selected = false;
		// Selects the line row with the segment's id. If a gap row follows the row with that id,
		// that gap row is selected instead and the gap rows after it are added, stopping at the
		// next line or normal row.
		for(LocusItem item:mLocusAdapter.getAllItem()){
			if(item.isLine()){
				if(selected){
					break;
				}
				if(lineId.equals(item.getId())){
					selected = true;
					setLocusAdapterSelectItem(item,i);
					break;
				}
			}else{
				if(!isNormalLocus(item)){
					if(selected){
						mLocusAdapter.addSelectItem(item);
					}else{
						LocusItem previewItem = (LocusItem)mLocusAdapter.getItem(i - 1);//未选中的时候
						if(previewItem != null && lineId.equals(previewItem.getId())){
							selected = true;
							setLocusAdapterSelectItem(item,i);
						}
					}
				}else if(selected){
					break;
				}
			}
			i++;
		}
	}
	
	private String getMoveDistance(long distance){
		// Distances under 10 m are shown as 10 m, under 1000 m in metres, otherwise in km with one
		// decimal; for example 1234 gives "1.2" km.
		if(distance < 10){
			distance = 10;
		}
		if(distance < 1000){
			return distance + getString(R.string.mi);
		}else{
			DecimalFormat df = new DecimalFormat("0.#");
			return df.format(distance/1000d) + getString(R.string.kilometer);
		}
	}
	
	public void setLocusAdapterSelectItem(LocusItem selectItem,int position){
		// Single selection: clears before adding, then scrolls to the row if the list exists.
		mLocusAdapter.clearSelectItem();
		mLocusAdapter.addSelectItem(selectItem);
		if(mListViewLocus != null){
			mListViewLocus.setSelection(position);
		}
	}
	
	@Override
	public void onClick(View v) {
		// ivDetailClose comes from the inflated detail views and viewLookPower from list rows;
		// both have this activity as their click listener.
		if(v.getId() == R.id.ivDetailClose){
			getLocusUIActivityPlugin().clearDetailView();
		}else if(v.getId() == R.id.viewLookPower){
			launchLocusPowerActivity();
		}else{
			super.onClick(v);
		}
	}
	
	public void launchLocusPowerActivity(){
		SystemUtils.launchActivity(LocusActivity.this, LocusPowerActivity.class, 
				LocusPowerActivity.buildLaunchBundle(getUserId_2(), getUserName(), mChooseTime));
	}
	
	public LocusUIActivityPlugin getLocusUIActivityPlugin(){
		return LocusUIActivityPlugin.get(this);
	}
	
	public String getStayTime(LocusPoint point,boolean twoLines,boolean fullText){
		return getStayTime(point.duration, twoLines, fullText);
	}
	
	private String getStayTime(long duration,boolean twoLines,boolean fullText){
		// The argument is in seconds. Example: 3900 s is 65 min, giving "1" hour and "5" minutes;
		// 7200 s gives just "2" hours; anything under 60 s shows as 1 minute. twoLines only
		// matters when there are both hours and minutes.
		long minute = duration/60;
		if(minute >= 60){
			long hour = minute/60;
			minute = minute % 60;
			if(minute > 0){//小时后面有分钟 
				return new StringBuffer().append(hour).append(getString(R.string.hour))
						.append(twoLines ? "\n" : "").append(minute)
						.append(fullText ? getString(R.string.fenzhong) : getString(R.string.fen))
						.toString();
			}else{//小时后面没分钟
				return new StringBuffer()
							.append(hour)
							.append(getString(R.string.hour))
							.toString();
			}
		}else{//没有小时，显示分钟
			if(minute == 0){
				minute = 1;
			}
			return new StringBuffer()
							.append(minute)
							.append(fullText ? getString(R.string.fenzhong) 
									:getString(R.string.fen))
							.toString();
		}
	}
	
	protected XPolyline addSelectLocusLine(LocusLine line){
		List<XLatLng> points = line.points;
		if(points.size() > 0){
			// Gap segments and empty segments get no highlight; errors while adding the overlay
			// are printed and give null.
			if(mLocusDashLines.containsKey(line.locuses.get(0).getId()) == false){
				try {
					XPolylineOptions polylineOptions = new XPolylineOptions();
					polylineOptions.addAll(points);
					buildSelectPolylineOptions(polylineOptions);
					return getMap().addPolyline(polylineOptions);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	protected void buildSelectPolylineOptions(XPolylineOptions options){
		// Same as buildPolylineOptions but with the selected arrow texture.
		if(mArrowSelectBitmap == null || mArrowSelectBitmap.isRecycled()){
			mArrowSelectBitmap = decodeRawBitmap(R.raw.track_map_arrow_s);
		}
		options	.setCustomTexture(
				XBitmapDescriptorFactory.fromBitmap(mArrowSelectBitmap));
		options.setUseTexture(true);
		options.geodesic(true);
		options.width(getLocusPolylineWidth());
	}
	
	protected LocusLine hitTestLine(XLatLng ll){
		// The test runs in screen pixels, so the hit tolerance does not depend on zoom. Segments
		// are checked in HashMap order and the first hit wins.
		Point clickPoint = getMap().getProjection().toScreenLocation(ll);
		for(LocusLine locusLine:mLocusLines.values()){
			List<XLatLng> llLst = locusLine.getPoints();
			int size = llLst.size();
			if(size < 2){
				continue;
			}
			List<Point> points = new ArrayList<Point>();
			for(XLatLng ll2:llLst){
				points.add(getMap().getProjection().toScreenLocation(ll2));
			}
			size --;
			for(int i=0;i<size;++i){
				Point p1 = points.get(i);
				Point p2 = points.get(i+1);
				// Two vertices on the same pixel cannot form a segment, so a 50 px radius around
				// that point is used instead.
				if(p1.equals(p2)){
					if(WUtils.calculatePointDistance(clickPoint, p1) < 50){
						mLocusLineClickPoint = p1;
						return locusLine;
					}
				}else{
					// t is where the perpendicular through the tap meets the segment, from 0 at
					// p1 to 1 at p2. The foot falls between them only when t is within [0, 1].
					float dx = p2.x - p1.x;
					float dy = p2.y - p1.y;
					float t = ((clickPoint.x - p1.x)*dx + (clickPoint.y - p1.y)*dy)/(dx*dx + dy*dy);
					if(t >= 0 && t <= 1){//确保点都在直线两边，有交点
						// This is the foot of the perpendicular.
						// Example: p1 (0,0), p2 (10,10), tap (6,4) gives t 0.5. The foot is
						// (5,5), about 1.4 px from the tap, so the line is hit.
						double px = p1.x + t*dx;
						double py = p1.y + t*dy;
						Point touchPoint = new Point((int)px,(int)py);
						if(WUtils.calculatePointDistance(clickPoint, touchPoint) < 40){
							mLocusLineClickPoint = touchPoint;
							return locusLine;
						}
					}
				}
			}
		}
		return null;
	}
	
	static boolean isNormalLocus(LocusItem item){
		// Normal means status 1 and a location_type other than 5; the base LocusItem returns
		// status 0, so line rows are never normal.
		return item.getStatus() == 1 && item.getLocationType() != 5;
	}

	public boolean choiceIsCurrentDay(){
		// Compares day strings against the device clock, not the application's fixed time.
		return WUtils.timeStampToHttpParam(mChooseTime).equals(WUtils.timeStampToHttpParam(System.currentTimeMillis()));
	}
	
	/**
	 * Builds the list rows and the drawn segments in one pass. For example, S(stay), M1, M2,
	 * T(stay), G(gap), U(stay) gives rows S, line S..T, T, G, U, a solid segment S..T and a
	 * possibly dashed segment T..U.
	 */
	private static class GetLocusRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			HashMap<String, String> mapParam = event.findParam(HashMap.class);
			RequestParams params = new RequestParams(mapParam);
			JSONObject jobj = doPost(event, URLUtils.LocusTrack,params);
			
			// Each row from the response's "list" array becomes a LocusPoint; the same objects end
			// up in the point list, the rows and the segments.
			List<LocusPoint> allLocusPoints = JsonParseUtils.parseArrays(jobj, "list", LocusPoint.class);
			List<LocusPoint> missLocusPoints = new ArrayList<LocusActivity.LocusPoint>();
			List<LocusItem> locusItems = new ArrayList<LocusItem>();
			HashMap<String,LocusLine> locusLines = new HashMap<String, LocusLine>();
			List<DrawInfo> drawInfos = new ArrayList<DrawInfo>();
			
			LocusInfo locusInfo = JsonParseUtils.buildObject(LocusInfo.class, jobj);
			event.addReturnParam(locusInfo);
			TrackInfo trackInfo = new TrackInfo();
			
			String endLocusId = null;
			String startLocusId = null;
			long totalDuration = 0;
			if(allLocusPoints.size() > 0){
				List<List<LocusPoint>> locusPointsArray = new ArrayList<List<LocusPoint>>();
				List<LocusPoint> nowLocusArray = new ArrayList<LocusPoint>();
				int index = 0;
				// Cumulative distance at the end of the last closed segment; a line's distance is
				// its last point's distance minus this.
				long lastEndDistance = 0;
				for(LocusPoint point : allLocusPoints){
					if(LocusActivity.isNormalLocus(point)){
						nowLocusArray.add(point);
						if(startLocusId == null){
							startLocusId = point.getId();
							locusItems.add(point);//起点必须加入
							totalDuration += point.duration;
						}else{
							// A moving point (no stay) closes a segment only after a gap, or when
							// it carries business, or when the next point is not normal.
							if(point.duration == 0){//流动点
								if(index > 0){
									if(missLocusPoints.size() > 0){
										// nowLocusArray already ends with the current point, so
										// lastEndDistance becomes this point's own distance.
										LocusPoint lastLocus = WUtils.getLastItem(nowLocusArray);
										if(lastLocus != null){
											lastEndDistance = lastLocus.distance;
										}
										
										// The gap is bridged from the segment's first point to
										// this point, and a new segment starts here.
										buildDashLine(trackInfo, missLocusPoints, locusPointsArray, nowLocusArray);
										nowLocusArray = new ArrayList<LocusActivity.LocusPoint>();
										nowLocusArray.add(point);
										
										locusItems.add(new LocusTurnItem(point));//这种情况下，不存在line
									}else{
										// Peeks at the next raw point, which may be a gap point,
										// to decide whether to close here.
										LocusPoint nextPoint = WUtils.getItem(index + 1, allLocusPoints);
										boolean nextPointIsNormalLocation = nextPoint != null && isNormalLocus(nextPoint);
										boolean currPointIsBusinessPoint = point.business_list.size() > 0;
										//(如果当前点为业务点 或者 下一个点不是普通轨迹点)且 没有出现丢点的情况下做分段线处理
										if (currPointIsBusinessPoint || !nextPointIsNormalLocation) {
											locusPointsArray.add(nowLocusArray);
											LocusPoint last = WUtils.getLastItem(nowLocusArray);
											long distance = last.distance - lastEndDistance;
											lastEndDistance = last.distance;
											locusItems.add(new LocusLineItem(nowLocusArray, distance));
											nowLocusArray = new ArrayList<LocusActivity.LocusPoint>();
											nowLocusArray.add(point);

											locusItems.add(new LocusTurnItem(point));
										}
									}
								}
							}else{//停留
								// Stays add to the total stay time and always close the current
								// segment, which ends at the stay point.
								totalDuration += point.duration;
								if(missLocusPoints.size() > 0){
									buildDashLine(trackInfo, missLocusPoints, locusPointsArray, nowLocusArray);
								}else{
									if(nowLocusArray.size() > 0){
										locusPointsArray.add(nowLocusArray);
									}
									// A line row is added only when the segment moved, i.e. it has
									// at least two points.
									if(nowLocusArray.size() > 1){
										LocusPoint last = WUtils.getLastItem(nowLocusArray);
										long distance = last.distance - lastEndDistance;
										locusItems.add(new LocusLineItem(nowLocusArray, distance));
										lastEndDistance = last.distance;
									}
								}
								locusItems.add(point);
								LocusPoint lastLocus = WUtils.getLastItem(nowLocusArray);
								if(lastLocus != null){
									lastEndDistance = lastLocus.distance;
								}
								nowLocusArray = new ArrayList<LocusActivity.LocusPoint>();
								nowLocusArray.add(point);
							}
						}
						// Without an end, the last normal point becomes the current-position
						// marker; a later gap point clears it again.
						if(locusInfo.today_is_end){
							endLocusId = point.getId();
						}else{
							trackInfo.taLocation = point;
						}
						missLocusPoints.clear();
					}else{
						// Gap points clear the current position, are collected for the next
						// bridge, and count toward offline time only when location was needed.
						trackInfo.taLocation = null;//没轨迹，不显示当前位置
						missLocusPoints.add(point);
						if(point.need_loc){
							if (point.duration == 0) {
								trackInfo.totalMissDuration += point.last_time - point.time;//避免duration为0而没加进去的缺陷
							}else{
								trackInfo.totalMissDuration += point.duration;
							}
						}
						
						locusItems.add(point);
					}
					++ index;
				}
				// The trailing segment is kept only if it has at least two points.
				if(nowLocusArray.size() > 1){
					locusPointsArray.add(nowLocusArray);
				}
				List<DrawInfo> drawInfos2 = addLocusLine(locusPointsArray, locusLines,trackInfo.locusDashLines,locusInfo);
				if(drawInfos2 != null){
					drawInfos.addAll(drawInfos2);
				}
				if(nowLocusArray.size() > 1){
					LocusPoint last = WUtils.getLastItem(nowLocusArray);
					long distance = last.distance - lastEndDistance;
					locusItems.add(new LocusLineItem(nowLocusArray,distance));
					lastEndDistance = last.distance;
				}
			}
			trackInfo.locusPoints = allLocusPoints;
			trackInfo.drawInfos = drawInfos;
			trackInfo.endLocusId = endLocusId;
			trackInfo.startLocusId = startLocusId;
			trackInfo.locusItems = locusItems;
			trackInfo.locusLines = locusLines;
			trackInfo.totalDuration = totalDuration;
			event.addReturnParam(trackInfo);
			event.setSuccess(true);
		}
		
		/**
		 * Groups consecutive gap points by need_loc into DashInfo entries, with durations summed
		 * and keyed by the first point of each group. A group is kept at the end only if its
		 * duration is above zero.
		 */
		private void buildDashLine(TrackInfo trackInfo,List<LocusPoint> missLocusPoints,List<List<LocusPoint>> locusPointsArray,
				List<LocusPoint> nowLocusArray){
			List<DashInfo> dashInfos = new ArrayList<DashInfo>();
			Boolean lastNeedLoc = null;
			String id = null;
			LocusPoint lastMissPoint = null;
			long duration = 0;
			for(LocusPoint missPoint:missLocusPoints){
				if(lastNeedLoc == null){
					lastNeedLoc = missPoint.need_loc;
					id = missPoint.getId();
					lastMissPoint = missPoint;
				}
				if(lastNeedLoc != missPoint.need_loc){
					dashInfos.add(new DashInfo(id,duration,lastNeedLoc,missPoint.error_msg));
					id = missPoint.getId();
					duration = missPoint.duration;
					lastNeedLoc = missPoint.need_loc;
					lastMissPoint = missPoint;
				}else{
					duration += missPoint.duration;
				}
			}
			if(duration > 0 && TextUtils.isEmpty(id) == false){
				dashInfos.add(new DashInfo(id,duration,lastNeedLoc,lastMissPoint.error_msg));
			}
			
			LocusPoint lastPoint = WUtils.getLastItem(missLocusPoints);
			LocusPoint firstPoint = missLocusPoints.get(0);
			
			// Span of the whole gap, from the first gap point's time to the last one's last_time.
			long totalTime = lastPoint.last_time - firstPoint.time;
			// With several groups, the straight line from the segment's first to last point is cut
			// into pieces sized by each group's duration over the span. For example, durations 300
			// and 900 over 1200 end the first piece a quarter of the way.
			if(dashInfos.size() > 1){
				LocusPoint startPoint = nowLocusArray.get(0);
				LocusPoint endPoint = WUtils.getLastItem(nowLocusArray);
				double lat = startPoint.lat;
				double lng = startPoint.lng;
				double endLat = endPoint.lat;
				double endLng = endPoint.lng;
				double curLat = lat;
				double curLng = lng;
				for(int i=0;i<dashInfos.size();++i){
					DashInfo info = dashInfos.get(i);
					List<LocusPoint> locusPoints = new ArrayList<LocusActivity.LocusPoint>();
					locusPoints.add(startPoint);
					if(i + 1 < dashInfos.size()){
						double ratio = info.duration/(double)totalTime;
						curLat += (endLat - lat) * ratio;
						curLng += (endLng - lng) * ratio;
						
						LocusPoint curLocusPoint = missLocusPoints.get(i + 1);
						// Each cut point is a copy of gap point i+1 marked normal with no stay,
						// placed at the interpolated position.
						startPoint = new LocusPoint(curLocusPoint);
						startPoint.status = 1;
						startPoint.lat = curLat;
						startPoint.lng = curLng;
						startPoint.duration = 0;
						locusPoints.add(startPoint);
					}else{
						locusPoints.add(endPoint);
					}
					locusPointsArray.add(locusPoints);
					// Each piece is keyed by its first point's id, so the pieces draw in their own
					// gap colors.
					trackInfo.locusDashLines.put(locusPoints.get(0).getId(),info);
				}
			}else{
				// With one group or none, the whole segment is kept as it is, and marked as a gap
				// only if a group survived.
				locusPointsArray.add(nowLocusArray);
				if(dashInfos.size() > 0){
					trackInfo.locusDashLines.put(nowLocusArray.get(0).getId(), dashInfos.get(0));
				}
			}
		}
		
		/**
		 * Flattens all segments into one point list so smoothing sees a continuous track, then
		 * splits it back into per-segment lines keyed by each segment's first point id.
		 */
		protected List<DrawInfo> addLocusLine(List<List<LocusPoint>> locusPointsArray,HashMap<String, LocusLine> locusLines,
				HashMap<String, DashInfo> dashInfos,LocusInfo locusInfo){
			List<PointSmoother.PointD> linePoints = new ArrayList<PointSmoother.PointD>();
			PointSmoother.PointD lastPointDouble = null;
			for(List<LocusPoint> array : locusPointsArray){
				for(LocusPoint point : array){
					PointSmoother.PointD pointDouble = new PointSmoother.PointD(point.lat, point.lng);
					pointDouble.endId = point.getId();
					linePoints.add(pointDouble);
				}
				// The last point of each segment is dropped and added back only for the final one,
				// so a joint shared by two segments appears once: [A,B,C],[C,D] becomes A,B,C,D.
				lastPointDouble =  linePoints.remove(linePoints.size() - 1);
			}
			if(lastPointDouble != null){
				linePoints.add(lastPointDouble);
			}
			if(linePoints.size() > 1){
				List<DrawInfo> drawInfos = new ArrayList<DrawInfo>();
				// Smoothing happens only for circle tracks; endId tags let the split find segment
				// ends afterwards.
				if(locusInfo.track_is_circle){
					linePoints = PointSmoother.smooth(linePoints);
				}
				int size = linePoints.size();
				if(locusPointsArray.size() == 1){
					List<LocusPoint> locuses = locusPointsArray.get(0);
					String id = locuses.get(0).getId();
					List<XLatLng> lls = PointSmoother.toLatLngs(linePoints);
					locusLines.put(id,new LocusLine(locuses,lls));
					drawInfos.add(new DrawInfo(lls, dashInfos.get(id)));
				}else{
					int startIndex = 0;
					for(List<LocusPoint> locuses:locusPointsArray){
						LocusPoint startPoint = locuses.get(0);
						LocusPoint endPoint = locuses.get(locuses.size() - 1);
						// Finds the point tagged with this segment's last id; the next segment
						// starts at that same index, so adjoining lines share the joint.
						for(int x=startIndex;x<size;++x){
							PointSmoother.PointD point = linePoints.get(x);
							if(endPoint.getId().equals(point.endId)){
								List<XLatLng> lls = PointSmoother.toLatLngs(linePoints.subList(startIndex, x + 1));
								LocusLine line = new LocusLine(locuses, lls);
								String id = startPoint.getId();
								locusLines.put(id,line);
								drawInfos.add(new DrawInfo(line.points, dashInfos.get(id)));
								
								startIndex = x;
								break;
							}
						}
					}
				}
				return drawInfos;
			}else{
				return null;
			}
		}
		
	}
	
	/**
	 * Result of GetLocusRunner handed to handleLocus; locusDashLines starts empty so buildDashLine
	 * can always add to it.
	 */
	private static class TrackInfo{
		
		List<DrawInfo> drawInfos;
		HashMap<String, DashInfo> locusDashLines = new HashMap<String, DashInfo>();
		long totalDuration,totalMissDuration;
		String endLocusId;
		String startLocusId;
		List<LocusItem> locusItems;
		HashMap<String,LocusLine> locusLines;
		LocusPoint taLocation;
		List<LocusPoint> locusPoints;
	}

	private static class DrawInfo{

		List<XLatLng> points;
		/**
		 * Null means a solid arrow-textured line; set only when the segment has gap info.
		 */
		Integer dash_color;
		
		public DrawInfo(List<XLatLng> points,DashInfo info) {
			this.points = points;
			if(info != null){
				dash_color = info.getDashColor();
			}
		}
		
	}
	
	private static class DashInfo extends IDObject{
		
		private static final long serialVersionUID = 1L;

		long duration;
		boolean need_loc;
		String error_msg;

		public DashInfo(String id,long duration,boolean need_loc,String error_msg) {
			super(id);
			this.duration = duration;
			this.need_loc = need_loc;
			this.error_msg = error_msg;
		}
		
		public int getDashColor(){
			// Gaps where location was needed use one fixed color; the others use a gray.
			return need_loc ? 0xffe7b4b0 : Color.rgb(130, 140, 160);
		}
	}
	
	private static class LocusLine{
		
		List<LocusPoint> locuses;
		List<XLatLng> points;
		
		public LocusLine(List<LocusPoint> locuses, List<XLatLng> points) {
			super();
			this.locuses = locuses;
			this.points = points;
		}
		
		/**
		 * Returns a new list, so callers cannot change the stored points.
		 */
		public List<XLatLng> getPoints(){
			return new ArrayList<XLatLng>(points);
		}
	}
	
	protected static class LocusPoint extends LocusItem{
		
		private static final long serialVersionUID = 1L;
		
		int status;
		double lng;
		double lat;
		float acc;
		String location;
		/**
		 * Both stay time and gap time are read in seconds by getStayTime.
		 */
		long duration;//second
		long time;
		long last_time;
		int location_type;
		String error_msg;
		boolean need_loc;
		long distance;
		@JsonAnnotation(listItem=BusinessInfo.class)
		List<BusinessInfo> business_list = Collections.emptyList();
		boolean is_show_power;
		XLatLng ll;
		
		/**
		 * Copies the scalar fields only; business_list stays empty, is_show_power false and the
		 * cached position unset.
		 */
		public LocusPoint(LocusPoint point) {
			super(point.getId());
			status = point.status;
			lng = point.lng;
			lat = point.lat;
			acc = point.acc;
			location = point.location;
			duration = point.duration;
			time = point.time;
			last_time = point.last_time;
			location_type = point.location_type;
			error_msg = point.error_msg;
			need_loc = point.need_loc;
			distance = point.distance;
		}
		
		public LocusPoint(String id) {
			// Always gets a freshly generated random UUID as its id.
			super(UUID.randomUUID().toString());
		}

		public BusinessInfo getBusinessInfo(String funId){
			for(BusinessInfo info:business_list){
				if(TextUtils.equals(funId, info.fun_id)){
					return info;
				}
			}
			return null;
		}
		
		public XLatLng getLatLng(){
			// Cached on first call; later changes to lat or lng are not reflected.
			if(ll == null){
				ll = new XLatLng(lat, lng);
			}
			return ll;
		}

		@Override
		public int getStatus() {
			return status;
		}

		@Override
		public int getLocationType() {
			return location_type;
		}

		@Override
		public LocusPoint getLocusPoint() {
			return this;
		}
	}
	
	protected class LocusAdapter extends SetBaseAdapter<LocusItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row resets all the views it may change, because convertView may be a recycled
			// row of another kind.
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_adapter_listmode);
				viewHolder = new ViewHolder(convertView);
				FinalActivity.initInjectedView(viewHolder, convertView);
				viewHolder.mViewLookPower.setOnClickListener(LocusActivity.this);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			LocusItem item = (LocusItem)getItem(position);
			boolean isSelect = isSelected(item);
			if(isSelect){
				viewHolder.mViewSelect.setBackgroundColor(getResources().getColor(R.color.locus_listmode_select));
			}else{
				viewHolder.mViewSelect.setBackgroundResource(R.drawable.locus_selector_listmode);
			}
			viewHolder.mViewLineGreen.setVisibility(View.VISIBLE);
			viewHolder.mTextViewMiddleTime.setText(null);
			viewHolder.mViewSelectBottom.setVisibility(View.GONE);
			viewHolder.mViewSelectTop.setVisibility(View.GONE);
			viewHolder.mTextViewStayTime.setVisibility(View.GONE);
			viewHolder.mViewInfo.setVisibility(View.VISIBLE);
			viewHolder.mTextViewInfo.setVisibility(View.VISIBLE);
			viewHolder.mViewBusinessInfo.setVisibility(View.GONE);
			viewHolder.mViewBusinessIcon.setVisibility(View.GONE);
			viewHolder.mViewLookPower.setVisibility(View.GONE);
			viewHolder.mImageViewBusinessMore.setVisibility(View.GONE);
			viewHolder.mTextViewBusinessMore.setVisibility(View.GONE);
			viewHolder.mViewBusinessLocation.setVisibility(View.GONE);
			viewHolder.mViewInfoBlank.setVisibility(View.GONE);
			
			setFrameLayoutParamsGravity(viewHolder.mViewBusinessIcon, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			setLineViewMarginTop(viewHolder.mViewLineGreen, false);
			setLineViewMarginBottom(viewHolder.mViewLineGreen, false);
			setViewTopMargin(viewHolder.mViewLineDash, 0);
			setViewBottomMargin(viewHolder.mViewLineDash, 0);
			SystemUtils.setTextColorResId(viewHolder.mTextViewInfo, R.color.normal_black);
			convertView.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),50));
			
			LocusItem nextItem = WUtils.getItem(position + 1, mListObject);
			LocusItem previewItem = WUtils.getItem(position - 1, mListObject);
			// A thin selection edge is shown next to a selected line row, the one below taking
			// precedence over the one above.
			if(nextItem != null && nextItem.isLine() && isSelected(nextItem)){
				viewHolder.mViewSelectBottom.setVisibility(View.VISIBLE);
			}else if(previewItem != null && previewItem.isLine() && isSelected(previewItem)){
				viewHolder.mViewSelectTop.setVisibility(View.VISIBLE);
			}
			
			if(item.isLine()){
				LocusLineItem lineItem = (LocusLineItem)item;
				viewHolder.mViewStay.setVisibility(View.GONE);
				viewHolder.mViewLineDash.setVisibility(View.GONE);
				
				List<LocusPoint> linePoints = lineItem.locuses;
				LocusPoint firstPoint = null,lastPoint = null;
				long duration = 0;
				if(linePoints.size() > 0){
					lastPoint = linePoints.get(linePoints.size() - 1);
					firstPoint = linePoints.get(0);
					// Move time runs from leaving the first point to reaching the last one.
					duration = lastPoint.time - firstPoint.last_time;
					StringBuffer sb = new StringBuffer(getMoveTime(duration));
					long moveDistance = item.getLineDistance();
					StringBuffer sbInfo = sb	.append("/")
											.append(getMoveDistance(moveDistance));
					viewHolder.mTextViewInfo.setText(sbInfo);
				}else{
					viewHolder.mTextViewInfo.setText(getMoveTime(0));
				}
				
				setViewTopMargin(viewHolder.mViewSelect, 0);
				setViewBottomMargin(viewHolder.mViewSelect, 0);
				viewHolder.mTextViewStartTime.setText(null);
				// Only the last row of the list shows an end time on a line row.
				if(firstPoint != null && position == getCount() - 1){
					viewHolder.mTextViewEndTime.setText(getStartEndTimeShow(lastPoint.last_time));
				}else{
					viewHolder.mTextViewEndTime.setText(null);
				}
				setLineMinHeightByDuration(convertView, duration);
			}else{
				setViewTopMargin(viewHolder.mViewSelect, SystemUtils.dipToPixel(
						getApplication(),8));
				setViewBottomMargin(viewHolder.mViewSelect, SystemUtils.dipToPixel(
						getApplication(),8));
				
				// Turn rows mark a split of moving points; with business they show it, otherwise
				// gray location text.
				if(item instanceof LocusTurnItem){
					if(!isSelect){
						viewHolder.mViewSelect.setBackgroundColor(Color.TRANSPARENT);
					}
					LocusTurnItem ilocusTurnItem = (LocusTurnItem)item;
					LocusPoint point = ilocusTurnItem.getLocusPoint();
					if(point.business_list.size() > 0){
						viewHolder.mViewStay.setVisibility(View.VISIBLE);
						viewHolder.mTextViewStay.setText(null);
						
						viewHolder.mViewInfo.setVisibility(View.GONE);
						
						setFrameLayoutParamsGravity(viewHolder.mViewBusinessIcon, Gravity.CENTER);
						setBusinessInfo(viewHolder,point,true);
						
						if(TextUtils.isEmpty(point.location) == false){
							viewHolder.mViewBusinessLocation.setVisibility(View.VISIBLE);
							viewHolder.mTextViewBusinessLocation.setText(point.location);
						}
					}else{
						viewHolder.mViewStay.setVisibility(View.GONE);
						SystemUtils.setTextColorResId(viewHolder.mTextViewInfo, R.color.gray);
						setInfo(viewHolder.mTextViewInfo, point);
					}
					viewHolder.mViewLineDash.setVisibility(View.VISIBLE);
					viewHolder.mViewLineDash.setDashResId(R.drawable.track_timeline_red);
					viewHolder.mTextViewStartTime.setText(null);
					viewHolder.mTextViewEndTime.setText(null);
					convertView.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),60));
					viewHolder.mTextViewMiddleTime.setText(getStartEndTimeShow(point.time));

					// Measured to get the row height, so the solid line can start or stop at the
					// middle next to a gap neighbor.
					convertView.measure(View.MeasureSpec.makeMeasureSpec(XApplication.getScreenWidth(), 
						View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					boolean hasNextGap = false;
						// A null neighbor counts as normal, so the first and last rows need no
						// check.
						if (!checkItemIsNormal(previewItem)) {
							if (!previewItem.getLocusPoint().need_loc) {
								viewHolder.mViewLineDash.setDashResId(R.drawable.locus_dash_gray);
							}
							setViewTopMargin(viewHolder.mViewLineGreen, convertView.getMeasuredHeight() / 2);
						}
						if (!checkItemIsNormal(nextItem)) {
							if (!nextItem.getLocusPoint().need_loc) {
								viewHolder.mViewLineDash.setDashResId(R.drawable.locus_dash_gray);
							}
							setViewBottomMargin(viewHolder.mViewLineGreen, convertView.getMeasuredHeight() / 2);
							hasNextGap = true;
						}
					int measuredHeight = convertView.getMeasuredHeight();
					// The final minimum height comes from the dash view, which knows whether a gap
					// follows.
					convertView.setMinimumHeight(viewHolder.mViewLineDash.getFixHeight(measuredHeight, hasNextGap));
				}else{
					LocusPoint point = (LocusPoint)item;
					// The solid line is inset by 6 dp next to a gap row, and at the top and bottom
					// of the list.
					if(!checkPrevItemIsNormal(position)){
						setLineViewMarginTop(viewHolder.mViewLineGreen, true);
					}
					if(!checkNextItemIsNormal(position)){
						setLineViewMarginBottom(viewHolder.mViewLineGreen, true);
					}
					boolean isNormal = isNormalLocus(point);
					if(isNormal){
						if(position == 0){
							setLineViewMarginTop(viewHolder.mViewLineGreen, true);
						}
						if(position == getCount() - 1){
							setLineViewMarginBottom(viewHolder.mViewLineGreen, true);
						}
					}else{
						if(!isSelect){
							viewHolder.mViewSelect.setBackgroundColor(Color.TRANSPARENT);
						}
					}
					
					// Start and end rows show the start or end label; with a stay they also show
					// its range and length, and the row height grows with the stay.
					if(point.getId().equals(mStartLocusId)){
						viewHolder.mViewStay.setVisibility(View.VISIBLE);
						viewHolder.mViewLineDash.setVisibility(View.GONE);
						viewHolder.mTextViewStay.setText(getString(R.string.locus_qi));
						if(point.duration == 0){
							viewHolder.mTextViewStartTime.setText(getStartEndTimeShow(point.time));
							viewHolder.mTextViewEndTime.setText(null);
						}else{
							viewHolder.mTextViewStartTime.setText(getStartEndTimeShow(point.time));
							viewHolder.mTextViewEndTime.setText(getStartEndTimeShow(point.last_time));
							setStayMinHeightByDuration(convertView,point.duration);
							setStayTime(viewHolder.mTextViewStayTime, point);
							SystemUtils.setTextColorResId(viewHolder.mTextViewInfo, R.color.gray);
						}
						setBusinessInfo(viewHolder,point);
						setInfo(viewHolder.mTextViewInfo, point);
					}else if(point.getId().equals(mEndLocusId)){
						viewHolder.mViewStay.setVisibility(View.VISIBLE);
						viewHolder.mViewLineDash.setVisibility(View.GONE);
						viewHolder.mTextViewStay.setText(getString(R.string.locus_zhong));
						if(point.duration == 0){
							viewHolder.mTextViewStartTime.setText(getStartEndTimeShow(point.time));
							viewHolder.mTextViewEndTime.setText(null);
						}else{
							viewHolder.mTextViewStartTime.setText(getStartEndTimeShow(point.time));
							viewHolder.mTextViewEndTime.setText(getStartEndTimeShow(point.last_time));
							setStayMinHeightByDuration(convertView,point.duration);
							setStayTime(viewHolder.mTextViewStayTime, point);
							SystemUtils.setTextColorResId(viewHolder.mTextViewInfo, R.color.gray);
						}
						setBusinessInfo(viewHolder,point);
						setInfo(viewHolder.mTextViewInfo, point);
					}else if(isNormal){
						viewHolder.mViewLineDash.setVisibility(View.GONE);
						viewHolder.mViewStay.setVisibility(View.VISIBLE);
						setStayMinHeightByDuration(convertView,point.duration);
						viewHolder.mTextViewStay.setText(getString(R.string.locus_stay));
						if(point.duration > 0){
							setStayTime(viewHolder.mTextViewStayTime, point);
							SystemUtils.setTextColorResId(viewHolder.mTextViewInfo, R.color.gray);
						}
						setBusinessInfo(viewHolder,point);
						setInfo(viewHolder.mTextViewInfo, point);
						viewHolder.mTextViewStartTime.setText(getStartEndTimeShow(point.time));
						viewHolder.mTextViewEndTime.setText(getStartEndTimeShow(point.last_time));
					}else{//丢点
						// Gap rows draw a dashed line, red-style when location was needed and gray
						// otherwise, and show times only at the list's ends.
						viewHolder.mViewStay.setVisibility(View.GONE);
						viewHolder.mViewLineGreen.setVisibility(View.GONE);
						viewHolder.mViewLineDash.setVisibility(View.VISIBLE);
						
						if (point.need_loc) {
							viewHolder.mViewLineDash.setDashResId(R.drawable.track_timeline_red);
						}else{
							viewHolder.mViewLineDash.setDashResId(R.drawable.locus_dash_gray);
						}
						viewHolder.mTextViewStartTime.setText(null);
						viewHolder.mTextViewEndTime.setText(null);
						if(position == 0){
							viewHolder.mTextViewStartTime.setText(getStartEndTimeShow(point.time));
							convertView.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),60));
						}
						if(position == getCount() - 1){
							viewHolder.mTextViewEndTime.setText(getStartEndTimeShow(point.last_time));
							convertView.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),60));
						}
						// Rows with location_type 5 show an icon, a label and the location in red,
						// with the time centered.
						if(point.location_type == 5){
							SystemUtils.setTextColorResId(viewHolder.mTextViewInfo, R.color.red);
							SpannableStringBuilder builder = new SpannableStringBuilder();
							builder.append("*");
							ImageSpan imageSpan = new ImageSpan(LocusActivity.this.getApplication(),R.drawable.track_timeline_false);
							builder.setSpan(imageSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							builder.append(getString(R.string.sham_location));
							builder.append(":");
							builder.append(point.location);
							viewHolder.mTextViewInfo.setText(builder);
							//造假地点还是显示在中间
							viewHolder.mTextViewMiddleTime.setText(getStartEndTimeShow(point.time));
							viewHolder.mTextViewStartTime.setText(null);
							viewHolder.mTextViewEndTime.setText(null);
						}else{
							if (point.need_loc) {
								SystemUtils.setTextColorResId(viewHolder.mTextViewInfo, R.color.orange);
								SpannableStringBuilder builder = new SpannableStringBuilder()
											.append((point.error_msg == null ? "" : point.error_msg))
											.append(getStayTime(point,false,true));
								viewHolder.mTextViewInfo.setText(builder);
							}else{
								SystemUtils.setTextColorResId(viewHolder.mTextViewInfo, R.color.gray);
								StringBuffer sb = new StringBuffer()
										.append(DateFormatUtils.format(point.time, DateFormatUtils.getHm()))
										.append("~")
										.append(DateFormatUtils.format(point.last_time, DateFormatUtils.getHm()))
										.append((point.error_msg == null ? "" : point.error_msg));
								viewHolder.mTextViewInfo.setText(sb);
							}
							setLineMinHeightByDuration(convertView,point.duration);
							if(point.is_show_power){
								viewHolder.mViewLookPower.setVisibility(View.VISIBLE);
							}
							// The end time is also shown when the next row is another gap point,
							// i.e. not normal and not type 5.
							if (nextItem != null && (nextItem instanceof LocusPoint)) {
								LocusPoint nextPoint = (LocusPoint)nextItem;
								if (nextPoint.status != 1 && nextPoint.location_type != 5) {
									viewHolder.mTextViewEndTime.setText(getStartEndTimeShow(point.last_time));
								}
							}
						}
					}
				}
			}
			return convertView;
		}
		
		protected String getStartEndTimeShow(long time){
			return DateFormatUtils.format(time, DateFormatUtils.getHm());
		}

		public void setStayTime(TextView textView,LocusPoint point){
			textView.setVisibility(View.VISIBLE);
			StringBuffer sbTime = new StringBuffer(getString(R.string.stay));
			sbTime.append(getStayTime(point,false,true));
			textView.setText(sbTime);
		}
		
		public void setBusinessInfo(ViewHolder mViewHolder,LocusPoint point){
			setBusinessInfo(mViewHolder, point, false);
		}
		
		/**
		 * Only the first business is shown, with a "look at all" link when there are more; turn
		 * rows skip the blank spacer.
		 */
		public void setBusinessInfo(ViewHolder mViewHolder,LocusPoint point,boolean turn){
			int businessSize = point.business_list.size();
			if(businessSize > 0){
				mViewHolder.mViewBusinessIcon.setVisibility(View.VISIBLE);
				mViewHolder.mViewSelect.setBackgroundResource(R.drawable.locus_selector_list_business);
				BusinessInfo info = point.business_list.get(0);
				LocusBusinessUIPlugin businessUIPlugin = getBusinessUIPlugin(info.fun_id);
				int resId = businessUIPlugin.getListModeIcon(info);
				if(resId == 0){
					resId = R.drawable.track_timeline_visit;
				}
				mViewHolder.mImageViewBusiness.setImageResource(resId);
				mViewHolder.mViewBusinessInfo.setVisibility(View.VISIBLE);
				StringBuffer sb = new StringBuffer().append(DateFormatUtils.format(info.time, DateFormatUtils.getHm()))
						.append(" ").append(info.name);
				mViewHolder.mTextViewBusiness.setText(sb.toString());
				if(false == turn){
					mViewHolder.mViewInfoBlank.setVisibility(View.VISIBLE);
				}
				if(businessSize > 1){
					mViewHolder.mImageViewBusinessMore.setVisibility(View.VISIBLE);
					mViewHolder.mTextViewBusinessMore.setVisibility(View.VISIBLE);
					mViewHolder.mTextViewBusinessMore.setText(getString(R.string.locus_look_all_business, businessSize));
				}
				setFrameLayoutParamsGravity(mViewHolder.mTextViewStay, Gravity.TOP |Gravity.CENTER_HORIZONTAL);
			}else{
				setFrameLayoutParamsGravity(mViewHolder.mTextViewStay, Gravity.CENTER);
			}
		}
		
		public void setFrameLayoutParamsGravity(View view,int gravity){
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
			// Layout params are set again only when the gravity really changes.
			if(layoutParams.gravity != gravity){
				layoutParams.gravity = gravity;
				view.setLayoutParams(layoutParams);
			}
		}
		
		public void setInfo(TextView tvInfo,LocusPoint point){
			tvInfo.setText(getLocationDesc(point.location, point.acc));
		}

		protected boolean checkNextItemIsNormal(int position) {
			// Positions outside the list count as normal.
			return checkItemIsNormal(position < getCount() - 1 ? (LocusItem)getItem(position + 1) : null);
		}
		
		protected boolean checkPrevItemIsNormal(int position) {
			return checkItemIsNormal(position > 0 ? (LocusItem)getItem(position - 1) : null);
		}
		
		protected boolean checkItemIsNormal(LocusItem item) {
			return item == null || item.isLine() || isNormalLocus(item);
		}
		
		protected void setStayMinHeightByDuration(View v,long secondDuration){
			// Stay rows grow in steps: over 1 h 180 dp, over 30 min 145 dp, over 10 min 110 dp,
			// else 75 dp; for example 2000 s gives 145 dp.
			if(secondDuration > 60 * 60){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),180));
			}else if(secondDuration > 30 * 60){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),145));
			}else if(secondDuration > 10 * 60){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),110));
			}else{
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),75));
			}
		}
		
		protected void setLineMinHeightByDuration(View v,long secondDuration){
			// Same steps for moves and gaps, but under 10 min the row keeps the minimum height set
			// earlier.
			if(secondDuration > 60 * 60){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),155));
			}else if(secondDuration > 30 * 60){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),120));
			}else if(secondDuration > 10 * 60){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(),85));
			}
		}
		
		protected void setLineViewMarginTop(View v,boolean needMargin){
			int dashLineMargin = SystemUtils.dipToPixel(v.getContext(), 6);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			layoutParams.topMargin = needMargin ? dashLineMargin : 0;
			v.setLayoutParams(layoutParams);
		}
		
		protected void setLineViewMarginBottom(View v,boolean needMargin){
			int dashLineMargin = SystemUtils.dipToPixel(v.getContext(), 6);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			layoutParams.bottomMargin = needMargin ? dashLineMargin : 0;
			v.setLayoutParams(layoutParams);
		}
		
		protected void setViewTopMargin(View v,int topMargin){
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
			layoutParams.topMargin = topMargin;
			v.setLayoutParams(layoutParams);
		}
		
		protected void setViewBottomMargin(View v,int bottomMargin){
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
			layoutParams.bottomMargin = bottomMargin;
			v.setLayoutParams(layoutParams);
		}
		
		private String getMoveTime(long duration){
			return getString(R.string.move) + " " + getStayTime(duration, false, true);
		}
		
	}
	
	private static class ViewHolder extends SimpleViewHolder{

		/**
		 * All views are looked up once when the holder is built and reused with the recycled row.
		 */
		View mViewSelect = findView(R.id.viewSelect);
		View mViewSelectTop = findView(R.id.viewSelectTop);
		View mViewSelectBottom = findView(R.id.viewSelectBottom);
		TextView mTextViewStartTime = (TextView)findView(R.id.tvTimeStart);
		TextView mTextViewEndTime = (TextView)findView(R.id.tvTimeEnd);
		TextView mTextViewMiddleTime = (TextView)findView(R.id.tvTimeMiddle);
		View mViewStay = findView(R.id.viewStay);
		TextView mTextViewStay = (TextView)findView(R.id.tvStay);
		View mViewBusinessIcon = findView(R.id.viewBusinessIcon);
		ImageView mImageViewBusiness = (ImageView)findView(R.id.ivBusiness);
		View mImageViewBusinessMore = findView(R.id.ivBusinessMore);
		TextView mTextViewStayTime = (TextView)findView(R.id.tvStayTime);
		View mViewInfo = findView(R.id.viewInfo);
		TextView mTextViewInfo = (TextView)findView(R.id.tvInfo);
		View mViewLookPower = findView(R.id.viewLookPower);
		
		View mViewInfoBlank = findView(R.id.viewInfoBlank);//blank about (info) 
		View mViewBusinessInfo = findView(R.id.viewBusinessInfo);//business info about (icon + info)
		TextView mTextViewBusiness = (TextView)findView(R.id.tvBusiness);
		TextView mTextViewBusinessMore = (TextView)findView(R.id.tvBusinessMore);//business info about
		View mViewBusinessLocation = findView(R.id.viewBusinessLocation);
		TextView mTextViewBusinessLocation = (TextView)findView(R.id.tvBusinessLocation);
		
		View mViewLineGreen = findView(R.id.viewLineGreen);
		DashLineView mViewLineDash = (DashLineView) findView(R.id.viewLineDash);
		
		public ViewHolder(View view){
			super(view);
		}
	}
	
	private static class LocusLineItem extends LocusItem{
		
		private static final long serialVersionUID = 1L;
		
		List<LocusPoint> locuses;
		long distance;
		
		public LocusLineItem(List<LocusPoint> locuses,long distance) {
			// The id is the first point's id, so a line row shares its id with the row before it;
			// loops that search by id therefore check isLine.
			super(locuses.get(0).getId());
			this.locuses = locuses;
			this.distance = distance;
		}

		@Override
		public boolean isLine() {
			return true;
		}
		
		@Override
		public LocusPoint getLocusPoint() {
			return locuses.get(0);
		}

		@Override
		public long getLineDistance() {
			return distance;
		}
		
	}
	
	/**
	 * Row for a moving point where a segment was split; it reports the point's status so
	 * isNormalLocus works on it.
	 */
	private static class LocusTurnItem extends LocusItem{

		private static final long serialVersionUID = 1L;
		
		LocusPoint locus;

		public LocusTurnItem(LocusPoint point) {
			super(point.getId());
			this.locus = point;
		}
		
		@Override
		public int getStatus() {
			return locus.status;
		}
		
		@Override
		public int getLocationType() {
			return locus.location_type;
		}
		
		@Override
		public LocusPoint getLocusPoint() {
			return locus;
		}
	}
	
	/**
	 * Base row; status 0 and null point are the defaults that line rows inherit.
	 */
	private static class LocusItem extends IDObject{

		private static final long serialVersionUID = 1L;

		public LocusItem(String id) {
			super(id);
		}
		
		public int getStatus() {
			return 0;
		}
		
		public long getLineDistance() {
			return 0;
		}
		
		public boolean isLine(){
			return false;
		}
		
		public int getLocationType() {
			return 0;
		}
		
		public LocusPoint getLocusPoint() {
			return null;
		}
		
	}
	
	/**
	 * Filled from the track response by field name through JsonParseUtils.buildObject.
	 */
	static class LocusInfo{
		
		boolean today_is_end;
		int o_status,loc_status;
		int locstatus;
		String total;
		String loc_err;
		String loc_err_tip;
		boolean is_location;
		@JsonAnnotation(listItem=TipInfo.class)
		TipInfo tip;
		String phone;
		boolean track_is_circle;
	}
	
	private static class TipInfo{
		
		@JsonAnnotation(listItem=TipList.class,jsonKey="leave_list")
		TipList leave_list;
		@JsonAnnotation(listItem=TipList.class,jsonKey="otleave_list")
		TipList otleave_list;
		@JsonAnnotation(listItem=TipList.class,jsonKey="vacation_list")
		TipList vacation_list;
	}

	private static class TipList{
		String id;
		String msg;
		int type;
	}
	
	static class BusinessData implements VCardProvider.NameProtocol{
		String key;
		String val;
		
		@Override
		public void setName(String name) {
			key = name;
		}
		
		@Override
		public String getName() {
			return key;
		}
	}
	
	private static class BusinessDataAdapter extends SetBaseAdapter<BusinessData>{
		
		/**
		 * -1 means "measure again"; replaceAll sets it, and the next getView measures the widest
		 * key so all names line up.
		 */
		float mMaxWidth;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_map_business_adapter);
			}
			if(mMaxWidth == -1){
				View view = SystemUtils.inflate(XApplication.getApplication(), R.layout.locus_map_business_adapter);
				TextView textView = (TextView)view.findViewById(R.id.tvName);
				mMaxWidth  = WUtils.calculateMaxWidth(getAllItem(), textView.getPaint());
			}
			
			BusinessData data = (BusinessData)getItem(position);
			SimpleViewHolder viewHolder = SimpleViewHolder.get(convertView);
			TextView tvName = (TextView)viewHolder.findView(R.id.tvName);
			tvName.setMinimumWidth((int)mMaxWidth);
			tvName.setText(data.key);
			viewHolder.setText(R.id.tvInfo, data.val);
			return convertView;
		}
		
		@Override
		public <T extends BusinessData> void replaceAll(Collection<T> listObject) {
			mMaxWidth = -1;
			super.replaceAll(listObject);
		}
	}
	
	/**
	 * Group headers are built in code; single mode hides the icon, and otherwise fun_id "0" uses a
	 * fixed icon while other ids use the plugin's icon or the function's own.
	 */
	private class BusinessDataGroupAdapter extends DataGroupAdapter<BusinessData, BusinessDataGroup>{

		boolean mSingleMode;
		
		public BusinessDataGroupAdapter(boolean singleMode) {
			mSingleMode = singleMode;
		}
		
		@Override
		public View getGroupHeadView(BusinessDataGroup dataGroup,
				int groupPosition, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = new LinearLayout(parent.getContext());
				LinearLayout linearLayout = (LinearLayout)convertView;
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setMinimumHeight(WUtils.dipToPixel(30));
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
				
				ImageView imageView = new ImageView(parent.getContext());
				imageView.setId(R.id.ivIcon);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WUtils.dipToPixel(21), 
						WUtils.dipToPixel(21));
				layoutParams.rightMargin = WUtils.dipToPixel(2);
				linearLayout.addView(imageView, layoutParams);
				
				TextView textView = new TextView(parent.getContext());
				textView.setId(R.id.tvTitle);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				SystemUtils.setTextColorResId(textView, R.color.normal_black);
				linearLayout.addView(textView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
			ImageView ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			
			if(mSingleMode){
				ivIcon.setVisibility(View.GONE);
			}else{
				ivIcon.setVisibility(View.VISIBLE);
				String funId = dataGroup.fun_id;
				int iconResId;
				if("0".equals(funId)){
					iconResId = R.drawable.main_icon_change;
				}else{
					LocusBusinessUIPlugin businessUIPlugin = getBusinessUIPlugin(funId);
					iconResId = businessUIPlugin.getGroupDataIcon(dataGroup);
					if(iconResId == 0){
						iconResId = FunUtils.getIcon(funId);
					}
				}
				ivIcon.setImageResource(iconResId);
			}
			tvTitle.setText(dataGroup.title);
			return convertView;
		}
		
	}

	public void clickPreDay() {
		// All day-switch controls stay disabled until the track event ends; the day is shifted
		// first and rolled back on failure.
		clickPreOrNextType = 1;
		mIvPreDay.setEnabled(false);
		mSwitchDataPlugin.setPreViewEnable(false);
		mIvNextDay.setEnabled(false);
		mSwitchDataPlugin.setNextViewEnable(false);
		mChooseTime -= (24 * 3600 * 1000);
		requestTrack();
	}

	public void clickNextDay() {
		// Same as clickPreDay but one day forward; the click listener already refuses this when
		// the chosen day is today.
		clickPreOrNextType = 2;
		mIvPreDay.setEnabled(false);
		mSwitchDataPlugin.setPreViewEnable(false);
		mIvNextDay.setEnabled(false);
		mSwitchDataPlugin.setNextViewEnable(false);
		mChooseTime += (24 * 3600 * 1000);
		requestTrack();
	}
}
