/*
 * Keeps one floating detail popup over the map, pinned to a map position, plus an optional
 * highlight circle, and holds the popup to that position as the camera moves. setDetailView first
 * clears selections in the other MapUIActivityPlugin instances and the previous popup. It then
 * lays the popup out at once when the anchor is on screen, or otherwise leaves the layout for the
 * next camera change. Layout stores the popup's pixel offsets from the projected anchor, and
 * onMapCameraChange reapplies them to the newly projected anchor on each camera move. The popup is
 * added to the supplied FrameLayout and positioned by translation.
 */
package com.garbenor.waiqing.ui.locus;

import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XCircle;
import com.garbenor.map.XCircleOptions;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;

public class LocusUIActivityPlugin extends ActivityPlugin<XMapActivity> implements XMapActivity.OnMapCameraChangePlugin{
	
	/**
	 * Returns the first LocusUIActivityPlugin registered on the activity, or null when there is
	 * none.
	 */
	public static LocusUIActivityPlugin get(BaseActivity activity){
		Collection<LocusUIActivityPlugin> collection = activity.getPlugins(LocusUIActivityPlugin.class);
		if(!collection.isEmpty()){
			for(LocusUIActivityPlugin plugin : collection){
				return plugin;
			}
		}
		return null;
	}
	
	/**
	 * Container the popup is added to and removed from; inside it the popup is positioned by
	 * translation.
	 */
	private FrameLayout mViewDetailContent;
	
	private View mLocusDetailView;
	private XLatLng mLocusDetailViewAnchor;
	private XCircle mLocusDetailCircle;
	/**
	 * Offsets from the anchor's screen point to the popup's top-left corner. internalSetDetailView
	 * saves them, and each camera change reuses them.
	 */
	private int mLocusDetailXOffset;
	private int mLocusDetailYOffset;
	/**
	 * Holds the raw dy while layout is deferred; the flag below marks that the next camera change
	 * must do the layout.
	 */
	private int mLocusDetailYOffsetTemp;
	private boolean mLocusDetailVisibleCalculate;
	
	public LocusUIActivityPlugin(FrameLayout viewDetailContent){
		mViewDetailContent = viewDetailContent;
	}
	
	public void clearSelectStatus(){
		clearSelectStatus(null);
	}
	
	/**
	 * Clears the selection in every MapUIActivityPlugin except the excluded one, so a calling
	 * plugin can keep its own selection. It then drops the popup, its anchor and the circle.
	 */
	public void clearSelectStatus(MapUIActivityPlugin excludePlugin){
		Collection<MapUIActivityPlugin> collection = mActivity.getPlugins(MapUIActivityPlugin.class);
		for(MapUIActivityPlugin plugin : collection){
			if(plugin != excludePlugin){
				plugin.clearSelectStatus();
			}
		}
		clearDetailView();
		mLocusDetailViewAnchor = null;
		clearDetailCircle();
	}
	
	public void clearDetailCircle(){
		if(mLocusDetailCircle != null){
			mLocusDetailCircle.remove();
			mLocusDetailCircle = null;
		}
	}
	
	/**
	 * True only when a circle exists and the point's distance from its centre, as computed by
	 * MapUtils, is within its radius; a point on the edge counts as inside.
	 */
	public boolean hitTestCircle(XLatLng latLng){
		return mLocusDetailCircle != null 
				&& MapUtils.calculateLocationDistance(latLng, mLocusDetailCircle.getCenter()) <= mLocusDetailCircle.getRadius();
	}
	
	/**
	 * When no popup is shown, the container is left untouched.
	 */
	public void clearDetailView(){
		if(mLocusDetailView != null){
			mViewDetailContent.removeView(mLocusDetailView);
		}
		mLocusDetailView = null;
	}
	
	public void setDetailView(View view,XMarker marker,int dy){
		setDetailView(view, marker.getPosition(), dy);
	}
	
	public void setDetailView(View view,XLatLng position,int dy){
		setDetailView(view, position, dy, null);
	}
	
	/**
	 * The popup and anchor are stored even on the deferred path, where the view is not yet added;
	 * onMapCameraChange adds it later.
	 */
	public void setDetailView(View view,XLatLng position,int dy,MapUIActivityPlugin excludePlugin){
		clearSelectStatus(excludePlugin);
		mLocusDetailViewAnchor = position;
		mLocusDetailView = view;
		if(mActivity.getMap().getProjection().getVisibleRegion().getBounds().contains(position)){
			mLocusDetailVisibleCalculate = false;
			internalSetDetailView(view, position, dy, true);
		}else{
			// anchor is off screen: lay out once the camera has moved
			mLocusDetailYOffsetTemp = dy;
			mLocusDetailVisibleCalculate = true;
		}
	}
	
