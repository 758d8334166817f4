package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.XVisibleRegion;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.locus.MapUIActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * Shows clients inside the visible map region as markers and in a list docked at the bottom of the
 * map. The list reloads whenever the camera stops moving while the list is visible.
 */
public class NearbyClientActivityPlugin extends ActivityPlugin<XMapActivity> implements BaseActivity.ActivityEventHandler,
		XMapActivity.OnMarkerClickPlugin,XMapActivity.OnMapClickPlugin,RefreshActivityPlugin,
		MapUIActivityPlugin,XMapActivity.MapVisibleChangePlugin,TabButtonClickActivityPlugin,
		XMapActivity.OnMapCameraChangeFinishPlugin,AdapterView.OnItemClickListener{
	
	private String mNearbyCode;
	private String mClientFunId;
	
	private boolean mNeedProgress;
	/**
	 * When false, the next camera-change-finish is skipped once and the flag goes back to true.
	 * This stops a camera move caused by selecting a client from reloading the region.
	 */
	private boolean mNeedRefreshClient = true;
	private ListView mListView;
	private ClientAdapter mClientAdapter;
	
	private XMarker mLastSelectMarker;
	private HashMap<String, XMarker> mMapIdToMarker = new HashMap<String, XMarker>();
	/**
	 * Latest request pushed. Responses for any other event are ignored, so a slow older reply
	 * cannot overwrite newer results.
	 */
	private Event mCurrentEvent;
	
	private ClientManageMapPopupPlugin mPopupPlugin;
	private boolean mUseRefreshActivityPlugin;
	private boolean mAddTabBtn;
	
	public NearbyClientActivityPlugin(String clientFunId) {
		mClientFunId = clientFunId;		
	}
	
	public NearbyClientActivityPlugin setAddTabBtn(boolean add){
		mAddTabBtn = add;
		return this;
	}
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		// If the function is filtered out, no runner or handler is registered and mNearbyCode
		// stays null.
		if(!WQApplication.filterFunction(mClientFunId)){
			mNearbyCode = ClientManageUtils.getUrlProvider(mClientFunId).GetNearbyClient;
			AndroidEventManager.getInstance().registerEventRunner(mNearbyCode, new GetNearbyClientRunner(mNearbyCode));
			activity.registerActivityEventHandler(mNearbyCode, this);
			
			// setAddTabBtn must be called before the plugin is attached, because the flag is read
			// only here.
			if(mAddTabBtn){
				TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
				if(adapter != null){
					adapter.addItem(R.string.clientmanage_nearby_client, R.drawable.tab_btn_map);
				}
			}
		}
	}
	
	public NearbyClientActivityPlugin setUseRefreshActivityPlugin(boolean use){
		mUseRefreshActivityPlugin = use;
		return this;
	}
	
	public NearbyClientActivityPlugin setListView(ListView listView){
		mListView = listView;
		return this;
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info) {
		// The tab id is matched against the localized label string.
		if(info.getId().equals(WUtils.getString(R.string.clientmanage_nearby_client))){
			if(isClientShowing()){
				hideNearbyClient();
				adapter.setTabButtonText(info.getId(), R.string.clientmanage_nearby_client);
			}else{
				// Only the request started from the tab shows a progress indicator.
				// requestGetClient resets the flag, so later reloads run silently.
				mNeedProgress = true;
				showNearbyClient();
				adapter.setTabButtonText(info.getId(), R.string.clientmanage_hide_client);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onMapVisibleChange(boolean visible) {
		TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
		if(adapter != null){
			adapter.showItem(R.string.clientmanage_nearby_client, visible);
		}
	}
	
	public void showNearbyClient(){
		if(mListView == null){
			mListView = new ListView(mActivity);
			WUtils.initListView(mListView);
			mListView.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_color));
			// Starts at height 0. ClientAdapter resizes the list to 55 or 110 dip once data
			// arrives.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM);
			lp.bottomMargin = WUtils.getViewBottomSpace(mActivity.getMapView(), mActivity.findViewById(android.R.id.content));
			mActivity.addContentView(mListView, lp);
		}
		mListView.setVisibility(View.VISIBLE);
		requestGetClient();
	}
	
	public void hideNearbyClient(){
		if(mListView != null){
			mListView.setVisibility(View.GONE);
			
			for(XMarker marker : mMapIdToMarker.values()){
				marker.remove();
			}
			mMapIdToMarker.clear();
			
			mPopupPlugin.hide();
			// Dropping the current event makes onHandleEventEnd ignore any reply still in flight.
			mCurrentEvent = null;
			mLastSelectMarker = null;
			mClientAdapter.clear();
		}
	}
	
	public boolean isClientShowing(){
		if(mListView == null){
			return false;
		}
		// Only VISIBLE counts as showing, so GONE and INVISIBLE both mean hidden.
		return mListView.getVisibility() == View.VISIBLE ? true : false;
	}
	
	@Override
	public void onRefresh() {
		if(mUseRefreshActivityPlugin && mListView != null){
			requestGetClient();		
		}
	}
	
	@Override
	public void onMapCameraChangeFinish(XCameraPosition position) {
		if(mListView != null){
			if(mListView.getVisibility() == View.VISIBLE){
				// A skipped refresh re-arms the flag, so only one camera move is suppressed.
				if(mNeedRefreshClient){
					requestGetClient();
				}else{
					mNeedRefreshClient = true;
				}
			}
		}
	}
	
	public void requestGetClient(){
		// The adapter, item clicks and popup plugin are set up once, on the first request. The
		// adapter constructor also forces the list height to 0.
		if(mListView != null && mClientAdapter == null){
			mListView.setDivider(null);
			mListView.setOnItemClickListener(this);
			mClientAdapter = new ClientAdapter(mActivity, mListView);
			mListView.setAdapter(mClientAdapter);
			
			mActivity.registerPlugin(mPopupPlugin = new ClientManageMapPopupPlugin());
		}
		
		if(mNeedProgress){
			mCurrentEvent = mActivity.pushEvent(mNearbyCode, buildHttpValues());
			mNeedProgress = false;
		}else{
			mCurrentEvent = mActivity.pushEventNoProgress(mNearbyCode, buildHttpValues());
		}
	}

	@Override
	public void clearSelectStatus() {
		if(mPopupPlugin != null){
			mPopupPlugin.hide();
		}
	}
	
	/**
	 * Sends the visible bounds as "lat,lng" pairs plus the zoom truncated to an int. For example,
	 * the southwest corner becomes leftdown and a zoom of 15.7 is sent as "15".
	 */
	private HashMap<String,String> buildHttpValues(){
		XVisibleRegion vb = mActivity.getMap().getProjection().getVisibleRegion();
		HashMap<String,String> values = new HashMap<String,String>();
		values.put("leftdown", vb.getBounds().getSouthwest().latitude + "," + vb.getBounds().getSouthwest().longitude);
		values.put("righttop", vb.getBounds().getNortheast().latitude + "," + vb.getBounds().getNortheast().longitude);
		values.put("zoom", String.valueOf((int)(mActivity.getMap().getCameraPosition().getZoom())));
		WUtils.buildHttpValuesByPlugin(mActivity, values);
		return values;
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isEventCode(mNearbyCode)){
			// The reply is applied only if it belongs to the latest request.
			if(event.isSuccess() && event.equals(mCurrentEvent)){
				List<ClientManage> list = event.findReturnParam(List.class);
				mClientAdapter.replaceAll(list);
				
				// Markers are rebuilt from scratch on every reply. The selection survives only
				// when the selected client (by equals) is still in the returned list.
				for(XMarker marker : mMapIdToMarker.values()){
					marker.remove();
				}
				mMapIdToMarker.clear();
				mLastSelectMarker = null;
				
				XMap map = mActivity.getMap();
				XMarker newMarker;
				for(ClientManage client : list){
					newMarker = map.addMarker(new XMarkerOptions()
					.position(new XLatLng(client.lat,client.lng))
					.icon(XBitmapDescriptorFactory.fromView(createClientMarkerView(client))));
					newMarker.setObject(client);
					
					mMapIdToMarker.put(client.getId(), newMarker);
					
					if(client.equals(mClientAdapter.getSelectItem())){
						mLastSelectMarker = newMarker;
					}
				}
				
				// The popup is reattached to the rebuilt marker, or hidden if the selected client
				// has left the region.
				if(mLastSelectMarker == null){
					mPopupPlugin.hide();
				}else{
					mPopupPlugin.show(mClientAdapter.getSelectItem(), mLastSelectMarker);
				}
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof ClientManage){
			setSelectClient((ClientManage) obj, true);
		}
	}
	
	@Override
	public void onMapClick(XLatLng latLng) {
		clearSelectStatus();
	}

	@Override
	public boolean onMarkerClicked(XMarker marker) {
		Object obj = marker.getObject();
		if(obj != null && obj instanceof ClientManage){
			ClientManage client = (ClientManage) obj;
			// Suppresses the reload for the next camera-change-finish after a marker tap.
			mNeedRefreshClient = false;
			setSelectClient(client, false);
			return true;
		}
		return false;
	}

	/**
	 * The adapter's selection is set first, because createClientMarkerView reads it to choose the
	 * icon. This lets the previous marker be redrawn as unselected and the new one as selected.
	 */
	protected void setSelectClient(ClientManage client,boolean fromList){
		mClientAdapter.setSelectItem(client);
		
		if(mLastSelectMarker != null){
			mLastSelectMarker.setIcon(XBitmapDescriptorFactory.fromView(createClientMarkerView((ClientManage) mLastSelectMarker.getObject())));
		}
		mLastSelectMarker = mMapIdToMarker.get(client.getId());
		if(mLastSelectMarker != null){
			// Selecting from the list replaces the marker rather than just changing its icon. It
			// then centres the camera on the client at the current zoom, and the flag keeps that
			// move from reloading the region.
			if(fromList){
				mLastSelectMarker.remove();
				XMarker newMarker = mActivity.getMap().addMarker(new XMarkerOptions()
				.position(new XLatLng(client.lat,client.lng))
				.icon(XBitmapDescriptorFactory.fromView(createClientMarkerView(client))));
				newMarker.setObject(client);
				mMapIdToMarker.put(client.getId(), newMarker);
				
				mLastSelectMarker = newMarker;
				mNeedRefreshClient = false;
				mActivity.getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(client.lat,client.lng), 
						mActivity.getMap().getCameraPosition().getZoom()));
			}else{
				// Selecting from the map only swaps the icon and scrolls the list to the client.
				mLastSelectMarker.setIcon(XBitmapDescriptorFactory.fromView(createClientMarkerView(client)));
				mListView.setSelection(mClientAdapter.indexOf(client));
			}
			
			ClientManageMapPopupPlugin.show(mActivity, client, mLastSelectMarker);
		}
	}
	
	private View createClientMarkerView(ClientManage client){
		ImageView iv = new ImageView(mActivity);
		iv.setImageResource(client.equals(mClientAdapter.getSelectItem()) ? R.drawable.track_map_client_p : R.drawable.track_map_client);
		return iv;
	}
	
	/**
	 * Builds the request from a HashMap param if one is present. Otherwise it uses positional
	 * params: uid, southwest corner, northeast corner. It returns the parsed list first and then
	 * the raw JSON.
	 */
	private static class GetNearbyClientRunner extends SimpleRunner{

		public GetNearbyClientRunner(String code) {
			super(code);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			@SuppressWarnings("unchecked")
			HashMap<String,String> values = event.findParam(HashMap.class);
			RequestParams params;
			if(values == null){
				String uid = (String)event.getParamAtIndex(0);
				XLatLng orientLatLng = (XLatLng)event.getParamAtIndex(1);//西南角
				XLatLng extendLatLng = (XLatLng)event.getParamAtIndex(2);//东北角
				
				params = new RequestParams();
				params.add("uid", uid);
				params.add("leftdown", orientLatLng.latitude + "," + orientLatLng.longitude);
				params.add("righttop", extendLatLng.latitude + "," + extendLatLng.longitude);
			}else{
				params = new RequestParams(values);
			}
			JSONObject jobj = doPost(event, mUrl, params);
			
			List<ClientManage> list = JsonParseUtils.parseArrays(jobj, "list", ClientManage.class);
			event.addReturnParam(list);
			event.addReturnParam(jobj);
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * When the data is empty, the list shows a single placeholder row (view type 0) instead of
	 * appearing blank.
	 */
	private class ClientAdapter extends SetBaseAdapter<ClientManage> implements View.OnClickListener{
		
		private Activity mActivity;
		private ListView mListView;
		
		public ClientAdapter(Activity activity,ListView lv) {
			mActivity = activity;
			mListView = lv;
			ViewGroup.LayoutParams lp = mListView.getLayoutParams();
			lp.height = 0;
			mListView.setLayoutParams(lp);
		}

		@Override
		public int getCount() {
			// Reports 1 when empty so the placeholder row is drawn.
			int count = super.getCount();
			if(count == 0){
				return 1;
			}
			return super.getCount();
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The type depends only on whether the data is empty, not on the position.
			if(mListObject.size() == 0){
				return 0;
			}
			return 1;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			
			int count = getCount();
			ViewGroup.LayoutParams lp = mListView.getLayoutParams();
			// Two rows are shown for 2 or more clients and one row for a single client or the
			// placeholder. Longer lists scroll inside 110 dip.
			if(count >= 2){
				lp.height = SystemUtils.dipToPixel(mActivity, 110);
			}else{
				lp.height = SystemUtils.dipToPixel(mActivity, 55);
			}
			mListView.setLayoutParams(lp);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if(type == 0){
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_adapter_client_empty);
					TextView tv = (TextView) convertView.findViewById(R.id.tv);
					tv.setText(WUtils.getString(R.string.clientmanage_region_no_client));
				}
			}else{
				ClientViewHolder holder;
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_adapter_client);
					holder = new ClientViewHolder();
					FinalActivity.initInjectedView(holder, convertView);
					holder.mViewInfo.setOnClickListener(this);
					convertView.setTag(holder);
				}else{
					holder = (ClientViewHolder) convertView.getTag();
				}
				
				ClientManage item = (ClientManage) getItem(position); 
				// The item is re-tagged on every bind because rows are recycled, and onClick reads
				// this tag.
				holder.mViewInfo.setTag(item);
				if(isSelected(item)){
					holder.mViewSelect.setVisibility(View.VISIBLE);
					SystemUtils.setTextColorResId(holder.mTextViewName, R.color.blue);
				}else{
					holder.mViewSelect.setVisibility(View.INVISIBLE);
					SystemUtils.setTextColorResId(holder.mTextViewName, R.color.normal_black);
				}
				holder.mTextViewName.setText(item.company);
				holder.mTextViewLocation.setText(item.location);
			}
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			ClientManage client = (ClientManage) v.getTag();
			ClientManageUtils.launchDetailActivity(mActivity,mClientFunId,client.getId(),client.company);
		}
	}
	
	private static class ClientViewHolder{
		@ViewInject(idString="tvName")
		TextView mTextViewName;
		@ViewInject(idString="ivSelect")
		View mViewSelect;
		@ViewInject(idString="tvLocation")
		TextView mTextViewLocation;
		@ViewInject(idString="ivInfo")
		View mViewInfo;
	}
}
