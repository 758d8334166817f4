/*
 * Shows one location on a map, using the serializable "data" extra, and attaches a popup card with
 * a Go button that requests route planning from the user's location. onMapLoaded adds a text-label
 * marker, centres the camera at zoom 9 and shows the popup once the marker projects onto the
 * screen. onCameraChange moves the popup along with the marker, and clicking any marker that
 * carries a LocationShowProtocol object shows it again. The popup view is inflated once and
 * reused; its tag holds the current item for the Go click.
 */
package com.garbenor.waiqing.activity.fun;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.XApplication;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;

public class SimpleFunLocationActivity extends XMapActivity{
	
	/**
	 * Chained value holder: every setter returns this, and it is serializable through
	 * LocationShowProtocol, so it can travel as an intent extra.
	 */
	public static class SimpleLocationShow implements LocationShowProtocol{
		private static final long serialVersionUID = 1L;
		
		private String mTitleName;
		private String mPopupName;
		private String mMarkerName;
		private double mLat;
		private double mLng;
		private String mLocation;
		
		public SimpleLocationShow setTitleName(String titleName){
			mTitleName = titleName;
			return this;
		}
		
		public SimpleLocationShow setPopupName(String popupName){
			mPopupName = popupName;
			return this;
		}
		
		public SimpleLocationShow setMarkerName(String markerName){
			mMarkerName = markerName;
			return this;
		}

		public SimpleLocationShow setLat(double lat) {
			mLat = lat;
			return this;
		}

		public SimpleLocationShow setLng(double lng) {
			mLng = lng;
			return this;
		}

		public SimpleLocationShow setLocation(String location) {
			mLocation = location;
			return this;
		}
		
		@Override
		public String getTitleName() {
			return mTitleName;
		}
		
		@Override
		public String getPopupName() {
			return mPopupName;
		}

		@Override
		public String getMarkerName() {
			return mMarkerName;
		}
		
		@Override
		public double getLat() {
			return mLat;
		}

		@Override
		public double getLng() {
			return mLng;
		}

		@Override
		public String getLocation() {
			return mLocation;
		}
	}
	
	/**
	 * Serializable, so an item can be passed as an Intent extra and attached to a marker as its
	 * object.
	 */
	public interface LocationShowProtocol extends Serializable{
		public String getTitleName();
		public String getPopupName();
		public String getMarkerName();
		public double getLat();
		public double getLng();
		public String getLocation();
	}
	
	/**
	 * Marker the popup follows; set by show and read again on every camera change.
	 */
	private XMarker mCurrentMarker;
	/**
	 * Popup card, inflated by the first show call and only made visible again afterwards.
	 */
	private View mCurrentSelectView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag is already in place during the base class's own
		// onCreate.
		setIsLocate(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onMarkerClick(XMarker marker) {
		Object obj = marker.getObject();
		// Markers without a LocationShowProtocol object skip the popup and go straight to the base
		// handling.
		if(obj != null && obj instanceof LocationShowProtocol){
			show((LocationShowProtocol)obj, marker);
		}
		return super.onMarkerClick(marker);
	}
	
	@Override
	public void onMapLoaded() {
		super.onMapLoaded(); 
		
		// The "data" extra must be present, because item is dereferenced on the next line.
		final LocationShowProtocol item = (LocationShowProtocol)getIntent().getSerializableExtra("data");
		mTextViewTitle.setText(item.getTitleName());
		
		// Marker label: white 15sp text on a blue background, with 13dp bottom padding against 4dp
		// elsewhere, turned into the marker icon through fromView.
		TextView tv = new TextView(this);
		SystemUtils.setTextColorResId(tv, R.color.white);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setBackgroundResource(R.drawable.track_map_blue);
		tv.setPadding(WUtils.dipToPixel(4), WUtils.dipToPixel(4), 
				WUtils.dipToPixel(4), WUtils.dipToPixel(13));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(item.getMarkerName());
		final XMarker m = getMap().addMarker(new XMarkerOptions().position(
				new XLatLng(item.getLat(), item.getLng()))
				.icon(XBitmapDescriptorFactory.fromView(tv)));
		m.setObject(item);
		// Registers the point with the base class; onMoveCameraToMyLocation below only delegates
		// when such positions are present.
		addMoveCameraToMyLocationContain(new XLatLng(item.getLat(), item.getLng()));
		getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(
				new XLatLng(item.getLat(), item.getLng()), getDefaultZoom()));
		final Point point = getMap().getProjection().toScreenLocation(m.getPosition());
		// Screen bounds from (0,0) to the screen size; for example, on a 1080x1920 screen the
		// projected point (540,960) is inside, so the popup shows at once.
		final Rect r = new Rect(0, 0,
				XApplication.getScreenWidth(),
				XApplication.getScreenHeight());
		if(r.contains(point.x, point.y)){
			show(item, m);
		}else{
			// wait until the marker is projected inside the screen before showing the popup
			getMapView().post(new Runnable() {

				@Override
				public void run() {
					Point point = getMap().getProjection().toScreenLocation(m.getPosition());
					if(r.contains(point.x, point.y)){
						show(item, m);
					}else{
						// The runnable reposts itself until the marker projects on screen, and
						// stops once the activity is finishing, so it does not loop after close.
						if(!isFinishing()){
							getMapView().post(this);
						}
					}
				}
			});
		}
	}
	
