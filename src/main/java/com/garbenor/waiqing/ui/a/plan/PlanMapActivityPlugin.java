/*
 * Shows the plan's clients as markers on an XMapActivity, with an info panel and two buttons for
 * the selected client. Client data reaches buildMarkers in one of two ways: refresh pushes the
 * plan list event and onActivityEventEnd handles its result, or, when input data was flagged,
 * onMapLoaded reads PlanClientProtocolDataStore. Selection state is held in mCurrentClient and
 * mLastSelectMarker. Marker clicks go through setSelectClient, map clicks clear the selection, and
 * both redraw icons through createClientMarkerView. The setters must run before the plugin is
 * attached, because onAttachActivity reads mHasInputData and may call refresh.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XLocation;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PlanMapActivityPlugin extends ActivityPlugin<XMapActivity> implements View.OnClickListener,
		XMapActivity.OnMapLoadedPlugin,BaseActivity.OnActivityEventEndPlugin,XMapActivity.OnMarkerClickPlugin,
		XMapActivity.OnMapClickPlugin,XMapActivity.OnCheckMoveCameraToMyLocationPlugin{
	
	/**
	 * Event code that refresh pushes and onActivityEventEnd matches; when empty, refresh does
	 * nothing.
	 */
	private String mPlanListEventCode;
	/**
	 * When true, markers come from the data store once the map loads, and no event is pushed on
	 * attach.
	 */
	private boolean mHasInputData;
	/**
	 * Groups from the last successful list event; showCurrenClientInfo passes them to the sort
	 * check.
	 */
	private List<PlanClientGroupProtocol<PlanClientProtocol>> mGroups;
	/**
	 * Copied from the statistic's in_turn_patrol; when true, the mark button is shown only if
	 * PlanUtils.isSortRight accepts the current client.
	 */
	private boolean mPlanSort;
	
	/**
	 * Marker now drawn with the selected icon, or null when nothing is selected.
	 */
	private XMarker mLastSelectMarker;
	
	/**
	 * Lets setSelectClient find a client's marker by client id; buildMarkers and setSelectClient
	 * overwrite the entry for the same id.
	 */
	private HashMap<String, XMarker> mMapIdToMarker = new HashMap<String, XMarker>();
	
	@ViewInject(idString = "tv_client_name")
	TextView mTextClientName;
	@ViewInject(idString = "tv_client_status")
	TextView mTextClientStatus;
	@ViewInject(idString = "tv_client_loc")
	TextView mTextClientLoc;
	@ViewInject(idString = "btn_goto")
	TextView mTextGoto;
	@ViewInject(idString = "btn_mark")
	TextView mTextMark;
	@ViewInject(idString = "layout_client")
	View mViewClientInfo;

	private OnMarkBtnClickListener mListener;
	
	/**
	 * Selected client; createClientMarkerView compares ids against it to pick the highlighted
	 * icon.
	 */
	private PlanClientProtocol mCurrentClient;
	
	public PlanMapActivityPlugin setPlanListEventCode(String code){
		mPlanListEventCode = code;
		return this;
	}
	
	public PlanMapActivityPlugin setOnMarkBtnClickListener(OnMarkBtnClickListener l){
		mListener = l;
		return this;
	}
	
	public PlanMapActivityPlugin setHasInputData(boolean hasInputData){
		mHasInputData = hasInputData;
		return this;
	}
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		
		activity.setIsLocate(true);
		activity.addMyLocationMarker();
		
		// Binds the @ViewInject fields by id string from the activity's decor view; every line
		// below that touches those fields depends on this.
		FinalActivity.initInjectedView(this, activity.getWindow().getDecorView());
		
		activity.setLocateMyViewId(R.id.btnLocate);
		
		mViewClientInfo.setVisibility(View.GONE);
		
		mTextGoto.setOnClickListener(this);
		mTextMark.setOnClickListener(this);
		
		if(!mHasInputData){
			refresh();
		}
	}
	
	/**
	 * Refreshes every PlanMapActivityPlugin attached to the activity.
	 */
	public static void refresh(BaseActivity activity){
		for(PlanMapActivityPlugin plugin:activity.getPlugins(PlanMapActivityPlugin.class)){
			plugin.refresh();
		}
	}
	
	/**
	 * Returns the current client of the first attached plugin, or null if none is attached.
	 */
	public static PlanClientProtocol getCurrentPlanClient(BaseActivity activity){
		for(PlanMapActivityPlugin plugin:activity.getPlugins(PlanMapActivityPlugin.class)){
			return plugin.getCurrentPlanClient();
		}
		return null;
	}
	
	public PlanClientProtocol getCurrentPlanClient(){
		return mCurrentClient;
	}
	
	/**
	 * The list result comes back asynchronously in onActivityEventEnd; the panel is hidden
	 * meanwhile because the old selection may no longer be valid.
	 */
	public void refresh(){
		if(!TextUtils.isEmpty(mPlanListEventCode)){
	        mActivity.pushEvent(mPlanListEventCode,WUtils.buildHttpValuesByPlugin(mActivity));
	        mViewClientInfo.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons act on the client stored on the selected marker and do nothing without one;
		// Goto routes from the device location to the client's coordinates.
		if(v == mTextGoto){
			if(mLastSelectMarker != null){
				PlanClientProtocol client = (PlanClientProtocol) mLastSelectMarker.getObject();
				if(client != null){
					WUtils.requestRoutePlanning(mActivity, mActivity.getMyLocation(), 
							new XLatLng(client.getLat(), client.getLng()), client.getLocation());
				}
			}
		}else if(v == mTextMark){
			if(mLastSelectMarker != null){
				PlanClientProtocol client = (PlanClientProtocol) mLastSelectMarker.getObject();
				if(client != null && mListener != null){
					mListener.onMarkBtnClicked(client);
				}
			}
		}
	}
	
	@Override
	public void onActivityEventEnd(Event event) {
		 // Only a successful event carrying the plan list code rebuilds the markers.
		 if(event.isSuccess() && event.isEventCode(mPlanListEventCode)){
			 PlanStatistic statistic = event.findReturnParam(PlanStatistic.class);
			 if(statistic != null){
				 mPlanSort = statistic.in_turn_patrol;
			 }
			 
			@SuppressWarnings("unchecked")
			List<PlanClientGroupProtocol<PlanClientProtocol>> groups = 
				(List<PlanClientGroupProtocol<PlanClientProtocol>>) event.findReturnParam(List.class);
			ArrayList<PlanClientProtocol> clients = buildPlanClients(groups);
			mGroups = groups;
			 
			buildMarkers(clients);
		 }
	}
	
	/**
	 * Flattens the items of non-deleted groups in order; for example, groups holding 2, 3
	 * (deleted) and 1 clients give a list of 3.
	 */
	public static ArrayList<PlanClientProtocol> buildPlanClients(List<? extends PlanClientGroupProtocol> groups){
		ArrayList<PlanClientProtocol> clients = new ArrayList<PlanClientProtocol>();
		for(PlanClientGroupProtocol<PlanClientProtocol> group:groups){
			if(!group.isDelete()){
				clients.addAll(group.getDataItems());
			}
		}
		return clients;
	}
	
	/**
	 * Status 2 picks the finished icon, 1 the unfinished icon, and any other value the missed
	 * icon; the "_s" variants are used when the client id matches the current client.
	 */
	protected View createClientMarkerView(PlanClientProtocol client){
		ImageView iv = new ImageView(mActivity);
		int status = client.getStatus();
		if(mCurrentClient != null && client.getClientId().equals(mCurrentClient.getClientId())){
			if(2 == status){
				iv.setImageResource(R.drawable.tour_map_finish_s);
			}else if( 1 == status){
				iv.setImageResource(R.drawable.tour_map_un_s);
			}else{
				iv.setImageResource(R.drawable.tour_map_miss_s);
			}
		}else{
			if(2 == status){
				iv.setImageResource(R.drawable.tour_map_finish);
			}else if( 1 == status){
				iv.setImageResource(R.drawable.tour_map_un);
			}else{
				iv.setImageResource(R.drawable.tour_map_miss);
			}
		}
		return iv;
	}
	
	@Override
	public void onMapLoaded() {
		if(mHasInputData){
			ArrayList<PlanClientProtocol> clients = PlanClientProtocolDataStore.getInstance().getPlanClientProtocols();
			if (clients != null) {
				buildMarkers(clients);
			}
		}
	}
	
	/**
	 * Redraws all markers from scratch and fits the camera around the device location plus every
	 * placed client. With no placed client, it zooms to the device location at the default zoom.
	 * The selection survives only if the current client equals one in the new list.
	 */
	public void buildMarkers(List<PlanClientProtocol> clients){
		mActivity.clear();
		mActivity.locateMy();
		boolean needMoveCamera = false;
		XLatLngBounds.Builder boundBuilder = XLatLngBounds.builder();
		
		XLocation myLoc = mActivity.getMyLocation();
		if(myLoc != null){
			boundBuilder.include(MapUtils.toLatLng(myLoc));
		}
		
		XMap map = mActivity.getMap();
		PlanClientProtocol currentClient = null;
		for(PlanClientProtocol client:clients){
			// Clients without an effective location get no marker and do not widen the bounds.
			if (WUtils.isLocationEffective(client.getLat(), client.getLng())) {
				XMarker marker = map.addMarker(new XMarkerOptions()
						.position(new XLatLng(client.getLat(), client.getLng()))
						.icon(XBitmapDescriptorFactory.fromView(createClientMarkerView(client))));
				marker.setObject(client);
				mMapIdToMarker.put(client.getClientId(), marker);
				// This match uses equals, while the icon choice compares client ids.
				if(client.equals(mCurrentClient)){
					currentClient = client;
					mLastSelectMarker = marker;
				}
				needMoveCamera = true;
				boundBuilder.include(new XLatLng(client.getLat(), client.getLng()));
			}
		}
		if(needMoveCamera){
			map.moveCamera(XCameraUpdateFactory.newLatLngBounds(boundBuilder.build(), WUtils.dipToPixel(50)));
		}else if(myLoc != null){
			map.animateCamera(XCameraUpdateFactory.newLatLngZoom(MapUtils.toLatLng(myLoc),mActivity.getDefaultZoom()));
		}
		
		// Assigned only after the loop, so createClientMarkerView above still sees the previous
		// selection and draws the matching client highlighted; with no match the selection becomes
		// null.
		mCurrentClient = currentClient;
		if(mCurrentClient != null){
			showCurrenClientInfo();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onMarkerClicked(XMarker marker) {
		Object obj = marker.getObject();
		if (obj != null && obj instanceof PlanClientProtocol) {
			setSelectClient((PlanClientProtocol) obj, false);
		}
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onMapClick(XLatLng arg0) {
		mViewClientInfo.setVisibility(View.GONE);
		
		// Cleared before the redraw below, so createClientMarkerView no longer treats the old
		// marker as selected and gives it the normal icon.
		mCurrentClient = null;
		if (mLastSelectMarker != null) {
			PlanClientProtocol client = (PlanClientProtocol) mLastSelectMarker.getObject();
			mLastSelectMarker.setIcon(XBitmapDescriptorFactory.fromView(createClientMarkerView(client)));
			mLastSelectMarker = null;
		}
	}
	
	@Override
	public boolean onCheckMoveCameraToMyLocation(XLatLng latlng) {
		// Moves the camera to the device location only when the activity reports a locate
		// triggered by the button.
		if(mActivity.isLocateByClickBtn()){
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	protected void setSelectClient(PlanClientProtocol client,boolean recreateMarker) {
		mCurrentClient = client;
		if(mLastSelectMarker != null){
			mLastSelectMarker.setIcon(XBitmapDescriptorFactory.fromView(createClientMarkerView((PlanClientProtocol) mLastSelectMarker.getObject())));
		}
		mLastSelectMarker = mMapIdToMarker.get(client.getClientId());
		if(recreateMarker){
			mLastSelectMarker.remove();
			XMarker marker = mActivity.getMap().addMarker(new XMarkerOptions()
						.position(new XLatLng(client.getLat(), client.getLng()))
						.icon(XBitmapDescriptorFactory.fromView(createClientMarkerView(client))));
			marker.setObject(client);
			mMapIdToMarker.put(client.getClientId(), marker);
			mLastSelectMarker = marker;
			
			mActivity.getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(client.getLat(), 
					client.getLng()), mActivity.getMap().getCameraPosition().getZoom()));
		}else{
			mLastSelectMarker.setIcon(XBitmapDescriptorFactory.fromView(createClientMarkerView(client)));
		}
		
		showCurrenClientInfo();
	}
	
	private void showCurrenClientInfo(){
		mViewClientInfo.setVisibility(View.VISIBLE);
		if (mCurrentClient != null) {
			int status = mCurrentClient.getStatus();
			mViewClientInfo.setVisibility(View.VISIBLE);
			mTextClientName.setText(mCurrentClient.getClientName());
			mTextMark.setVisibility(View.VISIBLE);
			// Completed clients show green status text and a detail button. Otherwise the mark
			// button shows the work name only when the plan is the user's own and, under in-turn
			// order, the sort check passes; INVISIBLE keeps its layout space.
			if (status == 2) {
				mTextClientStatus.setText(R.string.completed);
				mTextClientStatus.setTextColor(0xff539f18);
				mTextMark.setText(R.string.look_detail);
			} else {
				mTextClientStatus.setText(R.string.uncomplete);
				SystemUtils.setTextColorResId(mTextClientStatus, R.color.orange);
				if(isSelf()){
					boolean show = true;
					if(mPlanSort){
						if(mGroups != null){
							show = PlanUtils.isSortRight(mCurrentClient, mGroups);
						}
					}
					if(show){
						mTextMark.setText(mCurrentClient.getWorkName());
					}else{
						mTextMark.setVisibility(View.INVISIBLE);
					}
				}else{
					mTextMark.setVisibility(View.INVISIBLE);
				}
			}

			mTextClientLoc.setText(mCurrentClient.getLocation());
		}
	}
	
	/**
	 * True when the intent's "uid" extra names the local IM user.
	 */
	public boolean isSelf(){
		return IMKernel.isLocalUser(mActivity.getIntent().getStringExtra("uid"));
	}
	
	public interface OnMarkBtnClickListener{
		public void onMarkBtnClicked(PlanClientProtocol client);
	}
}
