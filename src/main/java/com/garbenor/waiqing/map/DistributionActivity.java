/*
 * Shows distribution items as map markers for the visible region, filtered by type chips, a time
 * range, find filters and an optional hot mode in which district areas are shaded by how many
 * items they hold. onCreate builds the configuration, then either runs init at once or first
 * requests auth and runs init when that event returns. Camera moves post this Runnable, and run()
 * calls refreshClient, which turns the map state into request parameters via buildHttpValues.
 * onEventRunEnd handles three results: the item list, the custom fields that become type buttons,
 * and auth. Shared flags gate the flow: mIsDataInited blocks refreshes, mRefreshEvent marks the
 * only list result that is accepted, and mIsRefreshEnd drives the count text.
 */
package com.garbenor.waiqing.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.XPolygon;
import com.garbenor.map.XPolygonOptions;
import com.garbenor.map.XVisibleRegion;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.ActivityFindReceiver;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.ViewParentProvider;
import com.garbenor.waiqing.ui.VisibleChangePlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuListViewShower;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewZoomControlsPlugin;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.DotDrawable;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * Subclasses fix T through the generic parameter, which getItemClass reads by reflection, and
 * supply the configuration creator. The class acts as its own marker factory, its own select
 * checker and marker-click listener, and its own Runnable, which is the delayed refresh task
 * posted after camera moves.
 */
