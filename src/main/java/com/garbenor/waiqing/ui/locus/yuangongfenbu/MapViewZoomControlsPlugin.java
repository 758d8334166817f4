/*
 * Adds zoom-in and zoom-out buttons, stacked vertically, over the map. The buttons are built when
 * the plugin attaches but placed only once the map has loaded, either at once or from onMapLoaded.
 * They go to the bottom-right of the content view, or to a ViewParentProvider if one was set.
 * Their visibility follows the map's visibility.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.ViewParentProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class MapViewZoomControlsPlugin extends ActivityPlugin<XMapActivity>
	implements View.OnClickListener,XMapActivity.OnMapLoadedPlugin,XMapActivity.MapVisibleChangePlugin{
	
	ImageView magnify;
	
	ImageView shrink;
	
	View mWrapView;
	
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		
		LinearLayout llWrap = new LinearLayout(activity);
		llWrap.setOrientation(LinearLayout.VERTICAL);
		magnify = new ImageView(activity);
		magnify.setImageResource(R.drawable.track_btn_zoomin);
		llWrap.addView(magnify);
		magnify.setOnClickListener(this);
		
		shrink = new ImageView(activity);
		shrink.setImageResource(R.drawable.track_btn_zoomout);
		shrink.setOnClickListener(this);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Read here at attach time, so setShrinkBtnTopMargin only has an effect when called before
		// the plugin attaches; the default is 10dp.
		llp.topMargin = shrinkBtnTopMargin;
		llWrap.addView(shrink,llp);
		
		mWrapView = llWrap;
		
		// If the map is not loaded yet, onMapLoaded places the buttons later.
		if(mActivity.isMapLoaded()){
			loadView();
		}
	}
	
	private int shrinkBtnTopMargin = SystemUtils.dipToPixel(WQApplication.getApplication(), 10);
	
	public MapViewZoomControlsPlugin setShrinkBtnTopMargin(int shrinkBtnTopMargin) {
		this.shrinkBtnTopMargin = shrinkBtnTopMargin;
		return this;
	}

	ViewParentProvider mViewParentProvider;
	
	/**
	 * Must be set before loadView runs, or the buttons are placed in the content view instead.
	 */
	public MapViewZoomControlsPlugin setViewParentProvider(
			ViewParentProvider viewParentProvider) {
		this.mViewParentProvider = viewParentProvider;
		return this;
	}
	
	@Override
	public void onMapLoaded() {
		loadView();
	}
	
	private void loadView(){
		if(mViewParentProvider == null){
			FrameLayout.LayoutParams frLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			frLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			// Lifts the buttons by the space between the map view's bottom and the content view's
			// bottom, plus 10dp, so they sit inside the visible map.
			frLp.bottomMargin = WUtils.getViewBottomSpace(mActivity.getMapView(),
					mActivity.findViewById(android.R.id.content)) 
					+ WUtils.dipToPixel(10);
			frLp.rightMargin = WUtils.dipToPixel(10);
			mActivity.addContentView(mWrapView, frLp);
		}else{
			mViewParentProvider.onAddView(mWrapView);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the two buttons use this listener, so any click that is not the zoom-in button
		// zooms out.
		if(magnify == v){
			mActivity.getMap().animateCamera(XCameraUpdateFactory.zoomIn());
		}else{
			mActivity.getMap().animateCamera(XCameraUpdateFactory.zoomOut());
		}
	}

	/**
	 * Hides the two buttons themselves; the wrapper layout stays attached.
	 */
	private void setVisble(int visble){
		magnify.setVisibility(visble);
		shrink.setVisibility(visble);
	}
	
	@Override
	public void onMapVisibleChange(boolean visble) {
		setVisble(visble ? View.VISIBLE : View.GONE);
	}

}
