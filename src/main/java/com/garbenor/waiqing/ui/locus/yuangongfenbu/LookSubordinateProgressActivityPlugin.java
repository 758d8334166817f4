/*
 * Overlays the map activity with a full-screen loading view that holds a marker view and an "end
 * location" button, and shows or hides it as subordinate lookup starts and stops. onAttachActivity
 * builds and adds the overlay, so every other method that touches loadingview or markerview must
 * run after it. Located subordinates go through the filter into the marker view, and camera events
 * are forwarded to it. Starting and stopping also tell every MapVisibleChangePlugin to hide or
 * show the map controls.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XCameraPosition;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.map.XMapActivity.MapVisibleChangePlugin;
import com.garbenor.waiqing.map.XMapActivity.OnMapCameraChangeFinishPlugin;
import com.garbenor.waiqing.map.XMapActivity.OnMapCameraChangePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateLocationListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateProgressChangeListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateViewAnimateListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MappingMarkerView.MappingMarkerViewCreater;
import com.garbenor.waiqing_core.R;

import java.util.Collection;

public class LookSubordinateProgressActivityPlugin extends ActivityPlugin<XMapActivity> implements OnClickListener, OnMapCameraChangeFinishPlugin, OnMapCameraChangePlugin,LookSubordinateLocationListener, LookSubordinateViewAnimateListener, LookSubordinateProgressChangeListener {

	RippleLoadingView loadingview;
	MappingMarkerView markerview;
	Button endLocation;

	private LoadingProgressUiAttribute attribute;
	private SubordinateLocationFilter<SubordinateLocation> subordinatefilter;
	
	private StopButtonClickListener listener;

	/**
	 * attr must be non-null by the time the plugin attaches, because onAttachActivity reads its
	 * background colour and hands it to the loading view.
	 */
	public LookSubordinateProgressActivityPlugin(LoadingProgressUiAttribute attr,SubordinateLocationFilter<SubordinateLocation> subordinatefilter) {
		attribute = attr;
		this.subordinatefilter = subordinatefilter;
	}
	
	@Override
	protected void onAttachActivity(XMapActivity paramT) {
		super.onAttachActivity(paramT);
		// The loading view is the root of the overlay; the marker view and the button are its
		// children, so hiding it hides them too.
		loadingview = new RippleLoadingView(mActivity, attribute);
		loadingview.setBackgroundColor(attribute.loadingViewBgColor);

		markerview = new MappingMarkerView(mActivity,mActivity.getMap());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		loadingview.addView(markerview, params);

		endLocation = new Button(mActivity);
		endLocation.setBackgroundResource(R.drawable.selector_btn_round_h90);
		endLocation.setText(R.string.locus_realtimereview_endlocation);
		endLocation.setTextColor(paramT.getResources().getColorStateList(R.color.selector_btn_gray_white));
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The button sits at the bottom centre, 19dp above the bottom edge of the overlay.
		p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		p.bottomMargin = SystemUtils.dipToPixel(mActivity,19);
		loadingview.addView(endLocation, p);

		LayoutParams layoutparam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// addContentView stacks the overlay above the activity's existing content instead of
		// replacing it.
		paramT.addContentView(loadingview, layoutparam);
		endLocation.setOnClickListener(this);
	}

	
	
	public void setSubordinatefilter(SubordinateLocationFilter<SubordinateLocation> subordinatefilter) {
		this.subordinatefilter = subordinatefilter;
	}

	/**
	 * Returns this so it can be chained after the constructor; with no listener, button clicks do
	 * nothing.
	 */
	public LookSubordinateProgressActivityPlugin setStopButtonClickListener(StopButtonClickListener paramlistener) {
		listener = paramlistener;
		return this;
	}

	public void setProgress(int paramInt) {
		loadingview.setProgress(paramInt);
	}
	
	/**
	 * Needs markerview, which only exists after onAttachActivity.
	 */
	public LookSubordinateProgressActivityPlugin setMappingMarkerViewCreater(MappingMarkerViewCreater paramcreat){
		markerview.setMappingMarkerViewCreater(paramcreat);
		return this;
	}

	public void startAnimate() {
		// Resets progress to 0 first, so a previous run's value is not shown when the overlay
		// reappears.
		setProgress(0);
		loadingview.setVisibility(View.VISIBLE);
		loadingview.startAnimate();
		markerview.start();
		// Map controls are hidden while the overlay is shown, and stopAnimate restores them.
		setMapControlVisible(View.INVISIBLE);
	}

	public void stopAnimate() {
		loadingview.setVisibility(View.GONE);
		loadingview.stopAnimate();
		markerview.stop();
		setMapControlVisible(View.VISIBLE);
	}
	
	/**
	 * Only View.VISIBLE maps to true; INVISIBLE and GONE both tell the plugins the controls are
	 * hidden.
	 */
	protected void setMapControlVisible(int paramint){
		Collection<MapVisibleChangePlugin> plugins = mActivity.getPlugins(MapVisibleChangePlugin.class);
    	for(MapVisibleChangePlugin plugin : plugins){
    		plugin.onMapVisibleChange(paramint == View.VISIBLE);
    	}
	}

	@Override
	public void onMapCameraChange(XCameraPosition position) {
		markerview.onMapCameraChange(position);
	}

	@Override
	public void onMapCameraChangeFinish(XCameraPosition position) {
		markerview.onMapCameraChangeFinish(position);
	}

	@Override
	public void locatedSubordinate(SubordinateLocation location) {
		// A null filter drops every location, so nothing reaches the marker view until one is set.
		if(subordinatefilter != null && subordinatefilter.accept(location)){
			markerview.add(location);
		}
	}

	@Override
	public void onClick(View view) {
		// Compares by identity, so only this plugin's own button triggers the stop callback.
		if (view == endLocation) {
			if (listener != null)
				listener.onStopLookSubordinate();
		}
	}

	/**
	 * These listener callbacks route to the same public methods used by direct callers.
	 */
	@Override
	public void startLoadingProgressAnimate() {
		startAnimate();
	}

	@Override
	public void stopLoadingProgressAnimate() {
		stopAnimate();
	}

	@Override
	public void progressChange(int progress) {
		setProgress(progress);
	}

	public interface StopButtonClickListener {
		void onStopLookSubordinate();
	}

	/**
	 * Holds the overlay's colours and radar drawable ids; within this file only loadingViewBgColor
	 * is read, and the whole object is passed to RippleLoadingView.
	 */
	public static class LoadingProgressUiAttribute {
		int mainColor;
		int loadingViewBgColor;

		int radar_bg;
		int radar_pointer;
		int radar_btn;

		/**
		 * Both factories use the same translucent white background (alpha 205 of 255) and differ
		 * only in main colour and in which radar drawable set they use.
		 */
		public static LoadingProgressUiAttribute createDistributeAttribute() {
			LoadingProgressUiAttribute att = new LoadingProgressUiAttribute();
			att.loadingViewBgColor = Color.argb(205, 255, 255, 255);
			att.mainColor = Color.rgb(139, 216, 141);
			att.radar_bg = R.drawable.radar_bg;
			att.radar_pointer = R.drawable.radar_pointer;
			att.radar_btn = R.drawable.radar_btn;
			return att;
		}

		public static LoadingProgressUiAttribute createRealtimeAttribute() {
			LoadingProgressUiAttribute att = new LoadingProgressUiAttribute();
			att.loadingViewBgColor = Color.argb(205, 255, 255, 255);
			att.mainColor = Color.rgb(43, 194, 253);
			att.radar_bg = R.drawable.radar_bg1;
			att.radar_pointer = R.drawable.radar_pointer1;
			att.radar_btn = R.drawable.radar_btn1;
			return att;
		}
	}
}
