/*
 * Runs a pull-to-refresh list screen whose title, layout, adapter, load event, colours and
 * optional tabs come from a PullToRefreshConfiguration. That configuration comes from the single
 * PullToRefreshConfigurationCreator plugin in onInitAttribute, which must set mConfiguration
 * before onCreate's body reads it. With tabs, each Tab becomes a CircleItem in a LinearListView
 * strip, and the current tab's HTTP value is added to every load request. A tab click switches
 * mCurTab, notifies each TabChangePlugin and restarts the refresh; the JSON from each successful
 * refresh supplies per-tab counts.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.linearlistview.LinearListView;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.CircleItemLayoutAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ConfigurationPullToRefreshActivity extends PullToRefreshActivity implements 
	View.OnClickListener,TabActivityInterface{
	
	private Tab mCurTab;
	private PullToRefreshConfiguration mConfiguration;
	
	private CircleItemAdapter mTabAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty configured text is still handed to WUtils.buildNoResult; any non-empty text is
		// used as it is.
		if(TextUtils.isEmpty(mConfiguration.mNoResultText)){
			setNoResultText(WUtils.buildNoResult(mConfiguration.mNoResultText));
		}else{
			setNoResultText(mConfiguration.mNoResultText);
		}
		if(mConfiguration.mHasBgColor){
			getListView().setBackgroundColor(mConfiguration.mBgColor);
			getRefreshView().setBackgroundColor(mConfiguration.mBgColor);
		}
		if(WUtils.isCollectionEmpty(mConfiguration.mTabs) == false){
			LinearListView llv = (LinearListView) findViewById(R.id.llv);
			mTabAdapter = new CircleItemAdapter();
			llv.setAdapter(new CircleItemLayoutAdapterWrapper(mTabAdapter));
			mTabAdapter.setOnClickListener(this);
			// item.type holds the tab's index and items are added in mTabs order; onClick and
			// onRefreshEventEnd rely on adapter position matching the position in mTabs.
			int index = 0;
			for(Tab tab : mConfiguration.mTabs){
				// The loop does not break, so if several tabs share mInitTabName the last one
				// becomes current.
				if(TextUtils.equals(tab.mName, mConfiguration.mInitTabName)){
					mCurTab = tab;
				}
				CircleItem item = new CircleItem();
				item.type = index++;
				item.name = tab.mName;
				// The colour becomes a hex string with no prefix, e.g. 0xFFFF0000 gives
				// "ffff0000".
				item.color = Integer.toHexString(tab.mColor);
				
				mTabAdapter.addItem(item);
			}
			// When no tab matches mInitTabName, the first tab is used; mTabs was checked to be
			// non-empty above.
			if(mCurTab == null){
				mCurTab = mConfiguration.mTabs.get(0);
			}
			for(CircleItem item : mTabAdapter.getAllItem()){
				if(TextUtils.equals(item.name, mCurTab.mName)){
					mTabAdapter.setSelectItem(item);
					break;
				}
			}
			registerPlugin(new HttpParamActivityPlugin(){

				@Override
				public void onAddHttpParam(HashMap<String, String> params) {
					if(mCurTab != null){
						// mCurTab is read as each request is built, so after a tab click the next
						// load carries the new tab's value under mTabHttpKey.
						params.put(mConfiguration.mTabHttpKey, mCurTab.mHttpValue);
					}
				}
			});
			for(TabChangePlugin plugin : getPlugins(TabChangePlugin.class)){
				plugin.onTabChanged(mCurTab);
			}
		}
		
		WUtils.hideView(this, R.id.hlv);
		mEventManager.registerEventRunner(mConfiguration.mEventCode, 
				new SimpleGetListRunner(mConfiguration.mEventCode,mConfiguration.mItemClass));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,mConfiguration.mSetAdapter)
		.setLoadEventCode(mConfiguration.mEventCode)
		.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		mConfiguration = WUtils.getSinglePlugin(this, PullToRefreshConfigurationCreator.class)
			.onCreatePullToRefreshConfiguration(this);
		baseAttribute.mTitleText = mConfiguration.mTitle;
		// Only the tabbed layout is expected to contain the R.id.llv strip that onCreate looks up.
		if(WUtils.isCollectionEmpty(mConfiguration.mTabs)){
			baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		}else{
			baseAttribute.mActivityLayoutId = R.layout.common_statistic_activity;
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return getContentAdapter();
	}
	
	private BaseAdapter getContentAdapter(){
		// mAdapter, when set, takes priority for display, while mSetAdapter is still the one
		// passed to SimplePullToRefreshPlugin in onCreate.
		if(mConfiguration.mAdapter == null){
			return mConfiguration.mSetAdapter;
		}else{
			return mConfiguration.mAdapter;
		}
	}

	@Override
	public Tab getCurrentTab() {
		return mCurTab;
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if(obj != null && obj instanceof CircleItem){
			final CircleItem item = (CircleItem)obj;
			CircleItem itemCur = mTabAdapter.getSelectItem();
			if(item.equals(itemCur) == false){
				
				// Unless the configuration allows it, a tab whose last reported count is 0 or less
				// ignores clicks; e.g. num 0 leaves the selection and mCurTab unchanged.
				if(mConfiguration.mAllowClickNumberZero == false && item.num <= 0){
					return;
				}
				
				mTabAdapter.setSelectItem(item);
				
				mCurTab = mConfiguration.mTabs.get(mTabAdapter.indexOf(item));
				for(TabChangePlugin plugin : getPlugins(TabChangePlugin.class)){
					plugin.onTabChanged(mCurTab);
				}
				startRefresh();
			}
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// mTabAdapter is null on screens without tabs. Items and mTabs are walked in step by
		// index, and a tab whose count key is absent from the JSON keeps its previous number.
		if(mTabAdapter != null && event.isSuccess()){
			JSONObject jsonObj = event.findReturnParam(JSONObject.class);
			int index = 0;
			for(CircleItem item : mTabAdapter.getAllItem()){
				Tab tab = mConfiguration.mTabs.get(index++);
				if(jsonObj.has(tab.mRetCountJsonKey)){
					item.num = WUtils.safeGetInt(jsonObj, tab.mRetCountJsonKey);
				}
			}
			mTabAdapter.notifyDataSetChanged();
		}
	}

}
