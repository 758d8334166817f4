/*
 * Search screen with two tabs, clients and places, sharing the title search box. The client tab
 * loads DistributionCompany results through an event runner registered under the
 * ClientManageSearch URL, while the place tab asks the map input-tips service for suggestions
 * matching the typed text. Each tab's list is a section adapter with a history section above the
 * results; histories are read on a background thread and shown only while the search text is
 * empty. Picking a company or place saves it to history and returns it, a company through
 * ClientManageUtils and a place as a SerializableLatLng result.
 */
package com.garbenor.waiqing.ui.clientmanage;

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
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.wrapper.HistoryAdapterWrapper;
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
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientManageDistributionSearchActivity extends SimpleTabActivity implements 
					TabAdapterCreator,TextWatcher,TabChangePlugin{

	/**
	 * Static, so every instance shares it and each onCreate overwrites it with the URL for the
	 * current function id; it serves as both the tab id and the event code.
	 */
	static String TabId_Client;
	
	static String TabId_Place = "place";
	
	private String mRecentCompanyTable;
	
	private CompanyChooseAllActivity.CompanyAdapter mCompanyAdapter;
	private CompanyChooseAllActivity.CompanyAdapter mCompanyHistoryAdapter;
	
	private SearchLocationTipAdapter mPlaceAdapter;
	private SearchLocationTipAdapter mPlaceHistoryAdapter;
	
	@Override
	protected void onCreate(Bundle arg0) {
		
		// Both values are read by onCreateTabActivityConfiguration and later methods, so they are
		// assigned before super.onCreate runs.
		TabId_Client = ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageSearch;
		mRecentCompanyTable = ClientManageUtils.getRecentUseTable(WUtils.getFunId(this), DistributionCompany.class);
		
		super.onCreate(arg0);
		
		mEventManager.registerEventRunner(TabId_Client, new SimpleGetListRunner(TabId_Client,DistributionCompany.class));
		
		getEditText().addTextChangedListener(this);
		
		// History is read off the UI thread, and the adapters are filled back on the UI thread
		// because they back visible lists.
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				final List<DistributionCompany> listCompanies = RecentUseHelper.readAll(mRecentCompanyTable);
				
				// Stored place records are rebuilt into Tip objects so one
				// SearchLocationTipAdapter type can show both history and live results.
				List<TipWrapper> listTipWrappers = RecentUseHelper.readAll(TipWrapper.class);
				final List<Tip> listTips = new ArrayList<Tip>();
				for(TipWrapper wrapper : listTipWrappers){
					Tip tip = new Tip();
					tip.setAdcode(wrapper.adcode);
					tip.setDistrict(wrapper.district);
					tip.setID(wrapper.getId());
					tip.setName(wrapper.name);
					tip.setPostion(new LatLonPoint(wrapper.lat, wrapper.lng));
					listTips.add(tip);
				}
				
				WQApplication.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						mCompanyHistoryAdapter.replaceAll(listCompanies);
						mPlaceHistoryAdapter.replaceAll(listTips);
					}
				});
			}
		});
	}
	
	@Override
	protected TabActivityConfiguration onCreateTabActivityConfiguration() {
		// Registers this activity as a TabChangePlugin so onTabChanged can swap the search hint.
		registerPlugin(this);
		
		TabActivityConfiguration configuration = new TabActivityConfiguration();
		
		SimpleEmptyViewProvider simpleEmptyViewProvider = new SimpleEmptyViewProvider();
		simpleEmptyViewProvider.setNoResultText(getString(R.string.no_result_company));
		
		SectionAdapter sectionAdapter = new SectionAdapter();
		// The history section is added first, so recent companies appear above the results;
		// setSetAdapter is given the results adapter, not the history one.
		sectionAdapter.addSection(new HistoryAdapterWrapper(mRecentCompanyTable, 
				mCompanyHistoryAdapter = new CompanyChooseAllActivity.CompanyAdapter(), this));
		sectionAdapter.addSection(mCompanyAdapter = new CompanyChooseAllActivity.CompanyAdapter());
		TabLoadActivityPlugin.TabLoader tabLoader = new SimpleEventTabLoader(TabId_Client)
			.addHttpValuePlugin(new HttpParamActivityPlugin() {
				
				@Override
				public void onAddHttpParam(HashMap<String, String> values) {
					// Each client search carries type set to 1 plus whatever the activity's HTTP
					// parameter plugins add in buildHttpValues.
					values.putAll(buildHttpValues());
				}
			})
			.setName(getString(R.string.customer))
			.setEmptyViewProvider(simpleEmptyViewProvider)
			.setAdapter(sectionAdapter)
			.setSetAdapter(mCompanyAdapter);
		
		configuration.useTitleSearch()
			.addTabLoader(tabLoader)
			.setTabAdapterCreator(this);
		
		simpleEmptyViewProvider = new SimpleEmptyViewProvider();
		simpleEmptyViewProvider.setNoResultText(getString(R.string.no_result_find));
		
		sectionAdapter = new SectionAdapter();
		// The place history table is derived from the client function associated with the parent
		// function id, not from the current function id.
		sectionAdapter.addSection(new HistoryAdapterWrapper(
				ClientManageUtils.getRecentUseTable(ClientManageUtils.getAssociatedClientFunId(WUtils.getParentFunId(this)), TipWrapper.class), 
				mPlaceHistoryAdapter = new SearchLocationTipAdapter(),
				this));
		sectionAdapter.addSection(mPlaceAdapter = new SearchLocationTipAdapter());

		configuration.addTabLoader(new SearchLocationTabLoader(TabId_Place)
			.setName(getString(R.string.place))
			.setEmptyViewProvider(simpleEmptyViewProvider)
			.setAdapter(sectionAdapter)
			.setSetAdapter(mPlaceAdapter));
			
		return configuration;
	}
	
	protected HashMap<String, String> buildHttpValues() {
		HashMap<String, String> hValues = new HashMap<String, String>();
		hValues.put("type", "1");
		
		WUtils.buildHttpValuesByPlugin(this, hValues);
		return hValues;
	}
	
	@Override
	public SimpleTabAdapter onCreateTabAdapter(BaseActivity act) {
		
		final SimpleTabAdapter tabAdapter = new SimpleTabAdapter(this,R.layout.common_tab2_container)
			.setTabUIProvider(
					new Tab2UIProvider()
					.setIsMatchParent(true).setIsAddVericalLine(true));
		tabAdapter.hideView(R.id.viewSeperator);
		tabAdapter.setContainerViewHeight(WUtils.dipToPixel(45));
		return tabAdapter;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The trimmed text decides, so a query of only spaces still counts as empty and keeps the
		// history sections visible.
		if(TextUtils.isEmpty(SystemUtils.getTrimText(getEditText()))){
			mCompanyHistoryAdapter.setIsShow(true);
			mPlaceHistoryAdapter.setIsShow(true);
		}else{
			mCompanyHistoryAdapter.setIsShow(false);
			mPlaceHistoryAdapter.setIsShow(false);
		}
	}
	
	@Override
	public void onTabChanged(SimpleTabAdapter tabAdapter) {
		// Any tab other than the client tab gets the place hint.
		if(TabId_Client.equals(tabAdapter.getCurrentTabId())){
			getEditText().setHint(R.string.search_client);
		}else{
			getEditText().setHint(R.string.search_place);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		
		if(item instanceof DistributionCompany){
			DistributionCompany company = (DistributionCompany) item;
			
			// Saving before returning makes the company show in history the next time the screen
			// opens.
			RecentUseHelper.save(mRecentCompanyTable,company);
			
			ClientManageUtils.returnDistributionCompany(this, company);
		}else if(item instanceof Tip){
			Tip tip = (Tip) item;
			
			TipWrapper tipWrapper = new TipWrapper(tip);
			
			// The result carries only coordinates; name, district and area code stay in the
			// history record.
			RecentUseHelper.save(tipWrapper);
			
			Intent intent = new Intent();
			intent.putExtra("result", new SerializableLatLng(tipWrapper.lat, tipWrapper.lng));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	private class SearchLocationTabLoader extends AsyncLoadTabLoader{
		
		public SearchLocationTabLoader(String tabId) {
			super(tabId);
		}

		@Override
		public List<?> getDatas() {
			// Turns the callback-based Inputtips API into a blocking return: the calling thread
			// waits on listTips until the listener adds the tips and calls notify.
			final List<Tip> listTips = new ArrayList<Tip>();
			// Set when the callback arrives before the wait starts, which would otherwise leave
			// the thread waiting for the whole timeout; a request that throws also sets it, so no
			// wait happens.
			final boolean[] answered = new boolean[1];
			Inputtips inputtips = new Inputtips(XApplication.getApplication(), new Inputtips.InputtipsListener() {
				
				@Override
				public void onGetInputtips(List<Tip> tips, int rCode) {
					synchronized (listTips) {
						listTips.addAll(tips);
						answered[0] = true;
						try {
							listTips.notify();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			try {
				inputtips.requestInputtips(SystemUtils.getTrimText(getEditText()), "");
			} catch (Exception e1) {
				e1.printStackTrace();
				answered[0] = true;
			}
			
			// block until the tips callback arrives, at most 20 seconds
			synchronized (listTips) {
				try {
					if(!answered[0]){
						// wait releases the lock so the listener can enter its synchronized block;
						// after 20 seconds without a callback the method returns whatever the list
						// holds, normally nothing.
						listTips.wait(1000 * 20);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return listTips;
		}
		
	}
	
	/**
	 * Holds the Tip fields that history needs in a form RecentUseHelper can store, with the tip's
	 * POI id as its id.
	 */
	private static class TipWrapper extends IDObject{

		private static final long serialVersionUID = 1L;
		
		String name;
		String district;
		double lat;
		double lng;
		String adcode;
		
		public TipWrapper(Tip tip) {
			super(tip.getPoiID());
			name = tip.getName();
			district = tip.getDistrict();
			LatLonPoint latLng = tip.getPoint();
			// A tip without a point keeps lat and lng at 0, which is what a place result then
			// returns.
			if(latLng != null){
				lat = latLng.getLatitude();
				lng = latLng.getLongitude();
			}
			adcode = tip.getAdcode();
		}
		
	}
}