	/**
	 * When the layout has no viewContent, a FrameLayout is added over the window with margins that
	 * match the map's visible area. For example, map top 200 and content top 50 give topMargin
	 * 150. The popup is first measured unconstrained and, if wider than the screen, measured again
	 * at exactly the screen width.
	 */
	public View show(LocationShowProtocol item,XMarker marker){
		if(mCurrentSelectView == null){
			mCurrentSelectView = SystemUtils.inflate(this, R.layout.map_simple_popup);
			mCurrentSelectView.findViewById(R.id.tvGo).setOnClickListener(this);
			ViewGroup ffc = (ViewGroup)findViewById(R.id.viewContent);
			if(ffc == null){
				Rect rectMap = new Rect();
				getMapView().getGlobalVisibleRect(rectMap);
				Rect rectActivity = new Rect();
				getWindow().findViewById(android.R.id.content).getGlobalVisibleRect(rectActivity);
				
				ffc = new FrameLayout(this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.topMargin = rectMap.top - rectActivity.top;
				lp.bottomMargin = rectActivity.bottom - rectMap.bottom;
				addContentView(ffc,lp);
			}
			ffc.addView(mCurrentSelectView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			mCurrentSelectView.setVisibility(View.VISIBLE);
		}
		TextView tvName = (TextView)mCurrentSelectView.findViewById(R.id.tvName);
		TextView tvLocation = (TextView)mCurrentSelectView.findViewById(R.id.tvLocation);
		tvName.setText(item.getPopupName());
		tvLocation.setText(item.getLocation());
		mCurrentSelectView.setTag(item);
		mCurrentSelectView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		if(mCurrentSelectView.getMeasuredWidth() > WQApplication.getScreenWidth()){
			mCurrentSelectView.measure(View.MeasureSpec.makeMeasureSpec(WQApplication.getScreenWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		mCurrentMarker = marker;
		updateCurrentSelectViewPos(mCurrentMarker);
		return mCurrentSelectView;
	}
	
	
	/**
	 * The popup is centred horizontally on the marker and its bottom sits one icon height above
	 * it, or 37dp when the marker has no icon. For example, a marker at (500,800) with a 300x120
	 * popup and a 60px icon gives translation (350, 620). Nothing moves while the popup is hidden
	 * or no marker is set.
	 */
	public void updateCurrentSelectViewPos(XMarker marker){
		if(marker != null && mCurrentSelectView != null && mCurrentSelectView.getVisibility() == View.VISIBLE){
			XBitmapDescriptor xb = WUtils.getFirstItem(marker.getIcons());
			Point pPoint = getMap().getProjection().toScreenLocation(marker.getPosition());
			if(pPoint != null){
				ViewHelper.setTranslationX(mCurrentSelectView, pPoint.x - mCurrentSelectView.getMeasuredWidth()/2);
				ViewHelper.setTranslationY(mCurrentSelectView, 
						pPoint.y - (xb == null?SystemUtils.dipToPixel(this, 37):xb.getHeight()) - mCurrentSelectView.getMeasuredHeight()
						);
			}
		}
	}

	@Override
	public void onCameraChange(XCameraPosition position) {
		super.onCameraChange(position);
		updateCurrentSelectViewPos(mCurrentMarker);
	}
	
	@Override
	protected void onMoveCameraToMyLocation(XLatLng locationLatLng) {
		if(hasMoveCameraToMyLocationContainPositions()){
			super.onMoveCameraToMyLocation(locationLatLng);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag was set by show, so Go plans a route to the item that the popup currently shows.
		super.onClick(v);
		if(v.getId() == R.id.tvGo){
			if(mCurrentSelectView != null){
				LocationShowProtocol lsp = (LocationShowProtocol)mCurrentSelectView.getTag();
				if(lsp != null){
					WUtils.requestRoutePlanning(SimpleFunLocationActivity.this, 
							getMyLocation(), 
							new XLatLng(lsp.getLat(), lsp.getLng()), 
							lsp.getLocation());
				}
			}
		}
	}


	@Override
	public float getDefaultZoom() {
		// Zoom used for the initial camera move in onMapLoaded.
		return 9;
	}

	@Override
	public boolean isAddMyLocationMarker() {
		return true;
	}


}
