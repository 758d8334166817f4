/*
 * Shows clients on a map as markers fetched for the visible region and zoom, with optional
 * filtering by distribution type, time range and a hot mode that shades district outlines by
 * client count. Startup waits until a view_type value is known, either from the intent or from an
 * auth event, and only then runs init to register plugins, adapters and the event runner. Each
 * camera move posts a delayed run() that refreshes. onEventRunEnd turns the matching response into
 * markers, type chips, totals and polygon overlays. For hot requests the return-param provider
 * loads or caches district boundaries and picks fill alphas, and addAreaToShow adds those polygons
 * on a background thread and reconciles them with mCurrentShowAreas.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.Context;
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
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.Listener;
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
import com.garbenor.waiqing.function.template.TemplateActivityInterface;
import com.garbenor.waiqing.map.DistributionColorTypeProvider;
import com.garbenor.waiqing.map.DistributionType;
import com.garbenor.waiqing.map.DistributionTypeMarkerViewProvider;
import com.garbenor.waiqing.map.DistributionTypePlugin;
import com.garbenor.waiqing.map.MarkerSelectablePlugin;
import com.garbenor.waiqing.map.SimpleDistributionTypeMarkerViewProvider;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.HideableItemObserver;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.ViewHideable;
import com.garbenor.waiqing.ui.ViewParentProvider;
import com.garbenor.waiqing.ui.VisibleChangePlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuListViewShower;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewZoomControlsPlugin;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.DotDrawable;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.InputStream;
import java.io.Serializable;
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
 * 客户分布图
 * */
