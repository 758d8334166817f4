/*
 * Shows arrival-wait distribution points on a map and refetches them from
 * "/distribution/deliverylist/ordermap" for the visible region whenever the camera settles. Each
 * settled camera move posts this activity as a Runnable with a one-second delay, so run() starts a
 * refresh that shows no progress and keeps the existing markers. onEventRunEnd hands the response
 * to MarkerSelectablePlugin, which calls back onCreateMarkerOptions for each item. Several boolean
 * fields carry one-shot state between onActivityResult, onCameraChangeFinish, run and
 * refreshArrival. Tapping the total label opens a list of the same region, and the detail panel's
 * visibility changes drive the slide animations.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.XVisibleRegion;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.activity.fun.ActivityFindReceiver;
import com.garbenor.waiqing.activity.fun.FindActivityShower;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.map.DistributionColorTypeProvider;
import com.garbenor.waiqing.map.MarkerSelectablePlugin;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.ViewParentProvider;
import com.garbenor.waiqing.ui.VisibleChangePlugin;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewZoomControlsPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class ArrivalWaitDistributionActivity extends XMapActivity
			implements Runnable,MarkerSelectablePlugin.MarkerCreator<ArrivalDistribution>,MarkerSelectablePlugin.OnClickMarkerSelectListener<ArrivalDistribution>{

	private static final String CODE_PREFIX ="map_";
	
	/**
	 * The prefix makes this code "map_/distribution/deliverylist/orderdelivelist", which differs
	 * from the plain request path its runner fetches in init.
	 */
	public static final String Event_ArrivalWaitList = CODE_PREFIX+"/distribution/deliverylist/orderdelivelist";
	
	/**
	 * Matched in onActivityResult for the list screen that onClick opens.
	 */
	private static final int REQUEST_CODE_ARRIVAL_LIST = 8823;
	
	@ViewInject(idString="viewOperate")
	LinearLayout mLinearLayoutOperate;
	@ViewInject(idString="llBottomGroup")
	LinearLayout mLinearLayoutBottomGroup;
	@ViewInject(idString="tvTotalInfo")
	TextView mTextViewTotalInfo;
	
	/**
	 * Holds the "count" field of the last accepted ordermap response, which setCount shows in the
	 * total label.
	 */
	private int mTotalCount;
	/**
	 * Becomes true once the latest response is applied. A finished camera move clears it, so the
	 * total label only opens the list while its count matches the visible region.
	 */
	private boolean mIsRefreshEnd;
	
	private MarkerSelectablePlugin<ArrivalDistribution> mMarkerSelectablePlugin;
	private ArrivalMapDetailPlugin mMapDetailPlugin;
	
	private DistributionColorTypeProvider mDistributionColorTypeProvider;
	private ArrivalDistributionTypeMarkerViewProvider mMarkerViewProvider;
	
	/**
	 * Holds the latest ordermap request; responses that are not equal to it are ignored in
	 * onEventRunEnd.
	 */
	private Event mRefreshEvent;
	/**
	 * Set by run() so that the next refreshArrival keeps the current markers instead of clearing
	 * them.
	 */
	private boolean mIsRefreshFromMoveCamera;
	private boolean mIsFromStorePlanReport = false;
	/**
	 * Set to false for one refresh only; refreshArrival sets it back to true.
	 */
	private boolean mIsRefreshShowXProgress = true;
	/**
	 * Cleared by onActivityResult so that the camera animation it starts does not schedule a
	 * refresh; onCameraChangeFinish sets it back.
	 */
	private boolean mCameraChangeFinishRefresh = true;
	/**
	 * Lets the camera move started from onActivityResult leave mIsRefreshEnd untouched.
	 */
	private boolean mIsFromActivityResult = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsLocate(true);
		getIntent().putExtra("class", ArrivalWaitDistributionActivity.class);
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		// Parent function id "26" makes buildHttpValues send data_type "2" instead of "1".
		if("26".equals(getIntent().getStringExtra("parent_fun_id"))){
			mIsFromStorePlanReport = true;
		}
		final FindStyle fs = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getFindStyle();
 		// The bundle handed in is ignored; the find screen gets a new one marked as coming from
 		// the map, with screenshots disabled.
 		fs.addListActivityFindButton(getBaseScreen(), new FindActivityShower() {
 			
 			@Override
 			public void showFindActivity(Bundle bundle) {
 				Bundle findBundle = new Bundle();
 	 			findBundle.putBoolean("from_map", true);
 	 			findBundle.putBoolean("screenshot_enable", false);
	 			findBundle.putSerializable("class", ArrivalWaitDistributionActivity.class);
 	 			fs.getFindActivityShower(ArrivalWaitDistributionActivity.this)
 	 				.showFindActivity(findBundle);
 			}
 		});
		init();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.arrival_activity_wait_distribution;
		baseAttribute.mTitleTextStringId = R.string.report_arrival_distribution_title;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	protected void onDestroy() {
		// Drops any pending delayed refresh posted by onCameraChangeFinish, so run() cannot fire
		// after the activity is gone.
		XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
		super.onDestroy();
		XApplication.removeManager(this);
	}
	
	private void init(){
		// Sets the blue drawables and colour that the marker view provider uses for group, single
		// and selected markers.
		mDistributionColorTypeProvider = new DistributionColorTypeProvider()
				.setMapGroupRes(R.drawable.map_gather_blue_p)
				.setMapGroupResSelect(R.drawable.map_gather_blue_s)
				.setMapSingleRes(R.drawable.map_client_blue_n)
				.setMapSingleResSelect(R.drawable.map_client_blue_p)
				.setMapSingleResClickSelect(R.drawable.map_client_blue_s)
				.setTypeSelectBg(R.drawable.map_type_blue)
				.setTypeColor(0xff4ba7f5)
				;
		mMarkerViewProvider = new ArrivalDistributionTypeMarkerViewProvider();
		setLocateMyViewId(R.id.btnLocate);
        
		registerPlugin(mMapDetailPlugin = new ArrivalMapDetailPlugin());
		
		// Only visibility changes of the detail plugin are handled; they slide the panels in or
		// out.
		registerPlugin(new VisibleChangePlugin() {
            @Override
            public void onVisibleChanged(Object obj, boolean visible) {
                if(obj == mMapDetailPlugin){
                	if(visible){
                		startShowDetailAnimation();
                	}else{
                		startHideDetailAnimation();
                	}
                }
            }
        });

		registerPlugin(new ActivityFindReceiver());
		registerPlugin(new MapViewZoomControlsPlugin()
				.setViewParentProvider(new ViewParentProvider() {
			@Override
			public void onAddView(View view) {
				((ViewGroup)findViewById(R.id.viewOperate)).addView(view);
			}
		}));
		registerPlugin(new RefreshActivityPlugin() {
			@Override
			public void onRefresh() {
				refreshArrival();
			}
		});
        // This activity is both the marker creator and the click listener, so marker creation and
        // taps come back to the methods below.
        registerPlugin(mMarkerSelectablePlugin = new MarkerSelectablePlugin<ArrivalDistribution>(
        		ArrivalDistribution.class,this));
        mMarkerSelectablePlugin.setOnClickMarkerSelectListener(this);
        
        mTextViewTotalInfo.setOnClickListener(this);
        
		// The ordermap runner parses the response into ArrivalDistribution items, which
		// onEventRunEnd reads back as a List.
		mEventManager.registerEventRunner("/distribution/deliverylist/ordermap",
				new SimpleGetListRunner("/distribution/deliverylist/ordermap", ArrivalDistribution.class));
		mEventManager.registerEventRunner(Event_ArrivalWaitList,
				new SimpleGetListRunner("/distribution/deliverylist/orderdelivelist", ArrivalWaitActivity.ArrivalWait.class));
		addAndManageEventListener(Event_ArrivalWaitList);
		addAndManageEventListener("/distribution/deliveryup/arrivalsureadd");
	}
	
	private void refreshArrival(){
		// A refresh started by a camera move keeps the markers already on the map and consumes the
		// flag. Any other refresh clears the markers first.
		if(mIsRefreshFromMoveCamera){
			mIsRefreshFromMoveCamera = false;
		}else{
			mMarkerSelectablePlugin.clearMarkers();
		}
		// A refresh started by the user shows progress. A refresh from run() goes without progress
		// and restores the flag for the next refresh.
		if(mIsRefreshShowXProgress){
			mRefreshEvent = pushEvent("/distribution/deliverylist/ordermap", buildHttpValues());
		}else{
			mIsRefreshShowXProgress = true;
			mRefreshEvent = pushEventNoProgress("/distribution/deliverylist/ordermap", buildHttpValues());
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/distribution/deliverylist/ordermap")){
			if(event.isSuccess()){
				// Two camera refreshes can be in flight at once; only the one stored last in
				// mRefreshEvent updates the markers and the count.
				if(event.equals(mRefreshEvent)){
					mTotalCount = WUtils.safeGetInt(event.findReturnParam(JSONObject.class), "count");
					List<ArrivalDistribution> list = event.findReturnParam(List.class);
					mMarkerSelectablePlugin.foreachCreateMarker(list);
					setCount();
					mIsRefreshEnd = true;
				}
			}
		}
	}
	
	private void setCount(){
		mTextViewTotalInfo.setText(getString(R.string.report_arrival_distribution_total_client, mTotalCount));
	}
	
	/**
	 * Sends the southwest and northeast corners of the visible region as "lat,lng" strings,
	 * together with the current zoom. The zoom falls back to getDefaultZoom, 9, when there is no
	 * camera position. For example, a view with southwest corner 31.1/121.3 gives leftdown
	 * "31.1,121.3". is_page is "0" here because the map wants all points, not one page.
	 */
	public HashMap<String, String> buildHttpValues(){
		XVisibleRegion region = getMap().getProjection().getVisibleRegion();
		float defZoom = getDefaultZoom();
		float zoom = getMap().getCameraPosition() != null? 
				getMap().getCameraPosition().getZoom() : defZoom;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("leftdown", region.getBounds().getSouthwest().latitude+","+
				region.getBounds().getSouthwest().longitude);
		map.put("righttop", region.getBounds().getNortheast().latitude+","+
				region.getBounds().getNortheast().longitude);
		map.put("zoom", String.valueOf(zoom));
		map.put("is_page", String.valueOf(0));
		if(mIsFromStorePlanReport){
			map.put("data_type", "2");
		}else{
			map.put("data_type", "1");
		}
		// The registered plugins add their own parameters after the fixed keys.
		WUtils.buildHttpValuesByPlugin(this, map);
		return map;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list screen hands back the chosen ArrivalDistribution under the "result" extra.
		if(requestCode == REQUEST_CODE_ARRIVAL_LIST && resultCode == RESULT_OK){
			Object obj = data.getSerializableExtra("result");
			if(obj != null && (obj instanceof ArrivalDistribution)){
				ArrivalDistribution dis = (ArrivalDistribution)obj;
				mMarkerSelectablePlugin.selectClickMarker(dis);
				// The animation to zoom 13 that follows would otherwise trigger a delayed refresh;
				// clearing this flag skips exactly one.
				mCameraChangeFinishRefresh = false;
				getMap().animateCamera(XCameraUpdateFactory.newLatLngZoom(
						new XLatLng(dis.lat, dis.lng),
						13));
				mMapDetailPlugin.showCompanyDetail(dis);
				
				// Keeps mIsRefreshEnd true across this camera move, so the total label still opens
				// the list afterwards.
				mIsFromActivityResult = true;
			}
		}
	}
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		// Turning rotation and tilt off keeps the visible area a north-up rectangle, which the two
		// corner points sent by buildHttpValues describe.
		getMap().getUiSettings().setRotateGesturesEnabled(false);
		getMap().getUiSettings().setTiltGesturesEnabled(false);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Works only once the current region's refresh has finished. The list gets the same region
		// parameters and uses the label text as its title.
		if(v.getId() == R.id.tvTotalInfo && mIsRefreshEnd){
			Bundle bundle = new Bundle();
			ActivityValueTransfer.addAllHttpMapValue(bundle, buildHttpValues());
			bundle.putString("title", mTextViewTotalInfo.getText().toString());
			SystemUtils.launchActivityForResult(this, 
					ArrivalWaitDistributionListActivity.class,
					bundle, 
					REQUEST_CODE_ARRIVAL_LIST);
		}
	}

	@Override
	public boolean onMarkerClick(XMarker marker) {
		return super.onMarkerClick(marker);
	}
	
	@Override
	public void onMapClick(XLatLng latLng) {
		super.onMapClick(latLng);
	}
	
	@Override
	public void onCameraChangeFinish(XCameraPosition position) {
		super.onCameraChangeFinish(position);
		// Debounce: each settled move cancels the pending refresh and posts a new one. For
		// example, three pans within one second lead to one refresh, one second after the last
		// pan.
		if(mCameraChangeFinishRefresh){
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
			XApplication.getApplication().getMainThreadHandler().postDelayed(this, 1000);
		}else{
			mCameraChangeFinishRefresh = true;
		}
		// The flag is used once. Any other camera move marks the shown count as stale until the
		// next response arrives.
		if(mIsFromActivityResult){
			mIsFromActivityResult = false;
		}else{
			mIsRefreshEnd = false;
		}
	}
	@Override
	public void run() {
		// Both flags are read and reset by refreshArrival: no progress is shown, and the existing
		// markers are kept.
		mIsRefreshShowXProgress = false;
		mIsRefreshFromMoveCamera = true;
		refreshArrival();
	}
	@Override
	public float getDefaultZoom(){
		// Used by buildHttpValues as the zoom when the map has no camera position yet.
		return 9;
	}
	@Override
	public boolean isAddMyLocationMarker() {
		return true;
	}
	@Override
	public XMarkerOptions onCreateMarkerOptions(
			ArrivalDistribution t) {
		DistributionColorTypeProvider p = mDistributionColorTypeProvider;
		// An empty group_count counts as 0, and a non-numeric one makes Long.valueOf throw. A
		// value above 1 marks a cluster and gets the group view; 0 or 1 gets the single-client
		// view.
		long count = Long.valueOf(TextUtils.isEmpty(t.group_count)?"0":t.group_count);
		if(count > 1){
			return new XMarkerOptions().icon(XBitmapDescriptorFactory.fromView(
					mMarkerViewProvider.onBuildGroupMarkerView(p, this, t)))
					.position(new XLatLng(t.lat, t.lng));
		}else{
			return new XMarkerOptions().icon(XBitmapDescriptorFactory.fromView(
					mMarkerViewProvider.onBuildSingleMarkerView(p, this, t)))
					.position(new XLatLng(t.lat, t.lng));
		}
	}
	
	@Override
	public XMarkerOptions onCreateSelectMarkerOptions(
			ArrivalDistribution t, boolean isSelect) {
		DistributionColorTypeProvider p = mDistributionColorTypeProvider;
		long count = Long.valueOf(TextUtils.isEmpty(t.group_count)?"0":t.group_count);
		if(count > 1){
			return new XMarkerOptions().icon(XBitmapDescriptorFactory.fromView(
					isSelect? mMarkerViewProvider.onBuildGroupMarkerView(p, this, t) : 
						mMarkerViewProvider.onBuildGroupSelectMarkerView(p, this, t, isSelect)))
					.position(new XLatLng(t.lat, t.lng));
		}else{
			// Single markers always use the select view builder, which is passed isSelect.
			return new XMarkerOptions().icon(XBitmapDescriptorFactory.fromView(
					mMarkerViewProvider.onBuildSingleSelectMarkerView(p, this, t, isSelect)))
					.position(new XLatLng(t.lat, t.lng));
		}
	}
	@Override
	public void onClickMarkerSelected(ArrivalDistribution t) {
		// The tapped item is stored before branching. A cluster zooms in one level at its
		// position, and the camera move then refreshes the points there. A single client opens the
		// detail panel instead.
		mMapDetailPlugin.setShowCompany(t);
		long count = Long.valueOf(TextUtils.isEmpty(t.group_count)?"0":t.group_count);
		if(count > 1){
			getMap().animateCamera(XCameraUpdateFactory.newLatLngZoom(
					new XLatLng(t.lat, t.lng),
					MapUtils.getMapCurrentZoom(getMap()) + 1));
		}else{
			mMapDetailPlugin.showCompanyDetail(t);
		}
	}
	
	/**
	 * Both views slide up over 300 ms and slow down at the end. The operate panel starts 160dp
	 * minus the label height below its place, and the detail view starts 160dp below.
	 */
	private void startShowDetailAnimation(){
		Rect rectTotal = new Rect();
		mTextViewTotalInfo.getGlobalVisibleRect(rectTotal);
		// For example, with 160dp equal to 480px and a 40px label, the operate panel starts 440px
		// below its resting place.
		float totalheight = SystemUtils.dipToPixel(this, 160) - (rectTotal.bottom - rectTotal.top);
		float detailheight = SystemUtils.dipToPixel(this, 160);
		
		TranslateAnimation animationCount = new TranslateAnimation(0, 0, totalheight , 0);
		TranslateAnimation animationDetail = new TranslateAnimation(0, 0, detailheight , 0);
		animationCount.setDuration(300);
		animationDetail.setDuration(300);
		animationCount.setInterpolator(new DecelerateInterpolator());
		animationDetail.setInterpolator(new DecelerateInterpolator());
		mLinearLayoutOperate.startAnimation(animationCount);
		mMapDetailPlugin.getDetailView().startAnimation(animationDetail);
		mTextViewTotalInfo.setVisibility(View.GONE);
	}
	
	/**
	 * The detail view and the label are made visible first so their on-screen rects can be
	 * measured. The detail view slides down by its own height and is set GONE when the slide ends.
	 * The operate panel and the label slide from the label's height to the detail's height.
	 */
	private void startHideDetailAnimation(){
		final View viewDetail = mMapDetailPlugin.getDetailView();
		viewDetail.setVisibility(View.VISIBLE);
		mTextViewTotalInfo.setVisibility(View.VISIBLE);
		Rect rectDetail = new Rect();
		Rect rectTotal = new Rect();
		viewDetail.getGlobalVisibleRect(rectDetail);
		mTextViewTotalInfo.getGlobalVisibleRect(rectTotal);
		float height = rectDetail.bottom - rectDetail.top;
		
		TranslateAnimation animationCount = new TranslateAnimation(0, 0, 0, height);
		TranslateAnimation animationDetail = new TranslateAnimation(0, 0, rectTotal.bottom - rectTotal.top, height);
		animationCount.setDuration(300);
		animationDetail.setDuration(300);
		animationCount.setInterpolator(new AccelerateInterpolator());
		animationDetail.setInterpolator(new AccelerateInterpolator());
		animationCount.setAnimationListener(new Animation.AnimationListener() {
			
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
		viewDetail.startAnimation(animationCount);
		mLinearLayoutOperate.startAnimation(animationDetail);
		mTextViewTotalInfo.startAnimation(animationDetail);
	}
}
