/*
 * Runs a two-tab search screen. One tab loads distribution items from the configured search URL
 * through an HTTP list runner. The other tab asks AMap Inputtips for place suggestions for the
 * typed keyword. Each tab's list is a SectionAdapter with a recent-history section above the live
 * results. The history is read on a background thread and is shown only while the trimmed search
 * text is empty. Picking an entry saves it to its history table and returns it: an item goes
 * through DistributionActivity.returnDistributionCompany, and a place goes back as a
 * SerializableLatLng under the "result" extra.
 */
package com.garbenor.waiqing.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.HistoryAdapterWrapper;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SearchLocationTipAdapter;
import com.garbenor.waiqing.ui.a.tab.AsyncLoadTabLoader;
import com.garbenor.waiqing.ui.a.tab.SimpleEmptyViewProvider;
import com.garbenor.waiqing.ui.a.tab.SimpleEventTabLoader;
import com.garbenor.waiqing.ui.a.tab.SimpleTabActivity;
import com.garbenor.waiqing.ui.a.tab.SimpleTabAdapter;
import com.garbenor.waiqing.ui.a.tab.Tab2UIProvider;
import com.garbenor.waiqing.ui.a.tab.TabActivityConfiguration;
import com.garbenor.waiqing.ui.a.tab.TabAdapterCreator;
import com.garbenor.waiqing.ui.a.tab.TabChangePlugin;
import com.garbenor.waiqing.ui.a.tab.TabLoadActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DistributionSearchActivity<T extends DistributionItem> extends SimpleTabActivity 
	implements TabAdapterCreator,
		TextWatcher,
		TabChangePlugin{

	/**
	 * Holds the fields of an AMap Tip, keyed by its POI id through IDObject, so a picked place can
	 * be saved with RecentUseHelper and later rebuilt into a Tip for the place history list.
	 */
	private static class TipWrapper extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		String name;
		String district;
		double lat;
		double lng;
		String adcode;
		public TipWrapper(Tip tip){
			super(tip.getPoiID());
			name = tip.getName();
			district = tip.getDistrict();
			LatLonPoint latLnt = tip.getPoint();
			// A tip without a point leaves lat and lng at 0.0, and those zeros are what is later
			// restored and returned as the result location.
			if(latLnt != null){
				lat = latLnt.getLatitude();
				lng = latLnt.getLongitude();
			}
			adcode = tip.getAdcode();
		}
	}
	
	/**
	 * Static, so each new instance overwrites it in onCreate with the search URL plus
	 * "_distribution". It is the key of the registered event runner, the id of the client tab
	 * loader, and the value onTabChanged compares against.
	 */
	static String TabId_Client;
	static String TabId_Place = "place";
	
	private HideableAdapterWrapper 	mCompanyHistoryHideableWrapper;
	
	private String mRecentCompanyTable;
	
	private SetBaseAdapter<T>				mCompanyAdapter;
	private SetBaseAdapter<T>				mCompanyHistoryAdapter;
	private SearchLocationTipAdapter 		mPlaceAdapter;
	private SearchLocationTipAdapter 		mPlaceHistoryAdapter;
	
	private DistributionConfiguration<T> mConfiguration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The configuration, tab id and history table are set before super.onCreate because
		// onCreateTabActivityConfiguration reads mConfiguration and mRecentCompanyTable.
		mConfiguration = DistributionActivity.getConfiguration(this);
		String url = mConfiguration.getSearchUrl();
		TabId_Client = url+"_distribution";
		mRecentCompanyTable = getRecentUseTable(mConfiguration.getItemClass());
		super.onCreate(savedInstanceState);
		mConfiguration.onSearchActivityCreate(this);
		// Registered under the same id as the client tab's SimpleEventTabLoader, so that tab loads
		// its list with a GET to the search URL, parsed as the configured item class.
		mEventManager.registerEventRunner(TabId_Client, new SimpleGetListRunner(url, mConfiguration.getItemClass()));
		getEditText().addTextChangedListener(this);
		
		// Both history reads run off the UI thread, and the adapters are filled only inside the
		// UI-thread runnable. This relies on the history adapters having been created by
		// onCreateTabActivityConfiguration first.
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				final List<T> list = RecentUseHelper.readAll(mRecentCompanyTable);
				List<TipWrapper> listTipWrapper = RecentUseHelper.readAll(TipWrapper.class);
				final List<Tip> listTip = new ArrayList<Tip>();
				// Saved wrappers are turned back into Tip objects so the place history holds the
				// same type as live suggestions, and onItemClick's Tip branch handles both.
				for(TipWrapper wrapper : listTipWrapper){
					Tip tip = new Tip();
					tip.setAdcode(wrapper.adcode);
					tip.setDistrict(wrapper.district);
					tip.setID(wrapper.getId());
					tip.setName(wrapper.name);
					
					LatLonPoint latLnt = new LatLonPoint(wrapper.lat, wrapper.lng);
					tip.setPostion(latLnt);
					
					listTip.add(tip);
				}
				
				WQApplication.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						mCompanyHistoryAdapter.replaceAll(list);
						mPlaceHistoryAdapter.replaceAll(listTip);
					}
				});
			}
		});
	}
	
	/**
	 * Takes RecentUseHelper's table name for the class and maps it through the function
	 * configuration of the current function id, giving the table that history is read from and
	 * saved to.
	 */
	public String getRecentUseTable(Class<?> cls){
		return FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getSaveDbTable(RecentUseHelper.getTableName(cls));
	}
	
	@Override
	protected TabActivityConfiguration onCreateTabActivityConfiguration() {
		// Registering itself as a plugin is what lets onTabChanged receive tab switches.
		registerPlugin(this);
		SimpleEmptyViewProvider provider;
		TabLoadActivityPlugin.TabLoader loader;
		SectionAdapter sectionAdapter;
		
		provider = new SimpleEmptyViewProvider();
		provider.setNoResultText(WUtils.buildNoResult(mConfiguration.getModuleName()));
		
		sectionAdapter = new SectionAdapter();
		// Company history is a HistoryAdapterWrapper over its own item adapter, wrapped again in a
		// HideableAdapterWrapper so onTextChanged can hide the whole section. A second, separate
		// adapter below it holds the search results.
		sectionAdapter.addSection(mCompanyHistoryHideableWrapper = new HideableAdapterWrapper(
				new HistoryAdapterWrapper(
				mRecentCompanyTable, 
				mCompanyHistoryAdapter = mConfiguration.onCreateSearchItemAdapter(), 
				this)));
		sectionAdapter.addSection(mCompanyAdapter = mConfiguration.onCreateSearchItemAdapter());
		loader = new SimpleEventTabLoader(TabId_Client)
				.addHttpValuePlugin(new HttpParamActivityPlugin() {
					
					@Override
					public void onAddHttpParam(HashMap<String, String> params) {
						// Every client-tab request carries type=1 plus whatever WUtils plugins
						// add.
						params.putAll(buildHttpValues());
					}
				})
				.setName(getString(R.string.customer))
				.setEmptyViewProvider(provider)
				.setAdapter(sectionAdapter)
				.setSetAdapter(mCompanyAdapter);
		
		TabActivityConfiguration tec = new TabActivityConfiguration()
										.useTitleSearch()
										.addTabLoader(loader)
										.setTabAdapterCreator(this);
		
		SimpleEmptyViewProvider searchLocationProvider = new SimpleEmptyViewProvider();
		searchLocationProvider.setNoResultText(getString(R.string.no_result_find));
		SectionAdapter sectionSearchLocationProvider = new SectionAdapter();
		// Place history has no hideable wrapper, so onTextChanged hides it through
		// SearchLocationTipAdapter's own setIsShow.
		sectionSearchLocationProvider.addSection(
				new HistoryAdapterWrapper(getRecentUseTable(TipWrapper.class), mPlaceHistoryAdapter = new SearchLocationTipAdapter(), this));
		sectionSearchLocationProvider.addSection(mPlaceAdapter = new SearchLocationTipAdapter());
		tec.addTabLoader(new SearchLocationTabLoader(TabId_Place)
							.setName(getString(R.string.place))
							.setEmptyViewProvider(searchLocationProvider)
							.setAdapter(sectionSearchLocationProvider)
							.setSetAdapter(mPlaceAdapter));
		return tec;
	}

	/**
	 * The request parameters for the client tab. It is protected, so a subclass can change what is
	 * sent.
	 */
	protected HashMap<String, String> buildHttpValues(){
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("type", "1");
		WUtils.buildHttpValuesByPlugin(this, values);
		return values;
	}
	
	@Override
	public SimpleTabAdapter onCreateTabAdapter(BaseActivity activity) {
		SimpleTabAdapter adapter = new SimpleTabAdapter(this, R.layout.common_tab2_container)
				.setTabUIProvider(new Tab2UIProvider()
						.setIsMatchParent(true)
						.setIsAddVericalLine(true));
		adapter.hideView(R.id.viewSeperator);
		
		// Fixes the tab strip at 45 dp, converted to pixels.
		adapter.setContainerViewHeight(WUtils.dipToPixel(45));
		return adapter;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Uses the trimmed text, so input of only spaces still counts as empty and keeps both
		// history sections visible.
		if(TextUtils.isEmpty(SystemUtils.getTrimText(getEditText()))){
			mCompanyHistoryHideableWrapper.setIsShow(true);
			mPlaceHistoryAdapter.setIsShow(true);
		}else{
			mCompanyHistoryHideableWrapper.setIsShow(false);
			mPlaceHistoryAdapter.setIsShow(false);
		}
	}

	@Override
	public void onTabChanged(SimpleTabAdapter simpletabadapter) {
		// The hint follows the current tab: the configured hint for items, a place prompt
		// otherwise.
		if(TabId_Client.equals(simpletabadapter.getCurrentTabId())){
			getEditText().setHint(mConfiguration.getHint());
		}else{
			getEditText().setHint(R.string.search_place);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// The base handler runs first. Items of the configured class are saved to the item history
		// and returned. Tips are stored as TipWrapper, and the activity finishes with RESULT_OK
		// and their coordinates.
		if(mConfiguration.getItemClass().isInstance(item)){
			T company = (T) item;
			RecentUseHelper.save(mRecentCompanyTable, (IDObject)company);
			DistributionActivity.returnDistributionCompany(this, company, mConfiguration);
		}else if(item instanceof Tip){
			Tip tip = (Tip) item;
			TipWrapper tipWrap = new TipWrapper(tip);
			RecentUseHelper.save(tipWrap);
			
			Intent intent = new Intent();
			SerializableLatLng location = new SerializableLatLng(tipWrap.lat, tipWrap.lng);
			intent.putExtra("result", location);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Fetches place suggestions synchronously by blocking in getDatas until the Inputtips callback
	 * arrives or 20 seconds pass.
	 */
	private class SearchLocationTabLoader extends AsyncLoadTabLoader{

		public SearchLocationTabLoader(String tabId) {
			super(tabId);
		}

		@Override
		public List<?> getDatas() {
			// listResult is both the returned list and the lock. done[0] marks completion: the
			// callback, a failed request and the end of the wait all set it. A callback arriving
			// after a timeout therefore adds nothing to a list that has already been returned.
			final List<Object> listResult = new ArrayList<Object>();
			final boolean[] done = new boolean[1];
			Inputtips.InputtipsListener inputTipListener = new Inputtips.InputtipsListener() {
				
				@Override
				public void onGetInputtips(List<Tip> list, int rCode) {
					synchronized (listResult) {
						// A late callback, for example one arriving after the 20-second wait has
						// ended, sees done set and returns without adding results.
						if(done[0]){
							return;
						}
						listResult.addAll(list);
						done[0] = true;
						//得到回调结果后唤醒等待线程
						try{
						// Wakes the thread waiting below, if it has already started waiting.
						listResult.notify();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			};
			Inputtips inputTips = new Inputtips(XApplication.getApplication(), inputTipListener);
			try {
				inputTips.requestInputtips(SystemUtils.getTrimText(getEditText()),"");// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
			}catch (Exception e) {
				e.printStackTrace();
				// If the request throws, marking done makes the wait below be skipped, and an
				// empty list is returned at once.
				synchronized (listResult) {
					done[0] = true;
				}
			}
			synchronized (listResult) {
				//等待回调结果
				try {
					// Checking done under the lock covers a callback that finished before this
					// point; otherwise its notify would be missed and the thread would sleep the
					// full 20 seconds.
					if(!done[0]){
						listResult.wait(20*1000);//如果20s内没得到回调结果，则超时
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set after the wait ends by callback, timeout or interrupt, so any callback that
				// comes later is ignored.
				done[0] = true;
			}
			return listResult;
		}
	};
	
}
