/*
 * Shows a tip bar holding the typed search key and lets the user search either for nearby clients
 * or for the key on the map, remembering the choice in a search-type field. Any click hides the
 * bar. Choosing clients asks every map-view plugin to request nearby clients. Choosing the map
 * sends the search bar's text to the Amap input-tips service and moves the camera to the first tip
 * that has a point. Clicking the bar itself clears the search bar. Sibling plugins are looked up
 * on the host activity by class, so nothing happens for a kind that is not registered.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XLatLng;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchTipPlugin extends ActivityPlugin<SelectClientActivity>
	implements View.OnClickListener{
	
	public enum SearType{
		SearType_Client,
		SearType_Amap
	}
	
	@ViewInject(idString="searchTip")
	LinearLayout searchTip;
	@ViewInject(idString="searchClient")
	LinearLayout searchClient;
	
	@ViewInject(idString="searchMap")
	LinearLayout searchMap;
	
	
	@ViewInject(idString="searchclientkey")
	TextView searchclientkey;
	
	@ViewInject(idString="searchmapkey")
	TextView searchmapkey;

	
	/**
	 * Starts as client search; cleanSearchType restores this value and getSearchClient reports the
	 * current one.
	 */
	private SearType isSearchType = SearType.SearType_Client;
	
	
	
	@Override
	protected void onAttachActivity(SelectClientActivity activity) {
		super.onAttachActivity(activity);
		// The views are bound here, so setSearchTip, setVisible and getVisibility must not run
		// before the plugin is attached.
		searchTip = (LinearLayout) activity.findViewById(R.id.searchTip);
		searchClient = (LinearLayout) activity.findViewById(R.id.searchClient);
		searchMap = (LinearLayout) activity.findViewById(R.id.searchMap);
		searchclientkey = (TextView) activity.findViewById(R.id.searchclientkey);
		searchmapkey = (TextView) activity.findViewById(R.id.searchmapkey);
		
		searchTip.setOnClickListener(this);
		searchClient.setOnClickListener(this);
		searchMap.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		searchTip.setVisibility(View.GONE);
		// The three id checks are independent; only the branch matching the clicked view runs,
		// after the bar has already been hidden.
		if(v.getId()==R.id.searchClient){
			isSearchType = SearType.SearType_Client;
			requestGetNearbyClientWithBaseMapViewPlugin();
		}
		if(v.getId()==R.id.searchMap){
			isSearchType = SearType.SearType_Amap;
			SearchLatLng(getSearchBarPluginText());
		}
		if(v.getId()==R.id.searchTip){
			cleanSearchBarPlugin();
		}
	}
	
	public SearType getSearchClient(){
		return isSearchType;
	}
	
	public void cleanSearchType(){
		isSearchType = SearType.SearType_Client;
	}

	/**
	 * The same key goes into both choice rows; a null or empty key only hides the bar and leaves
	 * the old row text in place.
	 */
	public void setSearchTip(String key){
		if(!TextUtils.isEmpty(key)){
			searchTip.setVisibility(View.VISIBLE);
			searchclientkey.setText(key);
			searchmapkey.setText(key);
		}else{
			searchTip.setVisibility(View.GONE);
		}
		
	}
	
	
	public void setVisible(int vis){
		searchTip.setVisibility(vis);
	}
	
	public int getVisibility(){
		return searchTip.getVisibility();
	}

	/**
	 * The progress dialog shown here is dismissed either in the callback or in the catch block.
	 * The callback scans tips in order and returns after moving to the first non-null point; for
	 * tips [A without point, B with point] the camera moves to B. A null list or no tip with a
	 * point clears the search bar instead.
	 */
	protected void SearchLatLng(String str){
		mActivity.showXProgressDialog();
		Inputtips inputTips = new Inputtips(mActivity, new Inputtips.InputtipsListener() {
			
			@Override
			public void onGetInputtips(List<Tip> tips, int code) {
				mActivity.dismissXProgressDialog();
				if(tips!=null){
					for(Tip t:tips){
						LatLonPoint point = t.getPoint();
						if(point!=null){
							moveBaseMapViewPlugin(new XLatLng(point.getLatitude(), point.getLongitude()));	
							return;
						}
					}
				}
				cleanSearchBarPlugin();
			}
		});
		// If the request cannot be started, the dialog is dismissed and the search bar is cleared
		// as when no tip is found.
		try {
			inputTips.requestInputtips(str, "");
		} catch (Exception e) {
			e.printStackTrace();
			mActivity.dismissXProgressDialog();
			cleanSearchBarPlugin();
		}
		
	}
	
	
	
	/**
	 * The loop breaks after the first search bar plugin, so only its text is returned; with none
	 * registered the result is "".
	 */
	protected String getSearchBarPluginText(){
		String text = "";
		List<SearchBarPlugin> plugs = mActivity.getPlugins(SearchBarPlugin.class);
		Iterator<SearchBarPlugin> it = plugs.iterator();
		while(it.hasNext()){
			SearchBarPlugin p = it.next();
			text = p.getEditText().getText().toString();
			break;
		}
		return text;
	}
	
	/**
	 * Unlike getSearchBarPluginText, this clears the text of every registered search bar plugin.
	 */
	protected void cleanSearchBarPlugin(){
		List<SearchBarPlugin> plugs = mActivity.getPlugins(SearchBarPlugin.class);
		Iterator<SearchBarPlugin> it = plugs.iterator();
		while(it.hasNext()){
			SearchBarPlugin p = it.next();
			p.getEditText().getText().clear();
		}
	}
	
	protected void moveBaseMapViewPlugin(XLatLng latLng){
		List<BaseMapViewPlugin> plugins = mActivity.getPlugins(BaseMapViewPlugin.class);
		Iterator<BaseMapViewPlugin> it = plugins.iterator();
		while(it.hasNext()){
			BaseMapViewPlugin plugin = it.next();
			plugin.onMoveCameraToLocation(latLng);
		}
	} 
	
	protected void cleanBaseMapViewPlugin(){
		List<BaseMapViewPlugin> plugins = mActivity.getPlugins(BaseMapViewPlugin.class);
		Iterator<BaseMapViewPlugin> it = plugins.iterator();
		while(it.hasNext()){
			BaseMapViewPlugin plugin = it.next();
			plugin.cleanMapElemet();
		}
	} 
	

	
	/**
	 * Each company tip plugin hides its info and has its client count reset to 0.
	 */
	protected void hidePlanCompanyTipPlugin(){
		List<ClickPlanCompanyTipPlugin> plugins = mActivity.getPlugins(ClickPlanCompanyTipPlugin.class);
		Iterator<ClickPlanCompanyTipPlugin> it = plugins.iterator();
		while (it.hasNext()) {
			ClickPlanCompanyTipPlugin clickPlanCompanyTipPlugin = it.next();
			clickPlanCompanyTipPlugin.hideCompanyInfo();
			clickPlanCompanyTipPlugin.setClientNumber(0);
		}
	}
	
	
	/**
	 * With no map-view plugin registered, choosing client search sends no request.
	 */
	protected  void requestGetNearbyClientWithBaseMapViewPlugin(){
		List<BaseMapViewPlugin> plugins = mActivity.getPlugins(BaseMapViewPlugin.class);
		Iterator<BaseMapViewPlugin> it = plugins.iterator();
		while(it.hasNext()){
			BaseMapViewPlugin plugin = it.next();
			plugin.requestGetNearbyClient();
		}
	} 
	
	

}