public class ClientManageDistributionActivity extends XMapActivity
		implements View.OnClickListener,
		MarkerSelectablePlugin.MarkerCreator<DistributionCompany>,AdapterView.OnItemClickListener,Runnable
		,MarkerSelectablePlugin.OnClickMarkerSelectListener<DistributionCompany>
		,MarkerSelectablePlugin.SelectChecker<DistributionCompany>{
	
	/**
	 * Request code shared by the list and search screens; onActivityResult only reacts to results
	 * returned under this code.
	 */
	private static final int REQUEST_CODE_CLIENT_LIST = 1234;

	@ViewInject(idString="llBottomGroup")
	LinearLayout 				mLinearLayoutBottomGroup;
	
	@ViewInject(idString="viewOperate")
	LinearLayout 				mLinearLayoutOperate;
	
	@ViewInject(idString="hlvType")
	HListView					mHListViewType;
	@ViewInject(idString="ivFind")
	View						mViewFind;
	@ViewInject(idString="ivSwitch")
	View						mBtnSwitch;
	@ViewInject(idString="viewSwitch")
	View						mViewSwitch;
	@ViewInject(idString="ivHotSelect")
	View						mHotSelect;
	@ViewInject(idString="tvTotalInfo")
	TextView					mTextViewTotalInfo;
	@ViewInject(idString="viewTime")
	View						mViewTime;
	@ViewInject(idString="tvTime")
	TextView					mTextViewTime;
	@ViewInject(idString="lvTime")
	ListView					mListViewTime;
	@ViewInject(idString="viewType")
	LinearLayout				mViewType;
	
	/**
	 * Detail panel plugin; its visibility changes, reported through the VisibleChangePlugin
	 * registered in init, drive the slide-in and slide-out animations.
	 */
	private ClientMapDetailActivityPlugin			mMapDetailPlugin;
	
	/**
	 * Marker plugin for which this activity is the marker creator, the click listener and, while
	 * type chips are selected, the select checker.
	 */
	private MarkerSelectablePlugin<DistributionCompany>		mMarkerSelectablePlugin;
	/**
	 * Sum of group_count over markers whose type matches the selected chips. It is reset per
	 * response and per chip change, and isSelect also adds to it.
	 */
	private int								mDistributionTypeTotalCount;
	
	private DistributionTypeAdapter			mDistributionTypeAdapter;
	
	/**
	 * Hot mode flag; sent as is_hot in every request, and while true, marker clicks are disabled
	 * and the detail panel is hidden.
	 */
	private boolean							mIsHot;
	/**
	 * Gate for refreshClient. init sets it at once when no init_type_id is passed; otherwise
	 * distributionTypeLoaded sets it after the types are built.
	 */
	private boolean							mIsDataInited;
	/**
	 * Set by run() so the next refresh keeps the current markers instead of clearing them first;
	 * refreshClient resets it.
	 */
	private boolean							mIsRefreshFromMoveCamera;
	/**
	 * Cleared by run() so a camera-driven refresh uses pushEventNoProgress; refreshClient sets it
	 * back to true after using it.
	 */
	private boolean							mIsRefreshShowXProgress = true;
	
	/**
	 * Total from the response's "count" field, shown when no type chip is selected.
	 */
	private int								mTotalCount;
	
	/**
	 * Last zoom band label, so the band toast appears only when the band changes.
	 */
	private String							mLastDistrictLevel;
	
	/**
	 * Type ids the response lists under distribution_type_other_ids; a selected chip with id "0"
	 * expands to these when the list screen is opened.
	 */
	private List<String>					mDistributionOtherTypeIds;
	
	/**
	 * Set to false for a single camera change after jumping to a company, so that animation does
	 * not trigger a refresh; the next camera change restores it.
	 */
	private boolean							mCameraChangeFinishRefresh = true;
	
	/**
	 * Maps a color_type (1 to 8) to its marker drawables, chip background and text color;
	 * getColorTypeRes falls back to the first entry for unknown types.
	 */
	private SparseArray<DistributionColorTypeProvider> mMapTypeToColorTypeRes = new SparseArray<DistributionColorTypeProvider>();
	
	/**
	 * Currently chosen distribution type, or null when none is selected; it decides
	 * distribution_type, the marker view provider and whether the time row is shown.
	 */
	private DistributionType				mDistributionType;
	
	/**
	 * Types built from custom fields and plugins, keyed by id; a non-empty map means the switch
	 * panel has already been filled.
	 */
	private HashMap<String, DistributionType> mMapDistributionType = new HashMap<String, DistributionType>();
	/**
	 * Location name to fill color for the areas the latest hot response wants on the map; cleared
	 * on every refresh response.
	 */
	private HashMap<String,Integer>			mNeedShowAreas = new HashMap<String, Integer>();
	/**
	 * Location name to the polygons currently on the map for that area.
	 */
	private HashMap<String,List<XPolygon>>	mCurrentShowAreas = new HashMap<String, List<XPolygon>>();
	/**
	 * Used as a set of locations whose polygons are being added; it is only touched inside
	 * synchronized blocks, because the add runs on a background thread.
	 */
	private HashMap<String,String>			mIsAddingArea = new HashMap<String, String>();
	
	/**
	 * True once the latest refresh response has been applied; it gates clicks on the total text
	 * and chooses between a count and the refreshing text.
	 */
	private boolean							mIsRefreshEnd = false;
	
	/**
	 * Whether view_type is known; until it is, camera changes request auth instead of refreshing.
	 */
	private boolean							mViewTypeGetted;
	
	/**
	 * Event of the latest refresh; onEventRunEnd applies only a response equal to it, so responses
	 * from older requests are ignored.
	 */
	private Event mRefreshEvent;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, presumably so the base map setup sees it.
		setIsLocate(true);
		super.onCreate(savedInstanceState);
		// Marks the intent so the find screens use the custom filter set.
		getIntent().putExtra("find_use_custom", true);
		FinalActivity.initInjectedView(this);
		// The find button stays disabled until the template check calls back below.
		mViewFind.setEnabled(false);
		getInterface(TemplateActivityInterface.class).checkHasTemplate(this, WUtils.getFunId(this), new Listener<List<IdAndName>>() {
			
			@Override
			public void onListenCallback(List<IdAndName> t) {
				mViewFind.setEnabled(true);
				// Exactly one template sets its id as the context; zero or several templates set
				// an empty id.
				if(t.size() == 1){
					getInterface(TemplateActivityInterface.class).setTemplateContext(ClientManageDistributionActivity.this,
							t.get(0).getId());
				}else{
					getInterface(TemplateActivityInterface.class).setTemplateContext(ClientManageDistributionActivity.this, "");
				}
			}
		});
		// When the window does not fit system windows, the search bar is pushed down by the status
		// bar height so it is not drawn under it.
		if(!TranslucentStatusBarManager.getInstance(this).isFitsSystemWindow()){
			WUtils.setViewMarginTop(findViewById(R.id.viewSearch), SystemUtils.getStatusBarHeight());
		}
		// A view_type already in the intent lets init run at once; otherwise init waits for the
		// auth response handled in onEventRunEnd.
		mViewTypeGetted = getIntent().hasExtra("view_type");
		if(mViewTypeGetted){
			init();
		}else{
			requestGetAuth();
		}
	}
	
    @Override
    public void setContentView(int layoutResID) {
        // Clears the translucent status bar before the layout is inflated.
        TranslucentStatusBarManager.getInstance(this).clearStatusBar();
        super.setContentView(layoutResID);
    }
    
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
    	super.onInitAttribute(baseAttribute);
    	baseAttribute.mActivityLayoutId = R.layout.map_activity_distribution;
    }

    @Override
    protected void onDestroy() {
    	// Drops any refresh still pending from postDelayed in onCameraChangeFinish, so it cannot
    	// run after the screen is gone.
    	removeCallbacks(this);
    	super.onDestroy();
    }
    
    private void requestGetAuth(){
    	pushEvent(WQEventCode.HTTP_GetAuth,WUtils.getFunId(this));
    }
	
	@SuppressWarnings("deprecation")
	private void init(){
    	
    	// Without an initial type, data can load right away; with one, loading waits until
    	// distributionTypeLoaded has applied that type.
    	if(TextUtils.isEmpty(getIntent().getStringExtra("init_type_id"))){
    		mIsDataInited = true;
    	}
		
		// Color table indexed by the server's color_type; entries 1 to 8 each supply group, single
		// and selected marker drawables plus chip colors.
		mMapTypeToColorTypeRes.put(1, 
				new DistributionColorTypeProvider()
				.setMapGroupRes(R.drawable.map_gather_blue_p)
				.setMapGroupResSelect(R.drawable.map_gather_blue_s)
				.setMapSingleRes(R.drawable.map_client_blue_n)
				.setMapSingleResSelect(R.drawable.map_client_blue_p)
				.setMapSingleResClickSelect(R.drawable.map_client_blue_s)
				.setTypeSelectBg(R.drawable.map_type_blue)
				.setTypeColor(0xff4ba7f5));
		mMapTypeToColorTypeRes.put(2, 
				new DistributionColorTypeProvider()
				.setMapGroupRes(R.drawable.map_gather_green_p)
				.setMapGroupResSelect(R.drawable.map_gather_green_s)
				.setMapSingleRes(R.drawable.map_client_green_n)
				.setMapSingleResSelect(R.drawable.map_client_green_p)
				.setMapSingleResClickSelect(R.drawable.map_client_green_s)
				.setTypeSelectBg(R.drawable.map_type_green)
				.setTypeColor(0xff00bfa5));
		mMapTypeToColorTypeRes.put(3, 
				new DistributionColorTypeProvider()
				.setMapGroupRes(R.drawable.map_gather_pink_p)
				.setMapGroupResSelect(R.drawable.map_gather_pink_s)
				.setMapSingleRes(R.drawable.map_client_pink_n)
				.setMapSingleResSelect(R.drawable.map_client_pink_p)
				.setMapSingleResClickSelect(R.drawable.map_client_pink_s)
				.setTypeSelectBg(R.drawable.map_type_pink)
				.setTypeColor(0xffef90d8));
		mMapTypeToColorTypeRes.put(4, 
				new DistributionColorTypeProvider()
				.setMapGroupRes(R.drawable.map_gather_orange_p)
				.setMapGroupResSelect(R.drawable.map_gather_orange_s)
				.setMapSingleRes(R.drawable.map_client_orange_n)
				.setMapSingleResSelect(R.drawable.map_client_orange_p)
				.setMapSingleResClickSelect(R.drawable.map_client_orange_s)
				.setTypeSelectBg(R.drawable.map_type_orange)
				.setTypeColor(0xffff8326));
		mMapTypeToColorTypeRes.put(5, 
				new DistributionColorTypeProvider()
				.setMapGroupRes(R.drawable.map_gather_gray_p)
				.setMapGroupResSelect(R.drawable.map_gather_gray_s)
				.setMapSingleRes(R.drawable.map_client_gray_n)
				.setMapSingleResSelect(R.drawable.map_client_gray_p)
				.setMapSingleResClickSelect(R.drawable.map_client_gray_s)
				.setTypeSelectBg(R.drawable.map_type_gray)
				.setTypeColor(0xff5f7c8b));
		mMapTypeToColorTypeRes.put(6, 
				new DistributionColorTypeProvider()
				.setMapGroupRes(R.drawable.map_gather_dark_blue_p)
				.setMapGroupResSelect(R.drawable.map_gather_dark_blue_s)
				.setMapSingleRes(R.drawable.map_client_dark_blue_n)
				.setMapSingleResSelect(R.drawable.map_client_dark_blue_p)
				.setMapSingleResClickSelect(R.drawable.map_client_dark_blue_s)
				.setTypeSelectBg(R.drawable.map_type_dark_blue)
				.setTypeColor(0xff1f3fc7));
		mMapTypeToColorTypeRes.put(7, 
				new DistributionColorTypeProvider()
				.setMapGroupRes(R.drawable.map_gather_purple_p)
				.setMapGroupResSelect(R.drawable.map_gather_purple_s)
				.setMapSingleRes(R.drawable.map_client_purple_n)
				.setMapSingleResSelect(R.drawable.map_client_purple_p)
				.setMapSingleResClickSelect(R.drawable.map_client_purple_s)
				.setTypeSelectBg(R.drawable.map_type_purple)
				.setTypeColor(0xff8f31c5));
		mMapTypeToColorTypeRes.put(8, 
				new DistributionColorTypeProvider()
				.setMapGroupRes(R.drawable.map_gather_red_p)
				.setMapGroupResSelect(R.drawable.map_gather_red_s)
				.setMapSingleRes(R.drawable.map_client_red_n)
				.setMapSingleResSelect(R.drawable.map_client_red_p)
				.setMapSingleResClickSelect(R.drawable.map_client_red_s)
				.setTypeSelectBg(R.drawable.map_type_red)
				.setTypeColor(0xffd5183c));
		
		// Binds the locate button to the base map's locate-me handling.
		setLocateMyViewId(R.id.btnLocate);
		
		// The detail plugin is kept in a field because the visibility listener below compares
		// against it.
		registerPlugin(mMapDetailPlugin = new ClientMapDetailActivityPlugin());		
        registerPlugin(new VisibleChangePlugin(){
			@Override
			public void onVisibleChanged(Object whom, boolean visible) {
				if(whom == mMapDetailPlugin){
					if(visible){
						startShowDetailAnimation();
					}else{
						startHideDetailAnimation();
					}
				}
			}
        });
        
        // Flags the intent as coming from the map before the find receiver is registered.
        getIntent().putExtra("from_map", true);
		registerPlugin(new ActivityFindReceiver());
		
		// Marks the find button as selected if any filter already differs from its default.
		checkFindChange();
		
		// Zoom controls are placed inside the operate row so they move with its animations.
		registerPlugin(new MapViewZoomControlsPlugin().setViewParentProvider(new ViewParentProvider() {
			
			@Override
			public void onAddView(View v) {
				((ViewGroup)(findViewById(R.id.viewOperate))).addView(v);
			}
		}));
		
		// A generic refresh re-reads the filter state first, then reloads the clients.
		registerPlugin(new RefreshActivityPlugin(){
			@Override
			public void onRefresh() {
				checkFindChange();
				refreshClient();
			}
		});
		registerPlugin(mMarkerSelectablePlugin = new MarkerSelectablePlugin<DistributionCompany>(DistributionCompany.class, this));
		mMarkerSelectablePlugin.setOnClickMarkerSelectListener(this);
		
		mDistributionTypeAdapter = new DistributionTypeAdapter();
		// Type chips allow several selections; the server type items fill this adapter on each
		// response.
		mDistributionTypeAdapter.setMultiSelectMode();
		HListView listView = mHListViewType;
		listView.setOnItemClickListener(this);
		listView.setAdapter(mDistributionTypeAdapter);
		// The observer toggles the horizontal list's visibility as items come and go.
		mDistributionTypeAdapter.registerItemObserver(
				new HideableItemObserver(new ViewHideable(listView)));
		
		findViewById(R.id.ivBack).setOnClickListener(this);
		mViewFind.setOnClickListener(this);
		
		mBtnSwitch.setOnClickListener(this);
		// The type switch button is hidden when the distribution function is not bought.
		if(!FunctionManager.getInstance().isBuy(
				ClientManageUtils.getDistributionFunId(WUtils.getFunId(this)))){
			mBtnSwitch.setVisibility(View.GONE);
		}
		findViewById(R.id.ivClose).setOnClickListener(this);
		mHotSelect.setOnClickListener(this);
		mTextViewTotalInfo.setOnClickListener(this);
		
		TextView tvSearch = (TextView)findViewById(R.id.tvSearch);
		tvSearch.setHint(R.string.clientmanage_search_hint);
		tvSearch.setOnClickListener(this);
		
		mViewSwitch.setOnClickListener(this);
		
		// Choosing a time range reloads clients; the plugin adds work_start_time and work_end_time
		// only when setDistributionType enables them.
		TimeMenuActivityPlugin timeMenuPlugin = new TimeMenuActivityPlugin(new TimeMenuActivityPlugin.OnChooseTimeListener() {
			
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
		timeMenuPlugin.setTimeMenuShower(
				new TimeMenuListViewShower(mTextViewTime, mListViewTime,new TimeAdapter()));
		// Start and end are used as the default only when both are positive; otherwise the first
		// entry, today, is selected.
		long start = getIntent().getLongExtra("work_start_time", 0);
		long end = getIntent().getLongExtra("work_end_time", 0);
		if(start > 0 && end > 0){
			timeMenuPlugin.setDefaultItem(start, end);
		}else{
			timeMenuPlugin.setDefaultItemIndex(0);
		}
		registerPlugin(timeMenuPlugin);
		
		// Runs after the adapter is created and the time plugin is registered, because
		// setDistributionType uses both; it starts with no type and the time parameters off.
		setDistributionType(null);
		
		// The runner parses list items as DistributionCompany and distribution_types as
		// DistributionTypeItem, which onEventRunEnd reads at return index 1. The hot provider adds
		// the polygon map.
		mEventManager.registerEventRunner(
	    		ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientDistribute,
				new SimpleGetListRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientDistribute, 
						DistributionCompany.class)
					.addListItemClass("distribution_types", DistributionTypeItem.class)
					.addEventReturnParamProvider(new AreaHotReturnParamProvider()));
		
		// An initial type requires the type definitions, so they are requested now and the first
		// refresh follows in distributionTypeLoaded.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("init_type_id"))){
			loadDistributionType();
		}
		
        // If the map loaded before init ran and no refresh was issued yet, refresh now; otherwise
        // the camera callback will do it.
        if(isMapLoaded() && mRefreshEvent == null){
        	refreshClient();
        }
	}
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		getMap().getUiSettings().setRotateGesturesEnabled(false);
		getMap().getUiSettings().setTiltGesturesEnabled(false);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivBack){
			onBackPressed();
		}else if(v.getId() == R.id.ivFind){
			// Opens the configured find screen with flags matching this map context, passing
			// is_verify through from the intent.
			FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getFindStyle()
				.getFindActivityShower(this).showFindActivity(
					new BundleBuilder()
						.putBoolean("from_map", true)
						.putBoolean("screenshot_enable", false)
						.putBoolean("find_use_custom", true)
						.putBoolean("is_verify", getIntent().
								getBooleanExtra("is_verify", false))
						.build());
		}else if(v.getId() == R.id.ivSwitch){
			loadDistributionType();
		}else if(v.getId() == R.id.ivClose
				|| v.getId() ==  R.id.viewSwitch){
			// Closing the switch panel, or tapping its background, hides it and reloads with the
			// type now chosen.
			mViewSwitch.setVisibility(View.GONE);
			refreshClient();
		}else if(v.getId() == R.id.ivHotSelect){
			mHotSelect.setSelected(!mHotSelect.isSelected());
			// The assignment stores the new hot state. Turning hot on drops any chosen type and
			// deselects every chip view, because hot mode and type coloring are exclusive.
			if(mIsHot = mHotSelect.isSelected()){
				onHotChanged();
				setDistributionType(null);
				int count = mViewType.getChildCount();
				for(int i=0;i<count;++i){
					mViewType.getChildAt(i).setSelected(false);
				}
			}
			// At zoom above 11, when types exist, this forces hot off again, although the button
			// stays selected.
			checkZoomHot();
		}else if(v.getId() == R.id.tvTotalInfo){
			// Ignored while a refresh is pending, so the list opens with the same parameters as
			// the markers on screen.
			if(mIsRefreshEnd){
				Bundle b = new Bundle();
				
				HashMap<String, String> hashMap = buildHttpValues();
				if(mDistributionType != null){
					// Turns the selected chips into a comma list, with "0" expanded to the other
					// ids. For example, chips "2" and "0" with other ids [5, 7] give "2,5,7" after
					// the trailing comma is cut.
					if(!TextUtils.isEmpty(mDistributionType.mHttpKey)){
						Collection<DistributionTypeItem> currents = mDistributionTypeAdapter.getAllSelectItem();
						if(!WUtils.isCollectionEmpty(currents)){
							StringBuffer sb = new StringBuffer();
							for(IDObject d : currents){
								if("0".equals(d.getId())){
									if(mDistributionOtherTypeIds != null){
										for(String type : mDistributionOtherTypeIds){
											sb.append(type);
											sb.append(",");
										}
									}
								}else{
									sb.append(d.getId());
									sb.append(",");
								}
							}
							if(sb.length() > 0){
								hashMap.put(mDistributionType.mHttpKey, sb.substring(0,sb.length() - 1));
							}
						}
					}
				}else if(mDistributionTypeAdapter.getCount() > 0){
					// With no type chosen but chips present, the chips are sent as template ids
					// instead.
					hashMap.put("templet_id_str",
							WUtils.buildHttpIdsParam(mDistributionTypeAdapter.getAllSelectItem()));
				}
				
				ActivityValueTransfer.addAllHttpMapValue(b, hashMap);
				b.putString("title", mTextViewTotalInfo.getText().toString());
				// The title is the current total text, so the list screen shows the same label.
				SystemUtils.launchActivityForResult(this, ClientManageDistributionListActivity.class, b,REQUEST_CODE_CLIENT_LIST);
			}
		}else if(v.getId() == R.id.tvSearch){
			SystemUtils.launchActivityForResult(this, ClientManageDistributionSearchActivity.class,REQUEST_CODE_CLIENT_LIST);
		}else{
			super.onClick(v);
		}
	}
	
	
	private void checkFindChange(){
		// The find button shows as selected when at least one filter item reports a change.
		boolean bSelected = false;
		for(FilterItem f : WUtils.getSinglePlugin(this, ActivityFindReceiver.class).getAllFilterItems()){
			if(f.isChanged()){
				bSelected = true;
				break;
			}
		}
		mViewFind.setSelected(bSelected);
	}

	private void loadDistributionType(){
		// Types are built only once; later calls just reopen the panel.
		if(mMapDistributionType.size() > 0){
			mViewSwitch.setVisibility(View.VISIBLE);
		}else{
			// A visible type row means types have not been requested yet. They come from custom
			// fields (handled in onEventRunEnd) unless the config turns fields off, in which case
			// they are finalized at once. A hidden row means an earlier load found none.
			if(mViewType.getVisibility() == View.VISIBLE){
				if(FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getValues().getBooleanValue(
						"distribution_has_fields",true)){
					CustomFieldsManager.getInstance().requestCustomFields(WUtils.getFunId(this), this);
				}else{
					distributionTypeLoaded();
				}
			}else{
				mViewSwitch.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setDistributionType(DistributionType type){
		mDistributionType = type;
		// Changing the type always clears the chip selection, because chips belong to the previous
		// type's response.
		mDistributionTypeAdapter.setSelectItem(null);
		boolean isEnableTime = false;
		if(type == null){
			mBtnSwitch.setSelected(false);
			mViewTime.setVisibility(View.GONE);
		}else{
			mBtnSwitch.setSelected(true);
			// The time row and the time http values are enabled only for a type with mHasTime; any
			// chosen type also switches hot mode off.
			if(type.mHasTime){
				mViewTime.setVisibility(View.VISIBLE);
				isEnableTime = true;
			}else{
				mViewTime.setVisibility(View.GONE);
			}
			
			mHotSelect.setSelected(false);
			mIsHot = false;
			onHotChanged();
		}
		WUtils.getSinglePlugin(this,TimeMenuActivityPlugin.class).setAddHttpValues(isEnableTime);
	}
	
	@Override
	public boolean onMarkerClick(XMarker marker) {
		boolean bCallSuper = super.onMarkerClick(marker);
		// In hot mode the click is consumed after the base handling, so hot markers never open
		// anything.
		if(mIsHot){
			return true;
		}
		return bCallSuper;
	}

	@Override
	public void onClickMarkerSelected(DistributionCompany clt) {
		mMapDetailPlugin.setShowCompany(clt);
		// A group marker zooms in one level at its position to split it; a single client opens its
		// detail.
		if(clt.group_count > 1){
			getMap().animateCamera(
					XCameraUpdateFactory.newLatLngZoom(new XLatLng(clt.lat, clt.lng),
							MapUtils.getMapCurrentZoom(getMap()) + 1));
		}else{
			showCompanyDetail(clt);
		}
	}

	@Override
	public void onMapClick(XLatLng point) {
		super.onMapClick(point);
		// Tapping empty map clears the chip selection and recounts.
		mDistributionTypeAdapter.setSelectItem(null);
		updateDistributionTypeSelect();
	}

	@Override
	public void onCameraChangeFinish(XCameraPosition cp) {
		super.onCameraChangeFinish(cp);
		// Zoom bands: 6 or below is province, up to 8 is city, above 8 is district; for example
		// zoom 7.5 gives city.
		float f = cp.getZoom();
		String districtLevel;
		if(f <= 6){
			districtLevel = getString(R.string.location_province);//省
		}else if(f <= 8){
			districtLevel = getString(R.string.location_city);//市
		}else{
			districtLevel = getString(R.string.location_district);//区
		}
		if(!TextUtils.equals(mLastDistrictLevel, districtLevel)){
			mLastDistrictLevel = districtLevel;
			mToastManager.show(districtLevel+getString(R.string.clientmanage_district_level));
		}
		if(mViewTypeGetted){
			// When the zoom drops back to 11 or below while the hot button is still selected, hot
			// mode is restored.
			if(!checkZoomHot() && mHotSelect.isSelected()){
				mIsHot = true;
				onHotChanged();
			}
			// Refresh runs through run() one second later; the flag skips exactly one change after
			// a jump from the list.
			if(mCameraChangeFinishRefresh){
				postDelayed(this, 1000);
			}else{
				mCameraChangeFinishRefresh = true;
			}
			// Switches the total text to the refreshing state until the response arrives.
			setRefreshEnd(false);
		}else{
			requestGetAuth();
		}
	}
	
	private void setRefreshEnd(boolean refreshEnd){
		mIsRefreshEnd = refreshEnd;
		setCount();
	}
	
	private boolean checkZoomHot(){
		// Applies only when types exist: above zoom 11 hot mode is turned off, and true tells
		// callers hot was forced off.
		if(mMapDistributionType.size() > 0){
			if(getMap().getCameraPosition().getZoom() > 11){
				mIsHot = false;
				onHotChanged();
				return true;
			}
		}
		return false;
	}
	
	protected void onHotChanged(){
		// Hot markers are not clickable, and entering hot mode closes any open company detail.
		mMarkerSelectablePlugin.setIsMarkerClickable(!mIsHot);
		if(mIsHot){
			mMapDetailPlugin.hideCompanyDetail();
		}
	}
	
	@Override
	public void run() {
		// Camera-driven refresh: no progress dialog, and existing markers stay until the response
		// replaces them.
		mIsRefreshShowXProgress = false;
		mIsRefreshFromMoveCamera = true;
		refreshClient();
	}
	
	public void refreshClient(){
		if(mIsDataInited){
			// A normal refresh clears the markers first; a camera refresh keeps them and only
			// consumes the flag.
			if(mIsRefreshFromMoveCamera){
				mIsRefreshFromMoveCamera = false;
			}else{
				mMarkerSelectablePlugin.clearMarkers();
			}
			if(mIsRefreshShowXProgress){
				mRefreshEvent = pushEvent(
						ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageDistributionActivity.this)).ClientDistribute,
						buildHttpValues());
			}else{
				mIsRefreshShowXProgress = true;
				mRefreshEvent = pushEventNoProgress(
						ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageDistributionActivity.this)).ClientDistribute,
						buildHttpValues());
			}
		}
	}
	
	public HashMap<String,String> buildHttpValues(){
		// Sends the visible bounds as "lat,lng" for the southwest (leftdown) and northeast
		// (righttop) corners, the zoom (9 from getDefaultZoom if there is no camera position yet),
		// no paging, the hot flag and the chosen type; plugins then add their own values.
		XVisibleRegion visibleRegion = getMap().getProjection().getVisibleRegion();
		float defaultZoom = getDefaultZoom();
		float zoom = getMap().getCameraPosition() != null ? getMap().getCameraPosition().getZoom() : defaultZoom;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("leftdown", 
				visibleRegion.getBounds().getSouthwest().latitude
				+","+visibleRegion.getBounds().getSouthwest().longitude);
		hashMap.put("righttop", 
				visibleRegion.getBounds().getNortheast().latitude
				+","+visibleRegion.getBounds().getNortheast().longitude);
		hashMap.put("zoom", String.valueOf(zoom));
		hashMap.put("is_page", String.valueOf(0));
		hashMap.put("is_hot", WUtils.booleanToHttpValue(mIsHot));
		if(mDistributionType != null){
			hashMap.put("distribution_type", mDistributionType.getId());
		}
		WUtils.buildHttpValuesByPlugin(this, hashMap);
		return hashMap;
	}

	@Override
	public XMarkerOptions onCreateMarkerOptions(DistributionCompany item) {
		// Group markers (group_count above 1) and single markers use different views, both colored
		// by color_type.
		DistributionColorTypeProvider res = getColorTypeRes(item.color_type);
		if(item.group_count > 1){
			return new XMarkerOptions()
			.icon(XBitmapDescriptorFactory.fromView(
					getMarkerViewProvider().onBuildGroupMarkerView(res,this,item)))
			.position(new XLatLng(item.lat, item.lng));
		}else{
			return new XMarkerOptions()
			.icon(XBitmapDescriptorFactory.fromView(
					getMarkerViewProvider().onBuildSingleMarkerView(res,this,item)))
			.position(new XLatLng(item.lat, item.lng));
		}
	}

	@Override
	public XMarkerOptions onCreateSelectMarkerOptions(DistributionCompany item,
			boolean selected) {
		DistributionColorTypeProvider res = getColorTypeRes(item.color_type);
		if(item.group_count > 1){
			DistributionTypeMarkerViewProvider<DistributionCompany> provider = getMarkerViewProvider();
			return new XMarkerOptions()
			.icon(XBitmapDescriptorFactory.fromView(
					selected? provider.onBuildGroupMarkerView(res,this,item):
						provider.onBuildGroupSelectMarkerView(res,this,item,selected)))
			.position(new XLatLng(item.lat, item.lng));
		}else{
			return new XMarkerOptions()
			.icon(XBitmapDescriptorFactory.fromView(
					getMarkerViewProvider().onBuildSingleSelectMarkerView(res,this,item,selected)))
			.position(new XLatLng(item.lat, item.lng));
		}
	}
	
	public DistributionTypeMarkerViewProvider<DistributionCompany> getMarkerViewProvider(){
		// Uses the chosen type's provider when it has one; otherwise a new simple provider is made
		// on each call.
		DistributionTypeMarkerViewProvider<DistributionCompany> provider = 
				mDistributionType != null ? mDistributionType.mMarkerViewProvider : null;
		if(provider == null){
			provider = new SimpleDistributionTypeMarkerViewProvider<DistributionCompany>();
		}
		return provider;
	}

	@Override
	public boolean isSelect(DistributionCompany item) {
		// Called by the marker plugin as the select checker; each matching item also adds its
		// group_count to the type total as it is checked.
		if(isCurrentSelectDistributionType(item)){
			mDistributionTypeTotalCount += item.group_count;
			return true;
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof DistributionTypeItem){
			DistributionTypeItem item = (DistributionTypeItem) obj;
			mDistributionTypeAdapter.toggleSelectItem(item);
			updateDistributionTypeSelect();
		}
	}
	
	public void updateDistributionTypeSelect(){
		// Rebuilds the multi-selection: no chips removes the checker, otherwise it recounts
		// matches over the current items, marks them, and installs this activity as checker before
		// the count text is updated.
		mMarkerSelectablePlugin.clearMultiSelectMarker();
		Collection<DistributionTypeItem> currents = mDistributionTypeAdapter.getAllSelectItem();
		if(WUtils.isCollectionEmpty(currents)){
			mMarkerSelectablePlugin.setSelectChecker(null);
		}else{
			mDistributionTypeTotalCount = 0;
			for(DistributionCompany n : mMarkerSelectablePlugin.getCurrentItems()){
				if(isCurrentSelectDistributionType(n,currents)){
					mDistributionTypeTotalCount += n.group_count;
					mMarkerSelectablePlugin.addMultiSelectMarker(n);
				}
			}
			mMarkerSelectablePlugin.setSelectChecker(this);
		}
		setCount();
	}
	
	private boolean isCurrentSelectDistributionType(DistributionCompany c){
		Collection<DistributionTypeItem> currents = mDistributionTypeAdapter.getAllSelectItem();
		// No selected chips means nothing matches.
		if(WUtils.isCollectionEmpty(currents)){
			return false;
		}
		return isCurrentSelectDistributionType(c,currents);
	}
	
	private boolean isCurrentSelectDistributionType(DistributionCompany c,Collection<DistributionTypeItem> currents){
		for(DistributionTypeItem n : currents){
			// Matches when any selected chip id equals the company's distribution_type_id.
			if(n.getId().equals(c.distribution_type_id)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientDistribute)){
			if(event.isSuccess()){
				// Only the latest refresh event is applied.
				if(event.equals(mRefreshEvent)){
					JSONObject jo = event.findReturnParam(JSONObject.class);
					mTotalCount = WUtils.safeGetInt(jo, "count");
					mDistributionTypeTotalCount = 0;
					mDistributionOtherTypeIds = JsonParseUtils.parseStringArray(jo, "distribution_type_other_ids");
					// Index 1 holds the type list parsed from distribution_types.
					mDistributionTypeAdapter.replaceAll((List<DistributionTypeItem>) event.getReturnParamAtIndex(1));
					List<DistributionCompany> list = event.findReturnParam(List.class);
					mNeedShowAreas.clear();
					// Hot mode is read from the request's own parameters, not the current flag, so
					// a response matches the mode it was asked for.
					if("1".equals(event.findParam(HashMap.class).get("is_hot"))){
						HashMap<String, List<XPolygonOptions>> mapPolygonOps = event.findReturnParam(HashMap.class);
						HashMap<String, List<XPolygonOptions>> mapPolygonToShow = new HashMap<String, List<XPolygonOptions>>();
						HashMap<DistributionCompany, XMarkerOptions> markers = new HashMap<DistributionCompany, XMarkerOptions>();
						for(DistributionCompany n : list){
							// Each hot marker is a custom view showing the area's location name
							// and client count.
							View view = SystemUtils.inflate(this, R.layout.map_distribution_hot_marker);
							TextView tvName = (TextView) view.findViewById(R.id.tvName);
							TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
							tvName.setText(n.location);
							tvCount.setText(n.group_count+getString(R.string.ge));
							markers.put(n, new XMarkerOptions()
							.position(new XLatLng(n.lat, n.lng))
							.icon(XBitmapDescriptorFactory.fromView(view)));
							// Polygons are keyed by company id in the provider's map; the first
							// polygon's fill color is recorded as the wanted color for that
							// location.
							List<XPolygonOptions> ps = mapPolygonOps.get(n.getId());
							if(ps != null){
								XPolygonOptions op = WUtils.getFirstItem(ps);
								if(op != null){
									mNeedShowAreas.put(n.location,op.getFillColor());
									mapPolygonToShow.put(n.location, ps);
								}
							}
						}
						mMarkerSelectablePlugin.replaceMarkers(markers);
						// Areas already on the map are only recolored; new ones are added in the
						// background.
						for(Map.Entry<String, List<XPolygonOptions>> entry : mapPolygonToShow.entrySet()){
							List<XPolygon> currents = mCurrentShowAreas.get(entry.getKey());
							if(currents != null){
								XPolygonOptions op = WUtils.getFirstItem(entry.getValue());
								if(op != null){
									for(XPolygon p : currents){
										p.setFillColor(op.getFillColor());
									}
								}
							}else{
								addAreaToShow(entry.getKey(), entry.getValue());
							}
						}
					}else{
						mMarkerSelectablePlugin.foreachCreateMarker(list);
					}
					
					// Keys are copied because removeCurrentShow changes the map while looping; in
					// non-hot responses mNeedShowAreas is empty, so every area is removed.
					List<String> currentKeys = new ArrayList<String>(mCurrentShowAreas.keySet());
					for(String key : currentKeys){
						if(!mNeedShowAreas.containsKey(key)){
							removeCurrentShow(key);
						}
					}
					
					// The initial chip is selected once, and the extra is then blanked so later
					// refreshes do not select it again.
					String initDistributionTypeId = getIntent().getStringExtra("init_distribution_type_id");
					if(!TextUtils.isEmpty(initDistributionTypeId)){
						DistributionTypeItem initDistributionTypeItem = 
								mDistributionTypeAdapter.getItemById(initDistributionTypeId);
						if(initDistributionTypeItem != null){
							mDistributionTypeAdapter.addSelectItem(initDistributionTypeItem);
    						updateDistributionTypeSelect();
    						getIntent().putExtra("init_distribution_type_id", "");
						}
					}
					
					setRefreshEnd(true);
				}
			}
		}else if(event.getEventCode() == CustomFieldsManager.getEventCode()){
			if(event.isSuccess()){
				HashMap<String, DistributionType> map = new HashMap<String, DistributionType>();
				// Built-in types keyed by the custom field name they depend on; each sets the http
				// key used when opening the list.
				map.put("cli_level_id", new DistributionType("1", getString(R.string.level),R.drawable.selector_map1_type_grade)
					.setHttpKey("cli_level_id"));
				map.put("cli_passage_ids", new DistributionType("2", getString(R.string.clientmanage_road),R.drawable.selector_map1_type_sources)
					.setHttpKey("cli_passage_id"));
				map.put("cli_classify_id", new DistributionType("3", getString(R.string.status),R.drawable.selector_map1_type_state)
					.setHttpKey("cli_classify_id"));
				CustomFieldsGroup g = event.findReturnParam(CustomFieldsGroup.class);
				List<DistributionType> distributeTypes = new ArrayList<DistributionType>();
				String sCustomer = getString(R.string.customer);
				String sType = getString(R.string.type);
				for(CustomFields f : g.mCustomFields){
					// Only fields in use and named in the map become types, and each is renamed
					// from the field alias. An alias starting with the customer word keeps the
					// remainder unless that is empty; one ending with the type word drops that
					// suffix; any other alias is used whole.
					if(f.is_use){
						DistributionType t = map.get(f.name);
						if(t != null){
							distributeTypes.add(t);
							String alias = f.getAlias();
							if(alias.startsWith(sCustomer)){
								String name = alias.substring(sCustomer.length());
								if(!TextUtils.isEmpty(name)){
									t.setName(name);
								}
							}else if(alias.endsWith(sType)){
								t.setName(alias.substring(0, 
										alias.length() - sType.length()));
							}else{
								t.setName(alias);
							}
							
							mMapDistributionType.put(t.getId(), t);
						}
					}
				}
				List<DistributionTypePlugin> plugins = 
						FunctionManager.getFunIdPlugins(WUtils.getFunId(this), 
								DistributionTypePlugin.class);
				// Function plugins can add more types; null results are skipped.
				for(DistributionTypePlugin p : plugins){
					DistributionType t = p.onCreateDistributionType(this);
					if(t != null){
						distributeTypes.add(t);
						mMapDistributionType.put(t.getId(), t);
					}
				}
				Collections.sort(distributeTypes,new Comparator<DistributionType>() {

					@Override
					public int compare(DistributionType lhs,
							DistributionType rhs) {
						// Sorted by numeric id, so the built-ins 1, 2 and 3 come before plugin
						// types with higher ids.
						return SystemUtils.safeParseInt(lhs.getId()) - SystemUtils.safeParseInt(rhs.getId());
					}
				});
				String initTypeId = getIntent().getStringExtra("init_type_id");
				for(DistributionType n : distributeTypes){
					TextView tv = (TextView)SystemUtils.inflate(this,R.layout.clientmanage_map_dialog_distribution_type_item);
					tv.setText(n.name);
					tv.setCompoundDrawablesWithIntrinsicBounds(0, n.icon, 0, 0);
					// A chip whose id equals init_type_id starts selected and becomes the current
					// type.
					if(TextUtils.equals(initTypeId, n.getId())){
						tv.setSelected(true);
						setDistributionType(n);
					}
					mViewType.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
					tv.setTag(n);
					tv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Chips act as a single choice: the tapped chip toggles and all others
							// are deselected, so a second tap clears the type.
							DistributionType t = (DistributionType) v.getTag();
							int count = mViewType.getChildCount();
							for(int i=0;i<count;++i){
								View view = mViewType.getChildAt(i);
								if(view == v){
									view.setSelected(!view.isSelected());
								}else{
									view.setSelected(false);
								}
							}
							if(v.isSelected()){
								setDistributionType(t);
							}else{
								setDistributionType(null);
							}
						}
					});
				}
				
				distributionTypeLoaded();
			}
		}else if(event.getEventCode() == WQEventCode.HTTP_GetAuth){
			if(event.isSuccess()){
				// Applied only once, since auth can be requested again from camera changes before
				// view_type is known.
				if(hasGetAuthData){
					return;
				}
				hasGetAuthData = true;
				int viewType = event.findReturnParam(Auth.class).getViewType();
				// view_type is stored both as a carried value and in the intent, so init and later
				// screens see it.
				ActivityValueTransfer.addContinueTransValue(getIntent(), "view_type", viewType);
				getIntent().putExtra("view_type", viewType);
				mViewTypeGetted = true;
				init();
			}
		}
	}
	
	private boolean hasGetAuthData;
	
	private void distributionTypeLoaded(){
		String initTypeId = getIntent().getStringExtra("init_type_id");
		// With no types, the row and its separator line are hidden, which also makes later
		// loadDistributionType calls just show the panel.
		if(mMapDistributionType.size() <= 0){
			mViewType.setVisibility(View.GONE);
			mViewSwitch.findViewById(R.id.viewTypeLine).setVisibility(View.GONE);
		}
		// Without an initial type the user picks from the panel; with one, data is marked ready
		// and the first refresh is made.
		if(TextUtils.isEmpty(initTypeId)){
			mViewSwitch.setVisibility(View.VISIBLE);
		}else{
			mIsDataInited = true;
			refreshClient();
		}
	}
	
	private void addAreaToShow(final String location,final List<XPolygonOptions> list){
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// The put returns the previous value when this location is already being added, so
				// a second request for it is dropped.
				synchronized (mIsAddingArea) {
					if(mIsAddingArea.put(location,location) != null){
						return;
					}
				}
				final List<XPolygon> polygons = new ArrayList<XPolygon>();
				for(XPolygonOptions op : list){
					// Polygons are added to the map off the UI thread, which keeps large
					// boundaries from blocking the screen.
					polygons.add(getMap().addPolygon(op));
				}
				WQApplication.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						// The wanted color is re-read on the UI thread because a newer response
						// may have changed it or dropped the area meanwhile; dropped areas have
						// their new polygons removed at once.
						Integer includeColor = mNeedShowAreas.get(location);
						if(includeColor != null){
							XPolygon p = WUtils.getFirstItem(polygons);
							if(p.getFillColor() != includeColor){
								for(XPolygon poly : polygons){
									poly.setFillColor(includeColor);
								}
							}
							// Replacing an existing entry removes the older polygons so only one
							// set per location stays on the map.
							List<XPolygon> old = mCurrentShowAreas.put(location,polygons);
							if(old != null){
								removePolygons(old);
							}
						}else{
							removePolygons(polygons);
						}
						// The in-progress mark is cleared only after the map state is settled, so
						// a new add cannot overlap this one.
						synchronized (mIsAddingArea) {
							mIsAddingArea.remove(location);
						}
					}
				});
			}
		});
	}
	
	private void removeAllShowArea(){
		// Removes every area polygon and forgets them all; used when jumping to a single company.
		for(List<XPolygon> old : mCurrentShowAreas.values()){
			removePolygons(old);
		}
		mCurrentShowAreas.clear();
	}
	
	private void removePolygons(List<XPolygon> list){
		for(XPolygon p : list){
			p.remove();
		}
	}
	
	private void removeCurrentShow(String location){
		// Removes one location's polygons if present; an unknown location does nothing.
		List<XPolygon> old = mCurrentShowAreas.remove(location);
		if(old != null){
			for(XPolygon poly : old){
				poly.remove();
			}
		}
	}
	
	private void setCount(){
		// After a refresh the text shows the overall total with no chips, or the chip total with
		// chips; before that it shows the refreshing text.
		if(mIsRefreshEnd){
			if(WUtils.isCollectionEmpty(mDistributionTypeAdapter.getAllSelectItem())){
				mTextViewTotalInfo.setText(
						buildTotalInfoFormater()
							.addFormat(mTotalCount)
							.format(this));
				}else{
					mTextViewTotalInfo.setText(
							buildTotalInfoFormater()
							.addFormat(mDistributionTypeTotalCount)
							.format(this));
				}
		}else{
			mTextViewTotalInfo.setText(R.string.refreshing);
		}
	}
	
	private CountShowFormater buildTotalInfoFormater(){
		// The first format argument names the subject: empty for all clients, a "selected" phrase
		// for several chips, or the single chip's name; setCount then adds the count as the
		// second.
		Collection<DistributionTypeItem> currents = mDistributionTypeAdapter.getAllSelectItem();
		if(WUtils.isCollectionEmpty(currents)){
			return new CountShowFormater(R.string.clientmanage_nearby_total_client)
			.addFormat("");
		}else if(currents.size() > 1){
			return new CountShowFormater(R.string.clientmanage_nearby_total_client)
			.addFormat(getString(R.string.select)+getString(R.string.de));
		}else{
			return new CountShowFormater(R.string.clientmanage_nearby_total_client)
			.addFormat(currents.iterator().next().name);
		}
	}
	
	private DistributionColorTypeProvider getColorTypeRes(int type){
		// Unknown types use valueAt(0), the smallest key since SparseArray keeps keys sorted; for
		// example color_type 0 or 9 gets the entry for 1.
		DistributionColorTypeProvider res = mMapTypeToColorTypeRes.get(type);
		if(res == null){
			res = mMapTypeToColorTypeRes.valueAt(0);
		}
		return res;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored until data loading has started.
		if(mIsDataInited && requestCode == REQUEST_CODE_CLIENT_LIST && resultCode == RESULT_OK){
			Serializable o = data.getSerializableExtra("result");
			if(o != null){
				if(o instanceof SerializableLatLng){
					final SerializableLatLng ll = (SerializableLatLng) o;
					if(WUtils.isLocationEffective(ll.lat, ll.lng)){
						// Animation is re-posted until the map has a camera position, then moves
						// to the point at the current zoom.
						mViewFind.post(new Runnable() {
							
							@Override
							public void run() {
								if(getMap().getCameraPosition() == null){
									mViewFind.post(this);
								}else{
									getMap().animateCamera(
											XCameraUpdateFactory.newLatLngZoom(new XLatLng(ll.lat,ll.lng),
													MapUtils.getMapCurrentZoom(getMap())));
								}
							}
						});
					}
				}else if(o instanceof DistributionCompany){
					final DistributionCompany c = (DistributionCompany) o;
					// Jumping to a company selects its marker, skips the refresh of the coming
					// camera move, zooms to 13 and clears hot areas before opening its detail.
					mMarkerSelectablePlugin.selectClickMarker(c);
					mCameraChangeFinishRefresh = false;
					mViewFind.post(new Runnable() {
						
						@Override
						public void run() {
							getMap().animateCamera(
									XCameraUpdateFactory.newLatLngZoom(new XLatLng(c.lat,c.lng),
										13));
						}
					});
					removeAllShowArea();
					showCompanyDetail(c);
				}
			}
		}
	}
	
	private void showCompanyDetail(DistributionCompany c){
		mMapDetailPlugin.showCompanyDetail(c);
	}
	
	private void startShowDetailAnimation(){
		Rect rcTotal = new Rect();
		mTextViewTotalInfo.getGlobalVisibleRect(rcTotal);
		// Operate row and type list slide up from 160 dp minus the total text's height, and the
		// detail panel from a full 160 dp; for example, 160 dp at 3x is 480 px, so a 40 px total
		// text gives a 440 px start.
		float fInfoTranslateY = SystemUtils.dipToPixel(this, 160) - (rcTotal.bottom - rcTotal.top);
		float fDetailTranslateY = SystemUtils.dipToPixel(this, 160);
		TranslateAnimation ta = new TranslateAnimation(0, 0, fInfoTranslateY, 0);
		TranslateAnimation taDetail = new TranslateAnimation(0, 0, fDetailTranslateY, 0);
		ta.setDuration(300);
		taDetail.setDuration(300);
		ta.setInterpolator(new DecelerateInterpolator());
		taDetail.setInterpolator(new DecelerateInterpolator());
		mLinearLayoutOperate.startAnimation(ta);
		if(mHListViewType.getVisibility() != View.GONE){
			mHListViewType.startAnimation(ta);
		}
		mMapDetailPlugin.getDetailView().startAnimation(taDetail);
		// The total text is hidden while the detail panel is shown.
		mTextViewTotalInfo.setVisibility(View.GONE);
	}
	
	private void startHideDetailAnimation(){
		final View viewDetail = mMapDetailPlugin.getDetailView();
		// Made visible first so both views have measurable rects before their heights are read.
		viewDetail.setVisibility(View.VISIBLE);
		mTextViewTotalInfo.setVisibility(View.VISIBLE);
		Rect rcDetail = new Rect();
		Rect rcTotal = new Rect();
		viewDetail.getGlobalVisibleRect(rcDetail);
		mTextViewTotalInfo.getGlobalVisibleRect(rcTotal);
		float fDetailTranslateY = rcDetail.bottom - rcDetail.top;
		TranslateAnimation taDetail = new TranslateAnimation(0, 0, 0, fDetailTranslateY);
		// Detail slides down by its own height; the operate row and total text move from the total
		// text's height down to the detail height, and the detail is set to gone when done.
		TranslateAnimation ta = new TranslateAnimation(0, 0, rcTotal.bottom - rcTotal.top, fDetailTranslateY);
		taDetail.setDuration(300);
		ta.setDuration(300);
		taDetail.setInterpolator(new DecelerateInterpolator());
		ta.setInterpolator(new DecelerateInterpolator());
		taDetail.setAnimationListener(new Animation.AnimationListener() {
			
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
		viewDetail.startAnimation(taDetail);
		mLinearLayoutOperate.startAnimation(ta);
		mTextViewTotalInfo.startAnimation(ta);
		if(mHListViewType.getVisibility() != View.GONE){
			mHListViewType.startAnimation(ta);
		}
	}
	
	/**
	 * Adapter for type chips; each row draws its state colors from the item's color_type.
	 */
	private class DistributionTypeAdapter extends SetBaseAdapter<DistributionTypeItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.map_distribution_type);
			}
			DistributionTypeItem item = (DistributionTypeItem) getItem(position);
			
			DistributionColorTypeProvider res = getColorTypeRes(item.color_type);
			int color = res.typeColor;
			TextView tv = (TextView) convertView.findViewById(R.id.tvName);
			View viewBg = convertView.findViewById(R.id.viewBg);
			// Selected rows use the type's background, white text and a white dot; unselected rows
			// use the default background and the type color for text and a 6 dp dot.
			StateListDrawable bgDrawable = new StateListDrawable();
			bgDrawable.addState(new int[]{android.R.attr.state_selected}, parent.getResources().getDrawable(res.typeSelectBg));
			bgDrawable.addState(new int[0], parent.getResources().getDrawable(
					R.drawable.map_type_default));
			WUtils.setViewBackground(viewBg, bgDrawable);
			tv.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},new int[0]},
					new int[]{getResources().getColor(R.color.white),color}));
			StateListDrawable d = new StateListDrawable();
			DotDrawable dot1 = new DotDrawable(0xffffffff);
            d.addState(new int[]{android.R.attr.state_selected}, dot1);
            DotDrawable dot = new DotDrawable(color);
            d.addState(new int[0], dot);
            d.setBounds(0, 0, WUtils.dipToPixel(6), WUtils.dipToPixel(6));
            tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			tv.setText(item.name);
			// Selection comes from the adapter's own select set, updated by toggleSelectItem and
			// setSelectItem.
			viewBg.setSelected(isSelected(item));
			
			return convertView;
		}
		
	}
	
	/**
	 * Runs cat on the cpu0 minimum frequency file and returns its output trimmed, read in 24-byte
	 * chunks; any exception yields "N/A".
	 */
	static String getMinCpuFreq()
    {
        String result = "";
        try
        {
            String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1)
            {
                result = result + new String(re);
            }
            in.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

	/**
	 * Type entry parsed from the response; its id is matched against a company's
	 * distribution_type_id, with "0" standing for the other ids.
	 */
	private static class DistributionTypeItem extends IDObject{
		private static final long serialVersionUID = 1L;
		
		String name;
		int color_type;
		
		public DistributionTypeItem(String id) {
			super(id);
		}
	}
	
	/**
	 * Builds a string resource text from arguments in the order they were added.
	 */
	static class CountShowFormater implements Serializable{
		private static final long serialVersionUID = 1L;
		
		private int mResId;
		private List<Object> mFormats = new ArrayList<Object>();
		
		public CountShowFormater(int mResId) {
			super();
			this.mResId = mResId;
		}
		
		public CountShowFormater addFormat(Object format){
			mFormats.add(format);
			return this;
		}
		
		public String format(Context context){
			// Arguments are passed as varargs, so their count must match the resource's
			// placeholders.
			return context.getString(mResId, mFormats.toArray(new Object[mFormats.size()]));
		}
	}
	
	/**
	 * Cached district boundary rings and center, stored in XDB under the location name so later
	 * hot requests skip the search.
	 */
	private static class DistrictCache extends IDObject{
		private static final long serialVersionUID = 5L;
		
		List<List<SerializableLatLng>> lls;
		double centerLat;
		double centerLng;
		
		public DistrictCache(String id) {
			super(id);
		}
	}
	
	private static class AreaHotReturnParamProvider
			implements SimpleBaseRunner.EventReturnParamProvider {
		
		/**
		 * Builds the polygon map for hot responses only and returns null otherwise; uncached
		 * locations block the calling thread for up to 20 seconds each.
		 */
		@Override
		public Object onBuildReturnParam(JSONObject joReturn, Event event) {
			if("1".equals(event.findParam(HashMap.class).get("is_hot"))){
				HashMap<String, List<XPolygonOptions>> map = new HashMap<String, List<XPolygonOptions>>();
				List<DistributionCompany> list = event.findReturnParam(List.class);
				// The largest group count scales each area's fill alpha in initPolygon.
				int iMaxGroupCount = -1;
				for(DistributionCompany n : list){
					if(n.group_count > iMaxGroupCount){
						iMaxGroupCount = n.group_count;
					}
				}
				for(DistributionCompany n : list){
					String location = n.location;
					// A cache hit with rings avoids the district search entirely.
					DistrictCache cache = XDB.getInstance().readById(location, DistrictCache.class, false);
					if(cache != null && cache.lls != null){
						initPolygon(iMaxGroupCount,n,map,cache);
					}else{
						DistrictSearch districtSearch = new DistrictSearch(XApplication.getApplication());
                        DistrictSearchQuery districtSearchQuery = new DistrictSearchQuery();
                        districtSearchQuery.setKeywords(location);
                        districtSearchQuery.setShowBoundary(true); //是否返回边界值
                        districtSearch.setQuery(districtSearchQuery);
                        final DistrictResultWrapper waiter = new DistrictResultWrapper();
                        districtSearch.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
							
							@Override
							public void onDistrictSearched(DistrictResult districtResult) {
								synchronized (waiter) {
									try{
										waiter.result = districtResult;
										waiter.notify();
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
                        districtSearch.searchDistrictAsyn(); //开始搜索
                        // Waits only if the listener has not already filled the result, so a
                        // callback that arrives first is not missed; a timeout leaves the result
                        // null and the area is skipped.
                        synchronized (waiter) {
                        	try{
                        		if(waiter.result == null){
                        			waiter.wait(20000);
                        		}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
                        DistrictResult result = waiter.result;
                        
                        if(result != null){
                        	// Only the first district returned is used.
                        	DistrictItem item = WUtils.getItem(0, result.getDistrict());
                        	if(item != null){
                        		String[] boundarys = item.districtBoundary();
                        		if(boundarys != null && boundarys.length > 0){
                        			DistrictCache t = new DistrictCache(location);
                        			List<List<SerializableLatLng>> lls = new ArrayList<List<SerializableLatLng>>();
                        			for(String lat_lngs : boundarys){
                        				List<SerializableLatLng> polygon = new ArrayList<SerializableLatLng>();
                        				int iCount = 0;
                        				// Each boundary string holds ";"-separated "lng,lat"
                        				// pairs, hence index 1 as latitude and index 0 as
                        				// longitude.
                        				String[] lat_lngs_array = lat_lngs.split(";");
                        				// Thins rings to about 300 points. For example, 1000
                        				// points give a gap of 3, keeping every third point (333
                        				// of them); 250 points give 0, raised to 1, keeping all.
                        				int iGap = lat_lngs_array.length / 300;
                        				if(iGap < 1){
                        					iGap = 1;
                        				}
                        				boolean bInit = true;
                        				SerializableLatLng first = null;
                        				for(String lat_lng : lat_lngs_array){
                        					++iCount;
                        					if(iCount % iGap == 0){
	                        					String[] latlng = lat_lng.split(",");
	                        					if(bInit){
	                        						bInit = false;
	                        						first = new SerializableLatLng(Double.parseDouble(latlng[1]), Double
		                    								.parseDouble(latlng[0]));
	                        					}
												polygon.add(new SerializableLatLng(Double.parseDouble(latlng[1]), Double
														.parseDouble(latlng[0])));
                        					}
                        				}
                        				if(first != null){
                        					// The first kept point is appended again to close the
                        					// ring.
                        					polygon.add(first);//多加一个点，首尾相连。
                        				}
                        				lls.add(polygon);
                        			}
                        			t.lls = lls;
                        			LatLonPoint centerPoint = item.getCenter();
                        			if(centerPoint != null){
                        				t.centerLat = centerPoint.getLatitude();
                        				t.centerLng = centerPoint.getLongitude();
                        			}
                        			// Saves the parsed boundary so later requests read it from the
                        			// cache.
                        			XDB.getInstance().updateOrInsert(t, false);
                        			initPolygon(iMaxGroupCount,n,map,t);
                        		}
                        	}
                        }
					}
				}
				return map;
			}
			return null;
		}
		
		private void initPolygon(int iMaxGroupCount,DistributionCompany n,
				HashMap<String, List<XPolygonOptions>> map,DistrictCache cache){
			// A valid cached center moves the marker to the area's center.
			if(WUtils.isLocationEffective(cache.centerLat, cache.centerLng)){
				n.lat = cache.centerLat;
				n.lng = cache.centerLng;
			}
			List<XPolygonOptions> polygons = buildPolygon(cache.lls);
			if(!WUtils.isCollectionEmpty(polygons)){
				// Alpha is 255 × (0.3 + 0.5 × count / max), red only: the largest area gets 204,
				// and one at half the max gets about 140.
				int color = Color.argb(
						(int)(255.0f * (0.3f + 0.5f * ((float)n.group_count / iMaxGroupCount)))
						, 255, 0, 0);
				for(XPolygonOptions op : polygons){
					op.fillColor(color);
				}
				map.put(n.getId(), polygons);
			}
		}
		
		private List<XPolygonOptions> buildPolygon(List<List<SerializableLatLng>> lls){
			// Districts with more than 50 rings drop those under 90 points, keeping the polygon
			// count down.
			boolean bRestrictCount = lls.size() > 50;
			List<XPolygonOptions> polygons = new ArrayList<XPolygonOptions>();
			for(List<SerializableLatLng> area : lls){
				if(bRestrictCount){
					if(area.size() < 90){
						continue;
					}
				}
				XPolygonOptions ops = new XPolygonOptions();
				ops.strokeWidth(1).strokeColor(0xcc7b0100);
				for(SerializableLatLng ll : area){
					ops.add(ll.toLatLng());
				}
				polygons.add(ops);
			}
			
			return polygons;
		}
		
		private static class DistrictResultWrapper{
			/**
			 * Holder that the search callback fills and the waiting thread reads under its lock.
			 */
			DistrictResult result;
		}
		
	}
	
	private static class TimeAdapter extends SetBaseAdapter<String> {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = new TextView(parent.getContext());
				TextView tv = (TextView) convertView;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				SystemUtils.setTextColorResId(tv,R.color.normal_black);
				tv.setMinimumHeight(WUtils.dipToPixel(30));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setPadding(WUtils.dipToPixel(8), 0, 0, 0);
			}
			
			String item = (String) getItem(position);
			TextView tv = (TextView) convertView;
			// Time labels longer than 3 characters are cut to their first 3.
			if(item.length() > 3){
				tv.setText(item.substring(0, 3));
			}else{
				tv.setText(item);
			}
			return convertView;
		}
		
	}

	@Override
	public float getDefaultZoom() {
		// Zoom used for the request when the camera has no position yet.
		return 9.0f;
	}
	
	@Override
	public boolean isAddMyLocationMarker() {
		return true;
	}


}
