/*
 * Shows a single floating card above a chosen client's map marker, with the client's company and
 * location and a "go" button that asks for a route from the user's position to the client. The
 * card view is created on the first show and then reused: later calls make it visible again and
 * refill it. The activity reports each camera move to onMapCameraChange, which places the card
 * again over the remembered marker. hide clears that marker, so camera moves stop positioning the
 * card until the next show.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ClientManageMapPopupPlugin extends ActivityPlugin<XMapActivity> 
					implements XMapActivity.OnMapCameraChangePlugin, View.OnClickListener{

	private View mCurrentSelectView;
	private XMarker mCurrentMarker;
	
	/**
	 * Sends the request to every instance of this plugin registered on the activity; with none
	 * registered, nothing happens.
	 */
	public static void show(BaseActivity a,ClientManage client,XMarker marker){
		for(ClientManageMapPopupPlugin plugin : a.getPlugins(ClientManageMapPopupPlugin.class)){
			plugin.show(client, marker);
		}
	}
	
	public View show(ClientManage client,XMarker marker){
		
		if(mCurrentSelectView == null){
			mCurrentSelectView = SystemUtils.inflate(mActivity, R.layout.map_simple_popup);
			mCurrentSelectView.findViewById(R.id.tvGo).setOnClickListener(this);

			// The card is added to the layout's viewContent container when one exists; otherwise a
			// full-size FrameLayout overlay is built for it.
			ViewGroup parent = (ViewGroup) mActivity.findViewById(R.id.viewContent);

			if(parent == null){
				Rect mapRect = new Rect();
				mActivity.getMapView().getGlobalVisibleRect(mapRect);
				Rect contentRect = new Rect();
				mActivity.getWindow().findViewById(android.R.id.content).getGlobalVisibleRect(contentRect);
				parent = new FrameLayout(mActivity);
				FrameLayout.LayoutParams parentParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// The overlay's margins trim it to the map's vertical extent; for example, a
				// content area at top 50 and a map at top 200 give a top margin of 150.
				parentParam.topMargin = mapRect.top - contentRect.top;
				parentParam.bottomMargin = contentRect.bottom - mapRect.bottom;
				mActivity.addContentView(parent,parentParam);
			
			}
			
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			parent.addView(mCurrentSelectView,param);
		}else{
			mCurrentSelectView.setVisibility(View.VISIBLE);
		}
		
		TextView tvName = (TextView) mCurrentSelectView.findViewById(R.id.tvName);
		TextView tvLocation = (TextView) mCurrentSelectView.findViewById(R.id.tvLocation);
		tvName.setText(client.company);
		tvLocation.setText(client.location);
		
		// The client is stored as the view tag so the "go" click can read the coordinates without
		// a separate field.
		mCurrentSelectView.setTag(client);
		
		// The card is measured without limits first and then again at exactly the screen width if
		// it turned out wider; for example, a 1300px card on a 1080px screen is squeezed to 1080.
		mCurrentSelectView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		if(mCurrentSelectView.getMeasuredWidth() > WQApplication.getScreenWidth()){
			mCurrentSelectView.measure(View.MeasureSpec.makeMeasureSpec(WQApplication.getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		
		mCurrentMarker = marker;
		updateCurrentSelectViewPos(marker);
		return mCurrentSelectView;
	}
	
	public void hide(){
		mCurrentMarker = null;
		if(mCurrentSelectView != null){
			mCurrentSelectView.setVisibility(View.GONE);
		}
	}
	
	public void updateCurrentSelectViewPos(XMarker marker){
		// The method returns without action when there is no marker, no card yet, or the card is
		// hidden, so camera events after hide do nothing.
		if(marker == null || mCurrentSelectView == null || mCurrentSelectView.getVisibility() != View.VISIBLE){
			return;
		}
		
		XBitmapDescriptor bd = WUtils.getFirstItem(marker.getIcons());
		Point point = mActivity.getMap().getProjection().toScreenLocation(marker.getPosition());
		if(point != null){
			// This centres the card over the marker and lifts it by the icon height plus its own
			// height; for example, a point at (500, 800), a 400×120 card and a 60px icon give a
			// translation of (300, 620).
			ViewHelper.setTranslationX(mCurrentSelectView, point.x - mCurrentSelectView.getMeasuredWidth() / 2);
			// When the marker has no icon, a height of 37dp is assumed instead.
			int height = bd == null ? SystemUtils.dipToPixel(mActivity, 37) : bd.getHeight();
			ViewHelper.setTranslationY(mCurrentSelectView, point.y - height - mCurrentSelectView.getMeasuredHeight());
		}
	}
	
	@Override
	public void onMapCameraChange(XCameraPosition cameraPosition) {
		updateCurrentSelectViewPos(mCurrentMarker);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvGo){
			if(mCurrentSelectView != null){
				ClientManage client = (ClientManage) mCurrentSelectView.getTag();
				if(client != null){
					WUtils.requestRoutePlanning(mActivity, mActivity.getMyLocation(), new XLatLng(client.lat,client.lng), client.location);
				}
			}
		}
	}

}
