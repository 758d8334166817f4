/*
 * Shows a detail popup above a tapped map marker, with an arrow pointing at it, on a cover view
 * that starts hidden. Subclasses make it visible and call setPosition. That call clamps the popup
 * near the screen edges, places the arrow, pans the map if the marker is off-screen or too close
 * to the top, and records offsets. onMapCameraChange and translationPosition use those offsets to
 * keep the popup attached to the marker as the camera moves. A zoom change, a map click, the close
 * icon or the start of loading hides it.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.CancelableCallback;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XProjection;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.GlobalSetting;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.map.XMapActivity.OnMapCameraChangePlugin;
import com.garbenor.waiqing.map.XMapActivity.OnMapClickPlugin;
import com.garbenor.waiqing.map.XMapActivity.OnMarkerClickPlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateViewAnimateListener;
import com.garbenor.waiqing_core.R;

import java.util.Collection;

public abstract class MapViewMarkerDetailPlugin extends ActivityPlugin<XMapActivity> implements 
	    LookSubordinateViewAnimateListener,
	    OnMarkerClickPlugin,OnClickListener,
	    OnMapClickPlugin, OnMapCameraChangePlugin{
	
	protected View markerDetailView;
	
	protected FrameLayout bg;
	
	protected TextView title;
	
	/**
	 * Last zoom seen by onMapCameraChange, used to detect a zoom change.
	 */
	protected float oldzoom;
	
	ImageView ivArrow;
	
	public interface MapViewMarkerDetailViewMarginTopCalculate{
		int calculateMargintop();
	}
	
	private MapViewMarkerDetailViewMarginTopCalculate topMarginCaculate;
	
	public MapViewMarkerDetailPlugin(){
		super();
	}
	
	private int backgroundid = R.drawable.track_map_tips_green;
	private int markerViewDetailLayoutID = R.layout.locus_realtimeview_inworkmarkerdetail;
	private int markerViewDetailLayoutMarginEdgeDp = 37;
	
	public MapViewMarkerDetailPlugin setMarkerViewDetailLayoutID(
			int markerViewDetailLayoutID) {
		this.markerViewDetailLayoutID = markerViewDetailLayoutID;
		return this;
	}

	public MapViewMarkerDetailPlugin setMarkerViewDetailLayoutMarginEdgeDp(
			int markerViewDetailLayoutMarginEdgeDp) {
		this.markerViewDetailLayoutMarginEdgeDp = markerViewDetailLayoutMarginEdgeDp;
		return this;
	}
	
	@Override
    protected void onAttachActivity(XMapActivity paramT) {
    	super.onAttachActivity(paramT);
		// Inflated without a parent; the layout must contain contentll, ivDetailClose, title and
		// ivArrow, or the lookups below fail.
		markerDetailView = LayoutInflater.from(paramT).inflate(markerViewDetailLayoutID, null);
		// Subclass hook, called before the view is added to the cover view; the default only
		// applies the background.
		onAddSubViewInLinearLayout((LinearLayout)markerDetailView.findViewById(R.id.contentll));
		
		bg = paramT.addCoverView();
		bg.addView(markerDetailView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		markerDetailView.findViewById(R.id.ivDetailClose).setOnClickListener(this);
		title = (TextView) markerDetailView.findViewById(R.id.title);
		ivArrow = (ImageView)markerDetailView.findViewById(R.id.ivArrow);

		// Popup width is screen width minus the margin on both sides. With the default 37dp, the
		// popup is 74dp narrower than the screen and maxedgpadding is 33dp.
		detailViewwidth = WQApplication.getScreenWidth() - SystemUtils.dipToPixel(mActivity, markerViewDetailLayoutMarginEdgeDp*2);
		maxedgpadding = SystemUtils.dipToPixel(mActivity, markerViewDetailLayoutMarginEdgeDp-4);
		
		// Nothing in this class makes the cover visible; it stays hidden until a subclass shows
		// it.
		bg.setVisibility(View.GONE);
	}
	
	public void setMarginTopCalculate(MapViewMarkerDetailViewMarginTopCalculate mapViewMarginTopCalculate){
		topMarginCaculate = mapViewMarginTopCalculate;
	}
	
	@Override 
	public void onMapClick(XLatLng paramLatLng) {
		hideMarkerDetailPlugin();
	}
	
	private XLatLng markerorignal;
	private int XOffset;
	private int YOffset;
	
	@Override
	public void onMapCameraChange(XCameraPosition cameraPosition) {
		if(bg.getVisibility() == View.VISIBLE){
			// Skipped while moveMapEnd is false, so the popup is not re-anchored during a pan that
			// this class started. It stays at the marker's screen point minus the offsets recorded
			// by setPosition.
			if(markerorignal != null && moveMapEnd){
				//表示镜头移动了
				Point point = mActivity.getMap().getProjection().toScreenLocation(markerorignal);
				ViewHelper.setTranslationX(markerDetailView,point.x - XOffset);
				ViewHelper.setTranslationY(markerDetailView,point.y - YOffset);
			}
			// Any zoom change while the popup is shown hides it. oldzoom is updated even while
			// hidden, so the next comparison starts from the current zoom.
			if(oldzoom != cameraPosition.getZoom()){
				hideMarkerDetailPlugin();
			}
		}
		oldzoom = cameraPosition.getZoom();
	}
	
	/**
	 * Re-anchors a visible popup to a new position and does nothing when it is hidden.
	 */
	public void translationPosition(XLatLng xlatlng){
		if(bg != null && bg.getVisibility() == View.VISIBLE){
			markerorignal = xlatlng;
			Point point = mActivity.getMap().getProjection().toScreenLocation(markerorignal);
			ViewHelper.setTranslationX(markerDetailView,point.x - XOffset);
			ViewHelper.setTranslationY(markerDetailView,point.y - YOffset);
		}
	}
	
	public MapViewMarkerDetailPlugin setBackground(int res){
		backgroundid = res;
		return this;
	}
	
	protected int getBackground(){
		return backgroundid;
	}
	
	protected void onAddSubViewInLinearLayout(LinearLayout linearlayout){
		// A background id of 0 keeps the layout's own background.
		if(backgroundid != 0){
			linearlayout.setBackgroundResource(backgroundid);
		}
	}
	
	protected void setPosition(XLatLng xlatlng,Point point){
		Point markerPoint = getProjection().toScreenLocation(xlatlng);
		// Order matters: the two offset calculations set mLocusDetailXOffset and
		// mLocusDetailYOffset, which setArrow and the setX and setY calls then read.
		int xOffset = calculateLocusDetailOffset(markerPoint,point);
		int yOffset = calculateLocusDetailOffsetY(markerPoint,point);
		int centerX = setArrow(markerPoint);
		ViewHelper.setX(markerDetailView, mLocusDetailXOffset);
		ViewHelper.setY(markerDetailView, mLocusDetailYOffset);
		markerorignal = xlatlng;
		// After moveMap pans by (xOffset, yOffset), the marker lands at markerPoint plus those
		// offsets. Subtracting these stored values then gives back exactly mLocusDetailXOffset and
		// mLocusDetailYOffset on every later camera change.
		XOffset = markerPoint.x - mLocusDetailXOffset + xOffset;
		YOffset = markerPoint.y - mLocusDetailYOffset + yOffset;
		if(xOffset != 0 || yOffset != 0){
			moveMap(xOffset, yOffset);
		}
		
		// The pivot sits under the arrow, 5dp above the popup's bottom, so the 300 ms scale-in
		// grows out of the arrow tip.
		ViewHelper.setPivotX(markerDetailView, centerX + SystemUtils.dipToPixel(mActivity,markerViewDetailLayoutMarginEdgeDp));
		ViewHelper.setPivotY(markerDetailView, markerDetailView.getHeight() - SystemUtils.dipToPixel(mActivity, 5));
        
        ObjectAnimator.ofFloat(markerDetailView, "scaleX", 0.0f, 1.0f).setDuration(300).start();
        ObjectAnimator.ofFloat(markerDetailView, "scaleY", 0.0f, 1.0f).setDuration(300).start();
	}

	
	int maxedgpadding;				//当mLocusDetailXOffset 超过多少时，右移Offset变小
	final int minedgpadding = SystemUtils.dipToPixel(mActivity, 3);		//Offset能移动的最小值
	final int arrowpadding = SystemUtils.dipToPixel(mActivity, 7);		//箭头移动时离边界的距离
	final int arrowwidth = SystemUtils.dipToPixel(mActivity, 5);
	private int detailViewwidth;
	private int mLocusDetailYOffset;
	private int mLocusDetailXOffset;
	
	/**
	 * If the marker is inside [maxedgpadding, width - maxedgpadding], the popup is not shifted.
	 * Otherwise the popup shifts toward the edge by the overshoot, clamped to ±(maxedgpadding -
	 * minedgpadding). A map pan is returned only when the marker is off-screen, moving it 15px
	 * inside. Example: width 1080, maxedgpadding 99, minedgpadding 9. Marker x 1050 gives a shift
	 * of 69 and no pan. Marker x 1100 gives a shift clamped to 90 and a pan of -35.
	 */
	protected int calculateLocusDetailOffset(Point markerPoint, Point point) {
		int xOffset = 0;
		if(markerPoint.x >= maxedgpadding && markerPoint.x <= WQApplication.getScreenWidth() - maxedgpadding){
			mLocusDetailXOffset = 0;
		}else {
			if(markerPoint.x > WQApplication.getScreenWidth() - maxedgpadding){
				mLocusDetailXOffset = markerPoint.x - WQApplication.getScreenWidth() + maxedgpadding;
			}else{
				mLocusDetailXOffset = markerPoint.x - maxedgpadding;
			}
			if(mLocusDetailXOffset > 0 && mLocusDetailXOffset > maxedgpadding - minedgpadding){
				mLocusDetailXOffset = maxedgpadding - minedgpadding;
			}else if(mLocusDetailXOffset < 0 && mLocusDetailXOffset < minedgpadding - maxedgpadding){
				mLocusDetailXOffset = minedgpadding - maxedgpadding;
			}
			if(markerPoint.x > WQApplication.getScreenWidth()){
				xOffset = -markerPoint.x + WQApplication.getScreenWidth() - 15;
			}else if(markerPoint.x < 0){
				xOffset = -markerPoint.x + 15;
			}
		}
		return xOffset;
	}
	
	/**
	 * The popup top is the marker y minus the popup height, point.y and the fix offset. If that is
	 * above minedgpadding plus the top margin, the top is pinned 5px below that limit and the map
	 * pans down by the difference. Example: limit 9, height 300, marker y 200, point.y 0 gives top
	 * -100, a pan of 114 and a top of 14.
	 */
	protected int calculateLocusDetailOffsetY(Point markerPoint, Point point) {
		int yOffset = 0;
		int detailheight = markerDetailView.getHeight();
		mLocusDetailYOffset = markerPoint.y - detailheight - point.y + getFixOffsetY();
		if(mLocusDetailYOffset < minedgpadding + getParentActivitySearchTipHight()){
			yOffset = minedgpadding + getParentActivitySearchTipHight() - mLocusDetailYOffset + 5;
			mLocusDetailYOffset = minedgpadding + getParentActivitySearchTipHight() + 5;
		}
		return yOffset;
	}
	
	protected int getFixOffsetY(){
		return 0;
	}
	
	protected int getParentActivitySearchTipHight(){
		if(topMarginCaculate != null){
			return topMarginCaculate.calculateMargintop();
		}
		return 0;
	}
	
	/**
	 * An unshifted popup puts the arrow's left padding at the marker x minus maxedgpadding and
	 * arrowwidth, clamped to [arrowpadding, detailViewwidth - arrowwidth - arrowpadding]. A
	 * shifted popup pins the arrow to the matching end. The padding is returned for the scale
	 * pivot.
	 */
	protected int setArrow(Point markerPoint) {
		//设置箭头的位置
		int ivArrowWidth ;
		if(mLocusDetailXOffset == 0){
			ivArrowWidth = markerPoint.x -  maxedgpadding - arrowwidth;
			if(ivArrowWidth > detailViewwidth - arrowwidth - arrowpadding){
				ivArrowWidth = detailViewwidth - arrowwidth - arrowpadding;
			}else if(ivArrowWidth < arrowpadding){
				ivArrowWidth = arrowpadding;
			}
		}else{
			if(mLocusDetailXOffset > 0){
				ivArrowWidth = detailViewwidth - arrowwidth - arrowpadding;
			}else{
				ivArrowWidth = arrowpadding;
			}
		}
		ivArrow.setPadding(ivArrowWidth, 0, 0, 0);
		return ivArrowWidth;
	}
	
	private boolean moveMapEnd = true;
	
	/**
	 * Moves the camera target's screen point by the negated offsets and animates to it over 120
	 * ms. moveMapEnd stays false until the animation finishes or is cancelled. A null target does
	 * nothing.
	 */
	protected void moveMap(int xOffset,int yOffset){
		//移动当前屏幕到合适的位置
		XLatLng latlng  = mActivity.getMap().getCameraPosition().getTarget();
		if(latlng != null){
			Point center = getProjection().toScreenLocation(latlng);
			center.offset(-xOffset, -yOffset);
			moveMapEnd = false;
			mActivity.getMap().animateCamera(XCameraUpdateFactory.changeLatLng(getProjection().fromScreenLocation(center)),120,new CancelableCallback() {
				@Override
				public void onFinish() {
					moveMapEnd = true;
				}
				@Override
				public void onCancel() {
					moveMapEnd = true;
				}
			});
			
		}
	}
	
	protected XProjection getProjection() {
		return mActivity.getMap().getProjection();
	}
	
	public void hideMarkerDetailPlugin(){
		if(bg.getVisibility() == View.VISIBLE){
			// Clearing the anchor stops translationPosition and camera changes from moving the
			// hidden view.
			markerorignal = null;
			bg.setVisibility(View.GONE);
			// Fence popups from MapViewWithMarkerFencePlugin are hidden with this one only when
			// GlobalSetting.UnifedFence is false.
			if(!GlobalSetting.UnifedFence){
				Collection<MapViewWithMarkerFencePlugin> plugins = mActivity.getPlugins(MapViewWithMarkerFencePlugin.class);
				for(MapViewWithMarkerFencePlugin plugin : plugins){
					plugin.hideMarkerFencePlugin();
				}
			}
		}
	}
	
	public boolean MarkerDetailVisible(){
		return bg.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void startLoadingProgressAnimate() {
		hideMarkerDetailPlugin();
	}

	/**
	 * Nothing to restore here; the popup stays hidden until a subclass shows it again.
	 */
	@Override
	public void stopLoadingProgressAnimate() {
		
	}
	
	@Override
	public void onClick(View v) {
		// Hides on the close icon, or when the clicked view is the cover view itself.
		if(bg == v || v.getId() == R.id.ivDetailClose){
			hideMarkerDetailPlugin();
		}
	}
}