	/**
	 * Sizes the popup, shifts it sideways to keep it on screen, points its arrow at the anchor,
	 * and places its bottom dy pixels above the anchor.
	 */
	private void internalSetDetailView(View view,XLatLng position,int dy,boolean autoMoveCamera){
		Point point = mActivity.getMap().getProjection().toScreenLocation(position);
		View viewArrow = view.findViewById(R.id.ivArrow);
		
		// Width is capped at the screen width minus 30dp. The popup is measured unconstrained, and
		// it is measured again at exactly the cap only when it comes out wider.
		int width = XApplication.getScreenWidth() - WUtils.dipToPixel(30);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		width = Math.min(width, view.getMeasuredWidth());
		if(view.getMeasuredWidth() > width){
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		int toLeft = point.x;
		int toRight = XApplication.getScreenWidth() - point.x;
		int least = Math.min(toLeft, toRight);
		int gap = WUtils.dipToPixel(10);
		int arrowPadding = WUtils.dipToPixel(14);
		mLocusDetailXOffset = 0;
		int arrowLeft;
		// When the anchor is closer to an edge than half the popup width, the popup is pushed
		// inward to end gap (10dp) from that edge, and the arrow padding keeps the arrow over the
		// anchor. At density 1, with width 600 and point.x 100 on a 1080 screen, the offset is
		// 300-100+10 = 210 and arrowLeft is 100-14 = 86; after the later subtraction of 300 the
		// left edge sits at 10.
		if(least < width / 2){
			if(toLeft < toRight){
				mLocusDetailXOffset = width / 2 - least + gap;
				point.x += mLocusDetailXOffset;
				arrowLeft = toLeft - arrowPadding;
			}else{
				mLocusDetailXOffset = -(width / 2 - least + gap);
				point.x += mLocusDetailXOffset;
				arrowLeft = width - toRight + arrowPadding;
				arrowLeft -= WUtils.dipToPixel(6);
			}
		}else{
			arrowLeft = width / 2 - WUtils.dipToPixel(4);
		}
		// Clamps the arrow's left padding to between 4dp and width minus 20dp, so the arrow stays
		// on the popup.
		if(arrowLeft < WUtils.dipToPixel(4)){
			arrowLeft = WUtils.dipToPixel(4);
		}else if(arrowLeft >= width - WUtils.dipToPixel(20)){
			arrowLeft = width - WUtils.dipToPixel(20);
		}
		viewArrow.setPadding(arrowLeft, 0, 0, 0);
		// Turns the offsets into top-left corner offsets: minus half the width horizontally, and
		// minus the measured height plus dy vertically, so the popup's bottom sits dy pixels above
		// the anchor.
		mLocusDetailXOffset -= width / 2;
		dy = -(view.getMeasuredHeight() + dy);
		mLocusDetailYOffset = dy;
		point.x -= width / 2;
		point.y += dy;
		// Added at its measured size with left gravity; translation then places it.
		mViewDetailContent.addView(view, new FrameLayout.LayoutParams(view.getMeasuredWidth(), 
				view.getMeasuredHeight(), Gravity.LEFT));
		
		ViewHelper.setTranslationX(view, point.x);
		ViewHelper.setTranslationY(view, point.y);
		mLocusDetailView = view;
		// If the popup's top lands above the container, the camera scrolls by that negative y. The
		// deferred layout runs from a camera change with this off, so that layout starts no
		// further camera move.
		if(autoMoveCamera){
			if(point.y < 0){
				mActivity.getMap().animateCamera(XCameraUpdateFactory.scrollBy(0, point.y));
			}
		}
	}
	
	/**
	 * Replaces any existing circle; a radius of zero or less just removes it.
	 */
	public void setDetailCircle(XLatLng latLng,float r){
		clearDetailCircle();
		if(r > 0){
			XCircleOptions options = new XCircleOptions();
			options.center(latLng)
			.radius(r)
			.fillColor(Color.argb(76, 115, 194 , 255))
			.strokeColor(Color.rgb(32, 138, 220))
			.strokeWidth(2);
			mLocusDetailCircle = mActivity.getMap().addCircle(options);
		}
	}
	
	/**
	 * Grows the popup from zero to full scale on both axes over 200ms, pivoting on its bottom edge
	 * at the given x.
	 */
	public void animateShowDetailView(int pivotX){
		if(mLocusDetailView != null){
			ViewHelper.setPivotX(mLocusDetailView, pivotX);
			ViewHelper.setPivotY(mLocusDetailView, mLocusDetailView.getMeasuredHeight());
			ObjectAnimator.ofFloat(mLocusDetailView, "scaleX", 0,1).setDuration(200).start();
			ObjectAnimator.ofFloat(mLocusDetailView, "scaleY", 0,1).setDuration(200).start();
		}
	}
	
	@Override
	public void onMapCameraChange(XCameraPosition cameraPosition) {
		// The first camera change after a deferred setDetailView clears the flag and does the
		// layout without moving the camera. Later changes reproject the anchor and apply the
		// stored offsets.
		if(mLocusDetailVisibleCalculate){
			mLocusDetailVisibleCalculate = false;
			if(mLocusDetailView != null && mLocusDetailViewAnchor != null){
				internalSetDetailView(mLocusDetailView, mLocusDetailViewAnchor, mLocusDetailYOffsetTemp, false);
			}
		}else{
			if(mLocusDetailView != null && mLocusDetailViewAnchor != null){
				Point point = mActivity.getMap().getProjection().toScreenLocation(mLocusDetailViewAnchor);
				point.x += mLocusDetailXOffset;
				point.y += mLocusDetailYOffset;
				ViewHelper.setTranslationX(mLocusDetailView, point.x);
				ViewHelper.setTranslationY(mLocusDetailView, point.y);
			}
		}
	}
}