public abstract class DistributionActivity<T extends DistributionItem> extends XMapActivity 
									implements View.OnClickListener, MarkerSelectablePlugin.MarkerCreator<T>,
									AdapterView.OnItemClickListener, Runnable, 
									MarkerSelectablePlugin.OnClickMarkerSelectListener<T>, MarkerSelectablePlugin.SelectChecker<T>{
	
	/**
	 * Both the list screen and the search screen are started with this code, so onActivityResult
	 * treats their results the same way.
	 */
	private static final int REQUEST_CODE_CLIENT_LIST = 1234;
	
	/**
	 * These views are bound by FinalActivity.initInjectedView in onCreate, matched by id name, and
	 * are null before that call.
	 */
	@ViewInject(idString="ivSwitch")
	View mBtnSwitch;
	@ViewInject(idString="hlvType")
	HListView mHListViewType;
	@ViewInject(idString="tvTotalInfo")
	TextView mTextViewTotalInfo;
	@ViewInject(idString="ivFind")
	View mViewFind;
	@ViewInject(idString="ivHotSelect")
	View mHotSelect;
	@ViewInject(idString="viewSwitch")
	View mViewSwitch;
	
	@ViewInject(idString="viewTime")
	View mViewTime;
	@ViewInject(idString="tvTime")
	TextView mTextViewTime;
	@ViewInject(idString="lvTime")
	ListView mListViewTime;
	@ViewInject(idString="viewType")
	LinearLayout mViewType;
	
	@ViewInject(idString="viewOperate")
	LinearLayout mLinearLayoutOperate;
	@ViewInject(idString="llBottomGroup")
	LinearLayout mLinearLayoutBottomGroup;
	
	/**
	 * Assigned before super.onCreate, so it already exists for anything that runs after that
	 * point; the rest of the class reads it freely.
	 */
	private DistributionConfiguration<T> mConfiguration;
	/**
	 * refreshClient does nothing until this is true. init sets it when there is no init_type_id;
	 * otherwise the custom-fields result sets it once the initial type is chosen.
	 */
	private boolean mIsDataInited;
	/**
	 * Hot mode: sent as is_hot, makes markers unclickable and switches the list result to area
	 * polygons.
	 */
	private boolean mIsHot;
	/**
	 * run() clears this so that the refresh started by a camera move uses pushEventNoProgress;
	 * refreshClient sets it back to true afterwards.
	 */
	private boolean mIsRefreshShowXProgress = true;
	/**
	 * When set, refreshClient keeps the existing markers instead of clearing them, and then resets
	 * the flag.
	 */
	private boolean mIsRefreshFromMoveCamera;
	/**
	 * Cleared for one camera change after jumping to a picked item, which skips that one delayed
	 * refresh; onCameraChangeFinish sets it back to true.
	 */
	private boolean mCameraChangeFinishRefresh = true;
	
	/**
	 * Color providers keyed by the item color type, filled by the configuration in init.
	 * getColorTypeRes falls back to the entry with the smallest key.
	 */
	private SparseArray<DistributionColorTypeProvider> mMapTypeToColorTypeRes = 
			new SparseArray<DistributionColorTypeProvider>();
	
	private DistributionTypeAdapter mDistributionTypeAdapter;
	private DistributionType mDistributionType;
	/**
	 * Types built by plugins, keyed by id. While this map is empty, the custom fields have not
	 * been loaded yet.
	 */
	private HashMap<String, DistributionType> mMapDistributionType = 
			new HashMap<String, DistributionType>();
	/**
	 * Items from the last accepted list result. In client-handled mode, later refreshes filter
	 * this list locally.
	 */
	private List<T> mDistributionItems = Collections.emptyList();
	private int mTotalCount;
	/**
	 * Zoom level last announced by toast, so the toast appears only when the level changes.
	 */
	private String mLastDistrictLevel;
	/**
	 * The latest list request. Results from any other event with the same url are ignored.
	 */
	private Event mRefreshEvent;
	/**
	 * Set by the first accepted list result; from then on, client-handled refreshes filter locally
	 * and send no request.
	 */
	private boolean mRefreshed;
	private MarkerSelectablePlugin<T> mMarkerSelectablePlugin;
	private DistributionConfiguration.DetailViewProvider<T> mDetailViewProvider;
	private Creator<DistributionConfiguration<T>, Void> mConfigurationCreator;
	
	/**
	 * Location name to fill color for the areas the latest hot result wants shown; rebuilt on
	 * every accepted result.
	 */
	private HashMap<String, Integer> mNeedShowAreas = new HashMap<String, Integer>();
	/**
	 * Polygons currently on the map, per location name.
	 */
	private HashMap<String, List<XPolygon>> mCurrentShowAreas = new HashMap<String, List<XPolygon>>();
	/**
	 * Location names whose polygons are being added in the background. The map also serves as the
	 * lock, and it stops a second add for the same name from starting.
	 */
	private HashMap<String, String> mIsAddingArea = new HashMap<String, String>();
	/**
	 * True once the latest list result has arrived. It makes setCount show totals instead of the
	 * refreshing text, and lets tvTotalInfo open the list screen.
	 */
	private boolean mIsRefreshEnd = false;
	/**
	 * True once view_type is known. Until then init has not run, and every camera change requests
	 * auth again.
	 */
	private boolean mViewTypeGetted;
	
	/**
	 * Ids that the chip with id "0" stands for; they are expanded in place of "0" when the list
	 * screen is opened.
	 */
	private List<String> mDistributionOtherTypeIds;
	/**
	 * Sum of group counts for items that match the selected chips; shown instead of mTotalCount
	 * while any chip is selected.
	 */
	private int mDistributionTypeTotalCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsLocate(true);
		mConfiguration = onCreateConfiguration();
		super.onCreate(savedInstanceState);
		
		mDetailViewProvider = mConfiguration.getDetailViewProvider(this);
		// Passing DistributionActivity.class binds the annotated fields of this base class
		// whatever the concrete subclass is.
		FinalActivity.initInjectedView(this, DistributionActivity.class, getWindow().getDecorView());
		findViewById(R.id.ivBack).setOnClickListener(this);
		// Without page mode, the total-info text loses its compound drawables, and init later
		// makes it clickable without a listener, so it opens nothing.
		if(!mConfiguration.hasPageMode()){
			mTextViewTotalInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		if(!mConfiguration.hasGroupFunction()){
			mBtnSwitch.setVisibility(View.GONE);
		}
		
		// When the window does not fit the system bars, the search bar is pushed down by the
		// status bar height so it is not hidden under it.
		if(!TranslucentStatusBarManager.getInstance(this).isFitsSystemWindow()){
			WUtils.setViewMarginTop(findViewById(R.id.viewSearch), SystemUtils.getStatusBarHeight());
		}
		mMarkerSelectablePlugin = new MarkerSelectablePlugin<T>(getItemClass(), this);
		registerPlugin(mMarkerSelectablePlugin);
		mMarkerSelectablePlugin.setOnClickMarkerSelectListener(this);
		
		// If view_type is already in the intent, init runs now; otherwise auth is requested first,
		// and init runs from onEventRunEnd when it succeeds.
		mViewTypeGetted = getIntent().hasExtra("view_type");
		if(mViewTypeGetted){
			init();
		}else{
			requestGetAuth();
		}
	}
	
	public MarkerSelectablePlugin<T> getMarkerSelectablePlugin(){
		return mMarkerSelectablePlugin;
	}
	
	/**
	 * The creator is kept because its class name is passed to the list and search screens, which
	 * rebuild the same configuration through getConfiguration.
	 */
	protected DistributionConfiguration<T> onCreateConfiguration(){
		mConfigurationCreator = onCreateConfigurationCreator();
		return mConfigurationCreator.createObject(null);
	}
	
	/**
	 * An item with a usable location is returned as RESULT_OK and the activity finishes. Otherwise
	 * a dialog explains the missing location, and its negative button opens the item's detail
	 * screen.
	 */
	static <T extends DistributionItem> void returnDistributionCompany(final BaseActivity activity,final T item,
			final DistributionConfiguration<T> c){
		if(WUtils.isLocationEffective(item.getLat(), item.getLng())){
			Intent i = new Intent();
			i.putExtra("result", (Serializable) item);
			activity.setResult(Activity.RESULT_OK, i);
			activity.finish();
		}else{
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_NEGATIVE){
						c.launchDetailActivity(activity, item);
					}
				}
			};
			activity.showYesNoDialog(WUtils.getString(R.string.close)
					, WUtils.getString(R.string.map_look) + c.getModuleName()
					, WUtils.getString(R.string.map_distribution_no_location, c.getModuleName()), 0, null, l);
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// The status bar is cleared before the layout is inflated.
		TranslucentStatusBarManager.getInstance(this).clearStatusBar();
		super.setContentView(layoutResID);
	}
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.map_activity_distribution;
	}
	
	private void requestGetAuth(){
		pushEvent(WQEventCode.HTTP_GetAuth, WUtils.getFunId(this));
	}
	
	private void init(){
		// Without init_type_id, data counts as ready and the first refresh is posted one second
		// later. With one, the types must load first, and the custom-fields result selects that
		// type and refreshes.
		if(TextUtils.isEmpty(getIntent().getStringExtra("init_type_id"))){
			mIsDataInited = true;
			postDelayed(this, 1000);
		}else{
			loadDistributionType();
		}
		mConfiguration.onInitTypeColor(mMapTypeToColorTypeRes);
		
		setLocateMyViewId(R.id.btnLocate);
		getIntent().putExtra("from_map", true);
		// ActivityFindReceiver must be registered before checkFindChange, which looks it up as a
		// single plugin.
		registerPlugin(new ActivityFindReceiver());
		checkFindChange();
		
		// The zoom controls are placed inside the operate bar instead of the map's own position.
		registerPlugin(new MapViewZoomControlsPlugin()
			.setViewParentProvider(new ViewParentProvider() {
			@Override
			public void onAddView(View view) {
				ViewGroup viewOperate = (ViewGroup) findViewById(R.id.viewOperate);
				viewOperate.addView(view);
			}
		}));
		
		// An outside refresh request re-evaluates the find highlight before reloading.
		registerPlugin(new RefreshActivityPlugin() {
			@Override
			public void onRefresh() {
				checkFindChange();
				refreshClient();
			}
		});
		
		mDistributionTypeAdapter = new DistributionTypeAdapter();
		mDistributionTypeAdapter.setMultiSelectMode();
		mHListViewType.setOnItemClickListener(this);
		mHListViewType.setAdapter(mDistributionTypeAdapter);
		
		mViewFind.setOnClickListener(this);
		mBtnSwitch.setOnClickListener(this);
		findViewById(R.id.ivClose).setOnClickListener(this);
		
		mHotSelect.setOnClickListener(this);
		if(mConfiguration.hasPageMode()){
			mTextViewTotalInfo.setOnClickListener(this);
		}else{
			mTextViewTotalInfo.setClickable(true);
		}
		TextView tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvSearch.setHint(mConfiguration.getHint());
		tvSearch.setOnClickListener(this);
		
		mViewSwitch.setOnClickListener(this);
		
		// The chosen range goes out under work_start_time and work_end_time, but only while
		// setAddHttpValues(true) is in effect, which setDistributionType turns on for types that
		// have time.
		TimeMenuActivityPlugin timeMP = new TimeMenuActivityPlugin(new TimeMenuActivityPlugin.OnChooseTimeListener() {
			@Override
			public void onTimeChoosed(long start, long end) {
				refreshClient();
			}
		}).setStartAndEndTimeHttpKey("work_start_time", "work_end_time")
		.addChooseTime(R.string.today)
		.addChooseTime(R.string.yesterday)
		.addChooseTime(R.string.this_week)
		.addChooseTime(R.string.last_week)
		.addChooseTime(R.string.this_month)
		.addChooseTime(R.string.this_quarter)
		.addChooseTime(R.string.custom_date);
		timeMP.setTimeMenuShower(new TimeMenuListViewShower(mTextViewTime, mListViewTime,new TimeAdapter()));
		// A start and end passed in the intent, both positive, select that range; otherwise the
		// first entry, today, is the default.
		long startTime = getIntent().getLongExtra("work_start_time", 0);
		long endTime = getIntent().getLongExtra("work_end_time", 0);
		if(startTime > 0 && endTime > 0){
			timeMP.setDefaultItem(startTime, endTime);
		}else{
			timeMP.setDefaultItemIndex(0);
		}
		registerPlugin(timeMP);
		
		// The detail panel's own visibility changes drive the slide animations of the surrounding
		// bars.
		registerPlugin(new VisibleChangePlugin() {
			@Override
			public void onVisibleChanged(Object view, boolean isShow) {
				if(view == mDetailViewProvider){
					if(isShow){
						startShowDetailAnimation();
					}else{
						startHideDetailAnimation();
					}
				}
			}
		});
		
		// This must come after the adapter is created and the time plugin is registered, because
		// setDistributionType uses both.
		setDistributionType(null);
		
		// The runner parses items of class T, the distribution_types list as the second return
		// parameter (read at index 1 in onEventRunEnd), and the hot-area polygons built by
		// AreaHotReturnParamProvider.
		mEventManager.registerEventRunner(mConfiguration.getUrl(), new SimpleGetListRunner(mConfiguration.getUrl(), this.getItemClass())
				.addListItemClass("distribution_types", DistributionTypeItem.class)
				.addEventReturnParamProvider(new AreaHotReturnParamProvider<T>()));
		
		onDataInited();
	}
	
	/**
	 * Hook for subclasses, called at the end of init after every plugin and the list runner are
	 * registered.
	 */
	protected void onDataInited(){}
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		// Rotation and tilt are turned off, so the visible bounds stay a plain
		// south-west/north-east box.
		getMap().getUiSettings().setRotateGesturesEnabled(false);
		getMap().getUiSettings().setTiltGesturesEnabled(false);
	}
	
	/**
	 * Resolves T from the subclass's declared generic argument, so a subclass must bind T to a
	 * concrete class.
	 */
	@SuppressWarnings("unchecked")
	public Class<T> getItemClass(){
		return (Class<T>) SystemUtils.getSingleGenericClass(this.getClass(), DistributionActivity.class);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivBack){
			onBackPressed();
		}else if(v.getId() == R.id.ivFind){
			FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
					.getFindStyle().getFindActivityShower(this).showFindActivity(
					new BundleBuilder()
					.putBoolean("from_map", true)
					.putBoolean("is_verify", getIntent().getBooleanExtra("is_verify", false))
					.build());
		}else if(v.getId() == R.id.ivSwitch){
			// The first press loads the types; later presses only show the switch panel again.
			loadDistributionType();
		}else if(v.getId() == R.id.ivClose){
			// Closing the panel, or tapping it, refreshes with whichever type is now chosen.
			mViewSwitch.setVisibility(View.GONE);
			refreshClient();
		}else if(v.getId() == R.id.viewSwitch){
			mViewSwitch.setVisibility(View.GONE);
			refreshClient();
		}else if(v.getId() == R.id.ivHotSelect){
			// Turning hot on clears the type and deselects every type button. checkZoomHot then
			// turns hot off again above zoom 11, while the button stays selected so that zooming
			// back out restores it.
			mHotSelect.setSelected(!mHotSelect.isSelected());
			mIsHot = mHotSelect.isSelected();
			onHotChanged();
			if(mIsHot){
				setDistributionType(null);
				int childCount = mViewType.getChildCount();
				for(int i = 0;i < childCount;i++){
					mViewType.getChildAt(i).setSelected(false);
				}
			}
			checkZoomHot();
		}else if(v.getId() == R.id.tvTotalInfo){
			// Opens the list screen only after a result, with the same parameters plus the
			// selected chip ids joined by commas. For chips "3" then "0" and other ids [5, 7], the
			// buffer is "3,5,7," and the substring drops the trailing comma.
			if(mIsRefreshEnd){
				Bundle bundle = new Bundle();
				HashMap<String, String> mapValues = buildHttpValues();
				if(mDistributionType != null){
					String key = mDistributionType.mHttpKey;
					if(!TextUtils.isEmpty(key)){
						Collection<DistributionTypeItem> items = mDistributionTypeAdapter.getAllSelectItem();
						if(!WUtils.isCollectionEmpty(items)){
							StringBuffer buffer = new StringBuffer();
							for(DistributionTypeItem item : items){
								if("0".equals(item.getId())){
									if(mDistributionOtherTypeIds != null){
										for(String id :mDistributionOtherTypeIds){
											buffer.append(id).append(",");
										}
									}
								}else{
									buffer.append(item.getId()).append(",");
								}
							}
							if(buffer.length() > 0){
								mapValues.put(key, buffer.substring(0, buffer.length() - 1));
							}
						}
					}
				}
				ActivityValueTransfer.addAllHttpMapValue(bundle, mapValues);
				bundle.putString("title", mTextViewTotalInfo.getText().toString());
				// Only the creator's class name travels, and the list screen rebuilds the
				// configuration from it.
				bundle.putSerializable("creator", mConfigurationCreator.getClass().getName());
				SystemUtils.launchActivityForResult(this, DistributionListActivity.class, bundle, REQUEST_CODE_CLIENT_LIST);
			}
		}else if(v.getId() == R.id.tvSearch){
			Bundle bundle = new Bundle();
			bundle.putSerializable("creator", mConfigurationCreator.getClass().getName());
			SystemUtils.launchActivityForResult(this, DistributionSearchActivity.class, bundle, REQUEST_CODE_CLIENT_LIST);
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * Rebuilds the configuration from the "creator" extra through its no-argument constructor,
	 * private or not. Any failure, including a missing extra that makes Class.forName throw, is
	 * printed and returns null.
	 */
	@SuppressWarnings("unchecked")
	static DistributionConfiguration getConfiguration(Activity a){
		String creator = a.getIntent().getStringExtra("creator");
		try {
			Class<?> cls = Class.forName(creator);
			Constructor<?> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			return (DistributionConfiguration) ((Creator<?, Void>)constructor.newInstance()).createObject(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The find button shows as selected while any filter item reports a change.
	 */
	private void checkFindChange(){
		boolean isChanged = false;
		ActivityFindReceiver afr = WUtils.getSinglePlugin(this, ActivityFindReceiver.class);
		for(FilterItem fi : afr.getAllFilterItems()){
			if(fi.isChanged()){
				isChanged = true;
				break;
			}
		}
		mViewFind.setSelected(isChanged);
	}
	
	/**
	 * When the types map is empty, custom fields are requested and the types are built in
	 * onEventRunEnd; otherwise the panel is simply shown.
	 */
	private void loadDistributionType(){
		if(mMapDistributionType.size() <= 0){
			CustomFieldsManager.getInstance().requestCustomFields(WUtils.getFunId(this),this);
		}else{
			mViewSwitch.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A type and hot mode exclude each other: picking a type turns hot off, and null hides the
	 * chip list and time row. The chip selection is cleared in both cases, and the time plugin
	 * adds its parameters only for types with time.
	 */
	private void setDistributionType(DistributionType type){
		mDistributionType = type;
		mDistributionTypeAdapter.setSelectItem(null);
		boolean hasTime = false;
		if(type == null){
			mBtnSwitch.setSelected(false);
			mHListViewType.setVisibility(View.GONE);
			mViewTime.setVisibility(View.GONE);
		}else{
			mBtnSwitch.setSelected(true);
			mHListViewType.setVisibility(View.VISIBLE);
			if(type.mHasTime){
				mViewTime.setVisibility(View.VISIBLE);
				hasTime = true;
			}else{
				mViewTime.setVisibility(View.GONE);
			}
			mHotSelect.setSelected(false);
			mIsHot = false;
			onHotChanged();
		}
		WUtils.getSinglePlugin(this, TimeMenuActivityPlugin.class).setAddHttpValues(hasTime);
	}
	
	@Override
	public boolean onMarkerClick(XMarker marker) {
		boolean ret = super.onMarkerClick(marker);
		// In hot mode the click is always reported as handled, whatever the base class returned.
		if(mIsHot){
			ret = true;
		}
		return ret;
	}

	@Override
	public void onClickMarkerSelected(T object) {
		// A grouped marker zooms one level in, centered on the group, for example from 9 to 10; a
		// single item opens its detail panel.
		if(object.getGroupCount() > 1){
			getMap().animateCamera(XCameraUpdateFactory.newLatLngZoom(
					new XLatLng(object.getLat(), object.getLng()), MapUtils.getMapCurrentZoom(getMap()) + 1));
		}else{
			showDetailInfo(object);
		}
	}

	@Override
	public void onMapClick(XLatLng latlng) {
		super.onMapClick(latlng);
		// Tapping the map clears the chip selection, which also resets the marker highlighting.
		mDistributionTypeAdapter.setSelectItem(null);
		updateDistributionTypeSelect();
	}

	@Override
	public void onCameraChangeFinish(XCameraPosition cameraPosition) {
		super.onCameraChangeFinish(cameraPosition);
		
		if(mViewTypeGetted){
			float zoom = cameraPosition.getZoom();
			String distrinctLevel;
			// Zoom 6 or less announces province, up to 8 city, above that district; for example
			// 7.5 is city.
			if(zoom <= 6){
				distrinctLevel = getString(R.string.location_province);
			}else if(zoom <= 8){
				distrinctLevel = getString(R.string.location_city);
			}else{
				distrinctLevel = getString(R.string.location_district);
			}
			if(!TextUtils.equals(mLastDistrictLevel, distrinctLevel)){
				mLastDistrictLevel = distrinctLevel;
				mToastManager.show(distrinctLevel + getString(R.string.map_level));
			}
			
			// checkZoomHot turns hot off above zoom 11. Once the zoom is back at 11 or lower and
			// the hot button is still selected, hot is turned on again.
			if(!checkZoomHot() && mHotSelect.isSelected()){
				mIsHot = true;
				onHotChanged();
			}
			// Normally a refresh is posted one second later. After a programmatic jump the refresh
			// is skipped once and the flag re-armed, so the next move refreshes again.
			boolean isRefresh = mCameraChangeFinishRefresh;
			if(mCameraChangeFinishRefresh){
				postDelayed(this, 1000);
			}else{
				mCameraChangeFinishRefresh = true;
			}
			// In server-handled mode the count text shows refreshing until the posted request
			// returns.
			if(!mConfiguration.isClientHandle() && isRefresh){
				setRefreshEnd(false);
			}	
		}else{
			// Auth is still unknown, so it is requested again; init runs when it succeeds.
			requestGetAuth();
		}
	}
	
	private void setRefreshEnd(boolean isRefreshEnd){
		mIsRefreshEnd = isRefreshEnd;
		setCount();
	}
	
	private boolean checkZoomHot(){
		boolean ret = false;
		// 11 is the highest zoom at which hot mode stays on. It returns true when hot was forced
		// off.
		if(getMap().getCameraPosition().getZoom() > 11){
			mIsHot = false;
			onHotChanged();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Hot markers cannot be selected, and any open detail panel is closed; subclasses may extend
	 * this.
	 */
	protected void onHotChanged(){
		mMarkerSelectablePlugin.setIsMarkerClickable(!mIsHot);
		if(mIsHot){
			mDetailViewProvider.hideDetailInfo();
		}
	}

	@Override
	public void run() {
		// The posted refresh runs without a progress indicator and keeps the current markers while
		// the new ones load.
		mIsRefreshShowXProgress = false;
		mIsRefreshFromMoveCamera = true;
		refreshClient();
	}
	
	public void refreshClient() {
		if(mIsDataInited){
			if(mIsRefreshFromMoveCamera){
				mIsRefreshFromMoveCamera = false;
			}else{
				if(!mConfiguration.isClientHandle()){
					mMarkerSelectablePlugin.clearMarkers();
				}
			}
			// Client-handled mode fetches once without the leftdown and righttop bounds, so the
			// whole set is returned. Later calls only hide the items isFilter rejects and count
			// the rest as the total.
			if(mConfiguration.isClientHandle()){
				HashMap<String, String> httpValue = buildHttpValues();
				if(mRefreshed){
					int count = 0;
					for(T item : mDistributionItems){
						if(mConfiguration.isFilter(item,httpValue)){
							mMarkerSelectablePlugin.getMarker(item).setVisible(false);
						}else{
							count++;
							mMarkerSelectablePlugin.getMarker(item).setVisible(true);
						}
					}
					mTotalCount = count;
					setCount();
				}else{
					httpValue.remove("leftdown");
					httpValue.remove("righttop");
					mRefreshEvent = pushEvent(mConfiguration.getUrl(),httpValue);
				}
			}else{
				// Server-handled mode always sends a new request; only the run() path skips the
				// progress indicator.
				if(mIsRefreshShowXProgress){
					mRefreshEvent = pushEvent(mConfiguration.getUrl(),buildHttpValues());
				}else{
					mIsRefreshShowXProgress = true;
					mRefreshEvent = pushEventNoProgress(mConfiguration.getUrl(),buildHttpValues());
				}
			}
		}
		
	}
	
	public HashMap<String, String> buildHttpValues() {
		// Bounds are sent as "lat,lng" strings, for example a south-west corner at 30.1, 120.2
		// gives leftdown "30.1,120.2". Zoom falls back to getDefaultZoom when there is no camera
		// yet, paging is always 0, and the plugins add the time and find values.
		XVisibleRegion vr = getMap().getProjection().getVisibleRegion();
		float initZoom = getDefaultZoom();
		float zoom = (getMap().getCameraPosition() != null)?getMap().getCameraPosition().getZoom():initZoom;
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("leftdown", vr.getBounds().getSouthwest().latitude + "," + vr.getBounds().getSouthwest().longitude);
		mapValues.put("righttop", vr.getBounds().getNortheast().latitude + "," + vr.getBounds().getNortheast().longitude);
		mapValues.put("zoom", String.valueOf(zoom));
		mapValues.put("is_page", String.valueOf(0));
		mapValues.put("is_hot", WUtils.booleanToHttpValue(mIsHot));
		if(mDistributionType != null){
			mapValues.put("distribution_type", mDistributionType.getId());
		}
		WUtils.buildHttpValuesByPlugin(this, mapValues);
		return mapValues;
	}

	@Override
	public XMarkerOptions onCreateMarkerOptions(T object) {
		// The icon view comes from the current marker view provider, colored by the item's color
		// type; grouped items (count above 1) and single items use different builders.
		DistributionColorTypeProvider colorTypeProvider = getColorTypeRes(object.getColorType());
		if(object.getGroupCount() > 1){
			return new XMarkerOptions()
				.icon(XBitmapDescriptorFactory.fromView(getMarkerViewProvider().onBuildGroupMarkerView(colorTypeProvider, this, object)))
				.position(new XLatLng(object.getLat(), object.getLng()));
		}else{
			return new XMarkerOptions()
				.icon(XBitmapDescriptorFactory.fromView(getMarkerViewProvider().onBuildSingleMarkerView(colorTypeProvider, this, object)))
				.position(new XLatLng(object.getLat(), object.getLng()));
		}
	}
	@Override
	public XMarkerOptions onCreateSelectMarkerOptions(T object, boolean isSelect) {
		DistributionColorTypeProvider colorTypeProvider = getColorTypeRes(object.getColorType());
		if(object.getGroupCount() > 1){
			DistributionTypeMarkerViewProvider<T> markerViewProvider = getMarkerViewProvider();
			return new XMarkerOptions()
			.icon(XBitmapDescriptorFactory.fromView(
					isSelect ? markerViewProvider.onBuildGroupMarkerView(colorTypeProvider, this, object)
							 : markerViewProvider.onBuildGroupSelectMarkerView(colorTypeProvider,this, object, isSelect)))
					.position(new XLatLng(object.getLat(), object.getLng()));
		}else{
			return new XMarkerOptions()
				.icon(XBitmapDescriptorFactory.fromView(
						getMarkerViewProvider().onBuildSingleSelectMarkerView(colorTypeProvider,this, object, isSelect)))
				.position(new XLatLng(object.getLat(), object.getLng()));
		}
	}
	
	@SuppressWarnings("unchecked")
	public DistributionTypeMarkerViewProvider<T> getMarkerViewProvider(){
		// The current type's provider is used when it has one; otherwise the default provider is
		// created, and a subclass can override that default.
		DistributionTypeMarkerViewProvider<?> provider = 
				mDistributionType != null?mDistributionType.mMarkerViewProvider : null;
		if(provider == null){
			return onCreateDefaultDistributionTypeMarkerViewProvider();
		}
		return (DistributionTypeMarkerViewProvider<T>) provider;
	}
	
	protected DistributionTypeMarkerViewProvider<T> onCreateDefaultDistributionTypeMarkerViewProvider(){
		return new SimpleDistributionTypeMarkerViewProvider<T>();
	}
	
	@Override
	public boolean isSelect(T object) {
		// The select plugin calls this as its checker. Each match also adds the item's group count
		// to mDistributionTypeTotalCount, so that total grows as markers are checked.
		boolean ret = isCurrentSelectDistributionType(object);
		if(ret){
			mDistributionTypeTotalCount += object.getGroupCount();
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof DistributionTypeItem){
			DistributionTypeItem item = (DistributionTypeItem) obj;
			// Chips toggle independently, because init put the adapter into multi-select mode.
			mDistributionTypeAdapter.toggleSelectItem(item);
			updateDistributionTypeSelect();
		}
	}
	
	/**
	 * With no chips selected, the checker is removed and the count shows the full total. Otherwise
	 * matching markers are highlighted and counted: chip A over items A(3), A(1) and B(5) gives 4.
	 * This is then installed as checker so later markers are judged too.
	 */
	public void updateDistributionTypeSelect(){
		mMarkerSelectablePlugin.clearMultiSelectMarker();
		Collection<DistributionTypeItem> selectItems = mDistributionTypeAdapter.getAllSelectItem();
		if(WUtils.isCollectionEmpty(selectItems)){
			mMarkerSelectablePlugin.setSelectChecker(null);
		}else{
			mDistributionTypeTotalCount = 0;
			List<T> items = mMarkerSelectablePlugin.getCurrentItems();
			for(T item : items){
				if(isCurrentSelectDistributionType(item, selectItems)){
					mDistributionTypeTotalCount += item.getGroupCount();
					mMarkerSelectablePlugin.addMultiSelectMarker(item);
				}
			}
			mMarkerSelectablePlugin.setSelectChecker(this);
		}
		setCount();
	}
	
	private boolean isCurrentSelectDistributionType(T object){
		Collection<DistributionTypeItem> selectItems = mDistributionTypeAdapter.getAllSelectItem();
		if(WUtils.isCollectionEmpty(selectItems)){
			return false;
		}
		return isCurrentSelectDistributionType(object, selectItems);
	}
	
	/**
	 * Matches the item's type id against each selected chip id by string equality.
	 */
	private boolean isCurrentSelectDistributionType(T object,Collection<DistributionTypeItem> selectItems){
		for(DistributionTypeItem type : selectItems){
			if(type.getId().equals(object.getDistributionTypeId())){
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(mConfiguration.getUrl())){
			// Only the latest refresh request is applied; older, overlapping results fall through
			// without changing anything.
			if(event.isSuccess() && event.equals(mRefreshEvent)){
				mRefreshed = true;
				JSONObject jsonObject = event.findReturnParam(JSONObject.class);
				
				mTotalCount = WUtils.safeGetInt(jsonObject, "count");
				mDistributionTypeTotalCount = 0;
				mDistributionOtherTypeIds = JsonParseUtils.parseStringArray(jsonObject, "distribution_type_other_ids");
				// Index 1 holds the distribution_types list, as registered on the runner in init.
				mDistributionTypeAdapter.replaceAll((List<DistributionTypeItem>) event.getReturnParamAtIndex(1));
				
				List<T> items = (List<T>) event.findReturnParam(List.class);
				mDistributionItems = items;
				mNeedShowAreas.clear();
				HashMap<String, String> params = event.findParam(HashMap.class);
				// The is_hot value sent with the request, not the current mIsHot, decides how the
				// result is shown, so a result matches the mode it was requested in.
				if("1".equals(params.get("is_hot"))){
					HashMap<String, List<XPolygonOptions>> map = event.findReturnParam(HashMap.class);
					HashMap<String, List<XPolygonOptions>> valuesForShowArea = new HashMap<String, List<XPolygonOptions>>();
					HashMap<T, XMarkerOptions> valuesForShowMarker = new HashMap<T, XMarkerOptions>();
					for(T item : items){
						// A hot marker shows the location name and its group count followed by a
						// unit.
						View view = SystemUtils.inflate(this, R.layout.map_distribution_hot_marker);
						TextView tvName = (TextView) view.findViewById(R.id.tvName);
						TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
						tvName.setText(item.getLocation());
						tvCount.setText(item.getGroupCount() + getString(R.string.ge));
						valuesForShowMarker.put(item, new XMarkerOptions()
							.position(new XLatLng(item.getLat(),item.getLng()))
							.icon(XBitmapDescriptorFactory.fromView(view)));
						
						// Polygons are keyed by item id, but areas are tracked by location name,
						// because the shown areas outlive any one result.
						List<XPolygonOptions> polygonOptions = map.get(item.getId());
						if(polygonOptions != null){
							XPolygonOptions first = WUtils.getFirstItem(polygonOptions);
							if(first != null){
								mNeedShowAreas.put(item.getLocation(), first.getFillColor());
								valuesForShowArea.put(item.getLocation(), polygonOptions);
							}
						}
					}
					mMarkerSelectablePlugin.replaceMarkers(valuesForShowMarker);
					// New areas are added in the background; areas already on the map only get the
					// new fill color.
					for(Map.Entry<String, List<XPolygonOptions>> entry : valuesForShowArea.entrySet()){
						List<XPolygon> polygons = mCurrentShowAreas.get(entry.getKey());
						if(polygons == null){
							addAreaToShow(entry.getKey(),entry.getValue());
						}else{
							XPolygonOptions first = WUtils.getFirstItem(entry.getValue());
							if(first != null){
								for(XPolygon polygon : polygons){
									polygon.setFillColor(first.getFillColor());
								}
							}
						}
					}
				}else{
					mMarkerSelectablePlugin.foreachCreateMarker(items);
				}
				
				// The keys are copied because removeCurrentShow changes the map. Areas missing
				// from this result are removed, which means every area goes after a non-hot
				// result.
				for(String key : new ArrayList<String>(mCurrentShowAreas.keySet())){
					if(!mNeedShowAreas.containsKey(key)){
						removeCurrentShow(key);
					}
				}
				// The initial chip is selected once and then blanked in the intent, so later
				// refreshes do not select it again.
				String initTypeId = getIntent().getStringExtra("init_distribution_type_id");
				if(!TextUtils.isEmpty(initTypeId)){
					DistributionTypeItem item = mDistributionTypeAdapter.getItemById(initTypeId);
					if(item != null){
						mDistributionTypeAdapter.addSelectItem(item);
						updateDistributionTypeSelect();
						getIntent().putExtra("init_distribution_type_id", "");
					}
				}
				
				setRefreshEnd(true);
			}
			
		}else if(event.getEventCode() == CustomFieldsManager.getEventCode()){
			if(event.isSuccess()){
				List<DistributionType> types = new ArrayList<DistributionType>();
				List<DistributionTypePlugin> distributionTypePlugins = FunctionManager.getFunIdPlugins(WUtils.getFunId(this), DistributionTypePlugin.class);
				for(DistributionTypePlugin plugin : distributionTypePlugins){
					DistributionType distributionType = plugin.onCreateDistributionType(this);
					if(distributionType != null){
						types.add(distributionType);
						mMapDistributionType.put(distributionType.getId(), distributionType);
					}
				}
				// Sorted by numeric id, so "2" comes before "10".
				Collections.sort(types, new Comparator<DistributionType>() {
					@Override
					public int compare(DistributionType lhs, DistributionType rhs) {
						return SystemUtils.safeParseInt(lhs.getId()) - SystemUtils.safeParseInt(rhs.getId());
					}
				});
				
				String initId = getIntent().getStringExtra("init_type_id");
				
				// One equal-width text button per type; the type matching init_type_id starts
				// selected and becomes the active type.
				for(DistributionType type : types){
					TextView textView = new TextView(this);
					SystemUtils.setTextColorResId(textView, R.color.normal_black);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					textView.setCompoundDrawablePadding(WUtils.dipToPixel(6));
					textView.setText(type.name);
					textView.setCompoundDrawablesWithIntrinsicBounds(0, type.icon, 0, 0);
					if(TextUtils.equals(initId, type.getId())){
						textView.setSelected(true);
						setDistributionType(type);
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					mViewType.addView(textView,lp);
					textView.setTag(type);
					// Pressing a button toggles it and deselects the others, so at most one type
					// is active.
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DistributionType type = (DistributionType) v.getTag();
							int count = mViewType.getChildCount();
							for(int i = 0;i < count;++i){
								View child = mViewType.getChildAt(i);
								if(child == v){
									child.setSelected(!child.isSelected());
								}else{
									child.setSelected(false);
								}
							}
							if(v.isSelected()){
								setDistributionType(type);
							}else{
								setDistributionType(null);
							}
						}
					});
				}
				// Without an initial type the panel is shown for the user to choose; with one,
				// data counts as ready and the first refresh runs at once.
				if(TextUtils.isEmpty(initId)){
					mViewSwitch.setVisibility(View.VISIBLE);
				}else{
					mIsDataInited = true;
					refreshClient();
				}
			}
		}else if(event.getEventCode() == WQEventCode.HTTP_GetAuth){
			// view_type is stored both in the intent and as a value to pass on. A failed request
			// changes nothing, and the next camera change asks again.
			if(event.isSuccess()){
				Auth auth = event.findReturnParam(Auth.class);
				int viewType = auth.getViewType();
				ActivityValueTransfer.addContinueTransValue(getIntent(), "view_type", viewType);
				getIntent().putExtra("view_type", viewType);
				mViewTypeGetted = true;
				init();
			}
		}
	}
	
	/**
	 * Adds polygons off the UI thread, guarded so only one add per location runs at a time. On the
	 * UI thread the area is kept only if it is still wanted, recolored with the latest color
	 * because it may have changed while adding, and any older set for the key is removed. Unwanted
	 * polygons are removed. The key is released last.
	 */
	private void addAreaToShow(final String key,final List<XPolygonOptions> polygonOptions){
		XApplication.runOnBackground(new Runnable() {
			public void run() {
				synchronized(mIsAddingArea){
					// A concurrent add for the same key drops this request; the running one still
					// applies the latest color on completion.
					if(mIsAddingArea.put(key, key) != null){
						return ;
					}
				}
				final List<XPolygon> polygons = new ArrayList<XPolygon>();
				for(XPolygonOptions options : polygonOptions){
					XPolygon polygon = getMap().addPolygon(options);
					polygons.add(polygon);
				}
				WQApplication.runOnUIThread(new Runnable() {
					public void run() {
						Integer color = mNeedShowAreas.get(key);
						if(color != null){
							if(WUtils.getFirstItem(polygons).getFillColor() != color){
								for(XPolygon polygon : polygons){
									polygon.setFillColor(color);
								}
							}
							
							List<XPolygon> oldPolygons = mCurrentShowAreas.put(key, polygons);
							if(oldPolygons != null){
								removePolygons(oldPolygons);
							}
						}else{
							removePolygons(polygons);
						}
						synchronized(mIsAddingArea){
							mIsAddingArea.remove(key);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Used when jumping to a picked item, so hot shading does not stay over the detail view.
	 */
	private void removeAllShowArea(){
		for(List<XPolygon> polygons : mCurrentShowAreas.values()){
			removePolygons(polygons);
		}
		mCurrentShowAreas.clear();
	}
	
	private void removePolygons(List<XPolygon> polygons){
		for(XPolygon polygon : polygons){
			polygon.remove();
		}
	}
	
	private void removeCurrentShow(String key){
		List<XPolygon> oldPolygons = mCurrentShowAreas.remove(key);
		if(oldPolygons != null){
			for(XPolygon polygon : oldPolygons){
				polygon.remove();
			}
		}
	}
	
	/**
	 * Shows the refreshing text until a result arrives, then the full total, or the chip total
	 * while chips are selected.
	 */
	private void setCount(){
		if(mIsRefreshEnd){
			if(WUtils.isCollectionEmpty(mDistributionTypeAdapter.getAllSelectItem())){
				mTextViewTotalInfo.setText(buildTotalInfoFormater().addFormat(mTotalCount).format(this));
			}else{
				mTextViewTotalInfo.setText(buildTotalInfoFormater().addFormat(mDistributionTypeTotalCount).format(this));
			}
		}else{
			mTextViewTotalInfo.setText(R.string.refreshing);
		}
	}
	
	public int getTotalCount(){
		return mTotalCount;
	}
	
	/**
	 * The string takes a prefix and the module name, and setCount appends the count: the prefix is
	 * empty with no chips, a generic selected label with several, and the chip name with one.
	 */
	protected CountShowFormater buildTotalInfoFormater(){
		Collection<DistributionTypeItem> selectItems = mDistributionTypeAdapter.getAllSelectItem();
		if(WUtils.isCollectionEmpty(selectItems)){
			return new CountShowFormater(R.string.map_distribution_total_client)
			.addFormat("")
			.addFormat(mConfiguration.getModuleName());
		}else if(selectItems.size() > 1){
			return new CountShowFormater(R.string.map_distribution_total_client)
			.addFormat(getString(R.string.select) + getString(R.string.de))
			.addFormat(mConfiguration.getModuleName());
		}else{
			return new CountShowFormater(R.string.map_distribution_total_client)
			.addFormat(selectItems.iterator().next().name)
			.addFormat(mConfiguration.getModuleName());
		}
	}
	
	/**
	 * An unknown color type falls back to the provider with the smallest key, because SparseArray
	 * keeps its keys sorted ascending.
	 */
	public DistributionColorTypeProvider getColorTypeRes(int type){
		DistributionColorTypeProvider res = mMapTypeToColorTypeRes.get(type);
		if(res == null){
			res = mMapTypeToColorTypeRes.valueAt(0);
		}
		return res;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_CLIENT_LIST && resultCode == Activity.RESULT_OK){
			Serializable obj = data.getSerializableExtra("result");
			if(obj != null){
				// A bare location pans the map at the current zoom. The runnable posts itself
				// again until the map has a camera position.
				if(obj instanceof SerializableLatLng){
					SerializableLatLng ll = (SerializableLatLng) obj;
					if(WUtils.isLocationEffective(ll.lat, ll.lng)){
						final SerializableLatLng sll = ll;
						mViewFind.post(new Runnable() {
							
							@Override
							public void run() {
								if(getMap().getCameraPosition() == null){
									mViewFind.post(this);
								}else{
									getMap().animateCamera(XCameraUpdateFactory.newLatLngZoom(
											new XLatLng(sll.lat,sll.lng), 
											MapUtils.getMapCurrentZoom(getMap())));
								}
							}
						});
					}
				}else if(getItemClass().isInstance(obj)){
					// A picked item is selected, the map zooms to 13 on it, hot areas are removed
					// and the detail panel opens.
					T object = (T) obj;
					
					mMarkerSelectablePlugin.selectClickMarker(object);
					
					// Set before animateCamera so that the resulting camera-finish callback skips
					// its refresh once.
					mCameraChangeFinishRefresh = false;
					getMap().animateCamera(XCameraUpdateFactory.newLatLngZoom(
							new XLatLng(object.getLat(), object.getLng())
							, 13));
					removeAllShowArea();
					showDetailInfo(object);
				}
			}
		}
	}
	
	/**
	 * The detail view is attached to viewDetail on first use, full width and wrap height, then
	 * filled with the item.
	 */
	private void showDetailInfo(T item){
		View view = mDetailViewProvider.getDetailView();
		if(view.getParent() == null){
			ViewGroup viewParent = (ViewGroup) findViewById(R.id.viewDetail);
			viewParent.addView(view,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		mDetailViewProvider.showDetailInfo(item);
	}
	
	/**
	 * The operate bar and chip list slide up from 160dp minus the total-info height, while the
	 * detail panel slides up from 160dp. For example, on a 2x screen with a 40px total-info bar,
	 * they start 280px and 320px below their places.
	 */
	private void startShowDetailAnimation(){
		Rect rtTotalInfo = new Rect();
		mTextViewTotalInfo.getGlobalVisibleRect(rtTotalInfo);
		int h = rtTotalInfo.bottom - rtTotalInfo.top;
		float statBottom = SystemUtils.dipToPixel(this, 160) - h;
		float endBottom = SystemUtils.dipToPixel(this, 160);

		final TranslateAnimation animStart = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, statBottom,Animation.ABSOLUTE, 0);
		TranslateAnimation animEnd = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, endBottom,Animation.ABSOLUTE, 0);
		animStart.setDuration(300);
		animEnd.setDuration(300);
		animStart.setInterpolator(new DecelerateInterpolator());
		animEnd.setInterpolator(new DecelerateInterpolator());
		
		mLinearLayoutOperate.startAnimation(animStart);
		if(mHListViewType.getVisibility() != View.GONE){
			mHListViewType.startAnimation(animStart);
		}
		mDetailViewProvider.startShowAnim(animEnd);
		mTextViewTotalInfo.setVisibility(View.GONE);
	}
	
	/**
	 * The detail panel is made visible for the duration of its animation, slides down by its own
	 * height, and becomes GONE when that ends. The operate bar, total info and chip list share one
	 * animation that runs from the total-info height to the detail height.
	 */
	private void startHideDetailAnimation(){
		final View viewDetail = mDetailViewProvider.getDetailView();
		viewDetail.setVisibility(View.VISIBLE);
		mTextViewTotalInfo.setVisibility(View.VISIBLE);
		Rect rtDetail = new Rect();
		Rect rtTotalInfo = new Rect();
		viewDetail.getGlobalVisibleRect(rtDetail);
		mTextViewTotalInfo.getGlobalVisibleRect(rtTotalInfo);
		int h = rtDetail.bottom - rtDetail.top;
		final TranslateAnimation animEnd = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,Animation.ABSOLUTE, h);
		TranslateAnimation animStart = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, rtTotalInfo.bottom - rtTotalInfo.top,Animation.ABSOLUTE, h);
		animEnd.setDuration(300);
		animStart.setDuration(300);
		animEnd.setInterpolator(new DecelerateInterpolator());
		animStart.setInterpolator(new DecelerateInterpolator());
		
		animEnd.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				viewDetail.setVisibility(View.GONE);
			}
		});
		viewDetail.startAnimation(animEnd);
		mLinearLayoutOperate.startAnimation(animStart);
		mTextViewTotalInfo.startAnimation(animStart);
		if(mHListViewType.getVisibility() != View.GONE){
			mHListViewType.startAnimation(animStart);
		}
	}
	
	/**
	 * Runs cat on the CPU minimum-frequency sysfs file and returns the trimmed output, or "N/A" on
	 * any exception.
	 */
	static String getMinCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = "N/A";
		}
		return result.trim();
	}
	
	/**
	 * Persisted district boundary cache in XDB, keyed by location name, holding the center and the
	 * boundary rings so later hot requests skip the district search.
	 */
	private static class DistrictCache extends IDObject{
		
		private static final long serialVersionUID = 5L;
		
		public DistrictCache(String id) {
			super(id);
		}
		
		double centerLat,centerLng;
		List<List<SerializableLatLng>> lls;
	}
	
	@Override
	public float getDefaultZoom() {
		// Also used by buildHttpValues as the zoom when the map has no camera position.
		return 9;
	}

	@Override
	public boolean isAddMyLocationMarker() {
		return true;
	}
	
	/**
	 * Runs while the list runner builds its return parameters. For hot requests it turns each
	 * item's location into district polygons keyed by item id; for other requests it returns null.
	 */
	private static class AreaHotReturnParamProvider<T extends DistributionItem> implements SimpleBaseRunner.EventReturnParamProvider{

		@SuppressWarnings("unchecked")
		@Override
		public Object onBuildReturnParam(JSONObject jsonObject,final  Event event) {
			HashMap<String, String> params = event.findParam(HashMap.class);
			if("1".equals(params.get("is_hot"))){
				HashMap<String, List<XPolygonOptions>> map = new HashMap<String, List<XPolygonOptions>>();
				List<DistributionItem> items = (List<DistributionItem>) event.findReturnParam(List.class);
				// The largest group count scales the fill alpha in initPolygon.
				int maxCount = -1;
				for(DistributionItem item : items){
					if(item.getGroupCount() > maxCount){
						maxCount = item.getGroupCount();
					}
				}
				for(DistributionItem item : items){
					final String key = item.getLocation();
					DistrictCache cache = XDB.getInstance().readById(key, DistrictCache.class, false);
					if(cache != null && cache.lls != null){
						T t = (T) item;
						initPolygon(maxCount, t, map, cache);
					}else{
						// On a cache miss the district search is started asynchronously, and this
						// thread waits up to 20 seconds. Items with no result, no district or no
						// boundary get no polygon.
						DistrictSearch search = new DistrictSearch(XApplication.getApplication());  
						DistrictSearchQuery query = new DistrictSearchQuery(); 
						query.setKeywords(key);//传入关键字
						query.setShowBoundary(true);//是否返回边界值
						search.setQuery(query);
						final DistrictResultWrapper w = new DistrictResultWrapper();
						DistrictSearch.OnDistrictSearchListener listener = new DistrictSearch.OnDistrictSearchListener() {
							public void onDistrictSearched(DistrictResult result) {
								synchronized(w){
									try {
										// The result is stored and the waiter woken under the same
										// lock, so the null check before waiting cannot miss an
										// answer that arrived first.
										w.result = result;
										w.notify();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						};
						search.setOnDistrictSearchListener(listener);
						search.searchDistrictAsyn();
						// block until the async search answers or 20s pass
						synchronized(w){
							try {
								if(w.result == null){
									w.wait(20 * 1000);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						DistrictResult result = w.result;
						if(result == null){
							continue;
						}
						List<DistrictItem> districtItems = result.getDistrict();
						DistrictItem districtItem = WUtils.getItem(0, districtItems);
						if(districtItem == null){
							continue;
						}
						String[] boundary = districtItem.districtBoundary();	
					    if(boundary == null || boundary.length <= 0){
					    	continue;
					    }
					    cache = new DistrictCache(key);
					    List<List<SerializableLatLng>> allPoints = new ArrayList<List<SerializableLatLng>>();
					    for(String s : boundary){
					    	List<SerializableLatLng> polyline = new ArrayList<SerializableLatLng>();
					    	SerializableLatLng first = null;
					    	// Each boundary is a ";"-separated list of "lng,lat" pairs, which is
					    	// why xy[1] is used as latitude.
					    	String[] points = s.split(";");
					    	// keep roughly 300 points per boundary
					    	int step = points.length / 300;
					    	if(step < 1){
					    		step = 1;
					    	}
					    	int index = 0;
					    	boolean isFirst = true;
					    	for(String point : points){
					    		++index;
					    		if(index % step != 0){
					    			continue;
					    		}
					    		String[] xy = point.split(",");
					    		
					    		if(isFirst){
					    			isFirst = false;
					    			first = new SerializableLatLng(Double.parseDouble(xy[1]), Double.parseDouble(xy[0]));
					    		}
					    		polyline.add(new SerializableLatLng(Double.parseDouble(xy[1]), Double.parseDouble(xy[0])));
					    	}
					    	// The first kept point is appended again to close the ring.
					    	if(first != null){
					    		polyline.add(first);
					    	}
					    	allPoints.add(polyline);
					    }
					    cache.lls = allPoints;
					    LatLonPoint center = districtItem.getCenter();
					    if(center != null){
					    	cache.centerLat = center.getLatitude();
					    	cache.centerLng = center.getLongitude();
					    }
					    XDB.getInstance().updateOrInsert(cache, false);
					    initPolygon(maxCount, (T) item, map, cache);
					}
				}
				return map;
			}
			return null;
		}
		
		/**
		 * The item is moved to the district center when that is usable. The fill is red with alpha
		 * 0.3 plus count/max times 0.5, from 0.3 up to 0.8: count 5 of max 10 gives 0.55, or 140
		 * of 255.
		 */
		private void initPolygon(int maxCount,T item,HashMap<String, List<XPolygonOptions>> map,DistrictCache cache){
			if(WUtils.isLocationEffective(cache.centerLat, cache.centerLng)){
				item.setLat(cache.centerLat);
				item.setLng(cache.centerLng);
			}
			List<XPolygonOptions> polygonOptions = buildPolygon(cache.lls);
			if(!WUtils.isCollectionEmpty(polygonOptions)){
				float alpha = 0.3f + ((float)item.getGroupCount() / maxCount) * 0.5f;
				int color = Color.argb((int)(alpha * 255), 0xff, 0x0, 0x0);
				for(XPolygonOptions options : polygonOptions){
					options.fillColor(color);
				}
				map.put(item.getId(), polygonOptions);
			}
		}
		
		/**
		 * When a district has more than 50 rings, rings with fewer than 90 points are dropped.
		 */
		private List<XPolygonOptions> buildPolygon(List<List<SerializableLatLng>> polygons){
			boolean needFilter = (polygons.size() > 50);
			List<XPolygonOptions> polygonOptions = new ArrayList<XPolygonOptions>();
			for(List<SerializableLatLng> latlngs : polygons){
				//ignore tiny
				if(needFilter && latlngs.size() < 90){
					continue;
				}
				XPolygonOptions options = new XPolygonOptions();
				options.strokeWidth(1).strokeColor(-864354048);
				for(SerializableLatLng ll : latlngs){
					options.add(ll.toLatLng());
				}
				polygonOptions.add(options);
			}
			return polygonOptions;
		}
		
		/**
		 * Holds the search result and also serves as the lock shared by the listener and the
		 * waiting thread.
		 */
		private static class DistrictResultWrapper{
			public DistrictResult result;  
		}
	}
	
	/**
	 * Chip entry parsed from distribution_types. An id of "0" stands for the ids in
	 * mDistributionOtherTypeIds.
	 */
	private static class DistributionTypeItem extends IDObject{

		private static final long serialVersionUID = 1L;
		
		public DistributionTypeItem(String id) {
			super(id);
		}

		String name;
		int color_type;
	}

	/**
	 * Each chip gets selected and default states: background from the type's select drawable or
	 * the default one, text white or the type color, and a 6dp dot white or the type color.
	 * Selection comes from the adapter's own selected set.
	 */
	private class DistributionTypeAdapter extends SetBaseAdapter<DistributionTypeItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				view = SystemUtils.inflate(parent.getContext(), R.layout.map_distribution_type);
			}
			DistributionTypeItem item = (DistributionTypeItem) getItem(position);
			DistributionColorTypeProvider	colorType = getColorTypeRes(item.color_type);
			int typeColor = colorType.typeColor;
			TextView textView = (TextView) view.findViewById(R.id.tvName);
			View viewBg = view.findViewById(R.id.viewBg);
			StateListDrawable drawable = new StateListDrawable(); 
			drawable.addState(new int[]{android.R.attr.state_selected}, 
			   parent.getResources().getDrawable(colorType.typeSelectBg)); 
			drawable.addState(new int[]{}, 
					parent.getResources().getDrawable(R.drawable.map_type_default));
			WUtils.setViewBackground(viewBg, drawable);
			int[][] states = {  {android.R.attr.state_selected},{}  };  
			int[] colors = {getResources().getColor(R.color.white),typeColor};  
			ColorStateList colorStateList = new ColorStateList(states, colors);
			textView.setTextColor(colorStateList);
			StateListDrawable drawableDot = new StateListDrawable(); 
			DotDrawable dot1 = new DotDrawable(Color.WHITE);
			drawableDot.addState(new int[]{android.R.attr.state_selected}, 
					dot1); 
			DotDrawable dot2 = new DotDrawable(typeColor);
			drawableDot.addState(new int[]{}, 
					dot2);
			drawableDot.setBounds(0, 0, WUtils.dipToPixel(6), WUtils.dipToPixel(6));
			textView.setCompoundDrawablesWithIntrinsicBounds(drawableDot, null, null, null);
			textView.setText(item.name);
			viewBg.setSelected(isSelected(item));
			return view;
		}
	}
	
	/**
	 * Time labels longer than three characters show only their first three.
	 */
	private static class TimeAdapter extends SetBaseAdapter<String>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				TextView textView = new TextView(parent.getContext());
				view = textView;
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				SystemUtils.setTextColorResId(textView, R.color.normal_black);
				textView.setMinimumHeight(WUtils.dipToPixel(30));
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(WUtils.dipToPixel(8), 0, 0, 0);
			}
			String text = (String) getItem(position);
			TextView textView = (TextView) view;
			if(text.length() > 3){
				textView.setText(text.substring(0, 3));
			}else{
				textView.setText(text);
			}
			return view;
		}
	}
	
	/**
	 * Supplies the creator whose object is the configuration; its class needs a no-argument
	 * constructor, since getConfiguration rebuilds it by reflection.
	 */
	abstract protected Creator<DistributionConfiguration<T>, Void> onCreateConfigurationCreator(); 
	/**
	 * Collects format arguments in the order added and resolves them against the string resource
	 * in one getString call.
	 */
	public static class CountShowFormater implements Serializable{
		private static final long serialVersionUID = 1L;
		private List<Object> mFormats = new ArrayList<Object>();
		private int mResId;
		public CountShowFormater(int resId){
			mResId = resId;
		}
		public CountShowFormater addFormat(Object obj){
			mFormats.add(obj);
			return this;
		}
		public String format(Context context){
			Object[] objs = new Object[mFormats.size()];
			return context.getString(mResId, mFormats.toArray(objs));
		}
	}
}
