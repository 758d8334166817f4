/*
 * Coordinates per-tab list loaders in an activity so only the selected tab's list is visible and
 * each list is fetched lazily. Each TabLoader wraps its data adapter in an endless adapter, an
 * empty-view wrapper and a hideable wrapper, and the plugin adds these as sections of one
 * SectionAdapter. Switching tabs shows one loader and hides the rest. Showing a loader marked for
 * refresh starts onRefreshData, and subclasses report back through setRefreshData, setRefreshFail
 * or setLoadMoreData. A successful pull-to-refresh marks the current tab for refresh.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.AdapterEmptyChecker;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TabLoadActivityPlugin extends ActivityPlugin<BaseActivity> 
					implements PullToRefreshPlugin.PullToRefeshStatusListener,TabChangePlugin{
	
	private List<TabLoader> mTabLoaders = new ArrayList<TabLoader>();
	private String mCurrentTabId;
	
	/**
	 * Loaders must be added before the activity attaches, since onAttachActivity notifies only the
	 * loaders present then.
	 */
	public TabLoadActivityPlugin addTabLoader(TabLoader tabLoader){
		tabLoader.mTabLoadActivityPlugin = this;
		mTabLoaders.add(tabLoader);
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		for(TabLoader tabLoader : mTabLoaders){
			tabLoader.onTabAttached();
		}
		if(activity instanceof PullToRefreshActivity){
			((PullToRefreshActivity)activity).getPullToRefreshPlugin().addPullToRefreshStatusListener(this);
		}
	}
	
	public void createWithSectionAdapter(SectionAdapter adapter){
		for(TabLoader tabLoader : mTabLoaders){
			adapter.addSection(tabLoader.createAdapter(mActivity));
		}
	}
	
	public List<TabLoader> getTabLoaders(){
		return Collections.unmodifiableList(mTabLoaders);
	}
	
	public static interface EmptyViewProvider{
		public void setLoadingText(CharSequence text);
		public void showLoadingView();
		public void hideLoadingView();
		
		public void setFailText(CharSequence text);
		public void showFailView();
		public void hideFailView();
		
		public void setNoResultText(CharSequence text);
		public void showNoResultView();
		public void hideNoResultView();
		
		public void onAttachTabLoader(TabLoader tabLoader);
		
		public BaseAdapter onCreateWrapAdapter(BaseAdapter adapter);
	}
	
	/**
	 * Subclasses start fetching in onRefreshData and onLoadMoreData and pass results to
	 * setRefreshData or setLoadMoreData, which need a set adapter. createAdapter must run before
	 * any call that uses mHideable or mEndlessAdapter.
	 */
	public static abstract class TabLoader implements XEndlessAdapter.OnLoadMoreListener,SetBaseAdapter.ItemObserver{
		
		private String mId;
		private String mName;
		private BaseAdapter mAdapter;
		private SetBaseAdapter mSetAdapter;
		private XEndlessAdapter mEndlessAdapter;
		private EmptyViewProvider mEmptyViewProvider;
		private AdapterEmptyChecker mAdapterEmptyChecker;
		private XHttpPagination mHttpPagination;
		private TabLoadActivityPlugin mTabLoadActivityPlugin;
		/**
		 * Starts true so the first show of a tab fetches its data.
		 */
		private boolean mNeedRefresh = true;
		private boolean mIsRefreshing;
		private Hideable mHideable;
		
		public TabLoader(String name){
			// The id used for lookups keeps the constructor value even if setName later changes
			// the displayed name.
			mId = mName = name;
		}
		
		public TabLoader setName(String name){
			mName = name;
			return this;
		}
		
		public TabLoader setSetAdapter(SetBaseAdapter adapter){
			mSetAdapter = adapter;
			mSetAdapter.registerItemObserver(this);
			return this;
		}
		
		public TabLoader setAdapter(BaseAdapter adapter){
			mAdapter = adapter;
			return this;
		}
		
		public BaseAdapter createAdapter(Context context){
			mEndlessAdapter = new XEndlessAdapter(context, mAdapter == null?mSetAdapter:mAdapter);
			mEndlessAdapter.hideBottomView();
			mEndlessAdapter.setOnLoadMoreListener(this);
			mEndlessAdapter.setClickLoadEnable(true);
			
			HideableAdapterWrapper adapterWrapper = new HideableAdapterWrapper(getEmptyViewProvider().onCreateWrapAdapter(mEndlessAdapter));
			// Lists start hidden; show makes one visible when its tab is selected.
			adapterWrapper.setIsShow(false);
			mHideable = adapterWrapper;
			return adapterWrapper;
		}
		
		public String getId(){
			return mId;
		}
		
		public String getName(){
			return mName;
		}
		
		public BaseActivity getActivity(){
			return mTabLoadActivityPlugin.mActivity;
		}
		
		public SetBaseAdapter<?> getSetAdapter(){
			return mSetAdapter;
		}
		
		public EmptyViewProvider getEmptyViewProvider(){
			if(mEmptyViewProvider == null){
				// Created lazily through setEmptyViewProvider, so the default provider is attached
				// to this loader the same way a custom one is.
				setEmptyViewProvider(new FillBlankEmptyViewProvider());
			}
			return mEmptyViewProvider;
		}
		
		public XEndlessAdapter getEndlessAdapter(){
			return mEndlessAdapter;
		}
		
		public TabLoader setEmptyViewProvider(EmptyViewProvider emptyViewProvider){
			mEmptyViewProvider = emptyViewProvider;
			mEmptyViewProvider.onAttachTabLoader(this);
			return this;
		}
		
		public TabLoader setAdapterEmptyChecker(AdapterEmptyChecker adapterEmptyChecker){
			mAdapterEmptyChecker = adapterEmptyChecker;
			return this;
		}
		
		public TabLoader setNeedRefresh(boolean needRefresh){
			if(needRefresh){
				setNeedRefresh();
			}else{
				mNeedRefresh = false;
			}
			return this;
		}
		
		public void setHasMore(){
			mEndlessAdapter.setHasMore(true);
		}
		
		public void setNeedRefresh(){
			// A visible tab refreshes at once; a hidden one only records the request, which show
			// consumes later.
			if(mHideable.isShow()){
				requestRefreshData();
			}else{
				mNeedRefresh = true;
			}
		}
		
		protected abstract void onRefreshData();
		
		protected void onTabAttached(){}
		
		@Override
		public final void onStartLoadMore(XEndlessAdapter endlessAdapter) {
			onLoadMoreData();
		}
		
		public abstract void onLoadMoreData();
		
		public void requestRefreshData(){
			// Requests made while a refresh is running are dropped, and a
			// RefreshDataInterceptPlugin that returns true cancels the request before the loading
			// view or the refresh flag change.
			if(!mIsRefreshing){
				for(RefreshDataInterceptPlugin plugin : getActivity().getPlugins(RefreshDataInterceptPlugin.class)){
					if(plugin.onInterceptRefreshData(this)){
						return;
					}
				}
				mIsRefreshing = true;
				getEmptyViewProvider().showLoadingView();
				onRefreshData();
			}
		}
		
		public final void show(){
			mHideable.setIsShow(true);
			if(mNeedRefresh){
				mNeedRefresh = false;
				requestRefreshData();
			}
		}
		
		public final void hide(){
			mHideable.setIsShow(false);
		}
		
		public void setRefreshData(Collection<?> colRefresh,XHttpPagination httpPagination){
			mIsRefreshing = false;
			getEmptyViewProvider().hideLoadingView();
			mHttpPagination = httpPagination;
			// Without pagination the footer is hidden, so no further pages can be requested.
			if(httpPagination == null){
				mEndlessAdapter.hideBottomView();
			}else{
				mEndlessAdapter.setHasMore(httpPagination.hasMore());
			}
			mSetAdapter.replaceAll(colRefresh);
			checkNoResult();
		}
		
		public void setRefreshFail(String fail){
			mIsRefreshing = false;
			getEmptyViewProvider().hideLoadingView();
			// With nothing listed, the full fail view is shown, using the given text only if it is
			// non-empty; with items already listed, only the endless footer shows the failure and
			// the old items stay.
			if(checkAdapterEmpty()){
				if(!TextUtils.isEmpty(fail)){
					getEmptyViewProvider().setFailText(fail);
				}
				getEmptyViewProvider().showFailView();
			}else{
				getEndlessAdapter().setLoadFail();
			}
		}
		
		public void setLoadFail(){
			getEndlessAdapter().endLoad();
			getEndlessAdapter().setLoadFail();
		}
		
		@Override
		public void onItemCountChanged(SetBaseAdapter<?> adapter) {
			checkNoResult();
		}
		
		public void checkNoResult(){
			if(checkAdapterEmpty()){
				getEmptyViewProvider().showNoResultView();
			}else{
				getEmptyViewProvider().hideNoResultView();
			}
		}
		
		public boolean checkAdapterEmpty(){
			if(mAdapterEmptyChecker == null){
				// By default a set adapter with no items counts as empty; a supplied checker
				// overrides this and is called with null.
				return mSetAdapter.getCount() <= 0;
			}else{
				return mAdapterEmptyChecker.onCheckAdapterEmpty(null);
			}
		}
		
		public void setLoadMoreData(Collection<?> colLoad,XHttpPagination httpPagination){
			mSetAdapter.addAll(colLoad);
			mHttpPagination = httpPagination;
			mEndlessAdapter.endLoad();
			mEndlessAdapter.setHasMore(httpPagination.hasMore());
		}
		
		public XHttpPagination getHttpPagination(){
			return mHttpPagination;
		}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		if(event.isSuccess()){
			// After changeTab the current tab's list is visible, so marking it runs its refresh at
			// once; a null current id matches no loader and does nothing.
			setNeedRefresh(mCurrentTabId);
		}
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}

	@Override
	public void onTabChanged(SimpleTabAdapter adapter) {
		changeTab(adapter.getCurrentTabId());
	}

	public void setHasMore(String tabId){
		TabLoader tl = getTabLoader(tabId);
		if(tl != null){
			tl.setHasMore();
		}
	}
	
	public void setAllNeedRefresh(){
		for(TabLoader tl : mTabLoaders){
			tl.setNeedRefresh();
		}
	}
	
	public void setNeedRefresh(String tabId){
		TabLoader tl = getTabLoader(tabId);
		if(tl != null){
			tl.setNeedRefresh();
		}
	}
	
	public String getCurrentTabId(){
		return mCurrentTabId;
	}
	
	public void changeTab(String tabId){
		// Selecting the id that is already current does nothing; an id that matches no loader
		// hides every list.
		if(!TextUtils.equals(mCurrentTabId, tabId)){
			mCurrentTabId = tabId;
			for(TabLoader tl : mTabLoaders){
				if(tl.getId().equals(tabId)){
					tl.show();
				}else{
					tl.hide();
				}
			}
		}
	}
	
	public TabLoader getTabLoader(String tabId){
		// Ids are compared in insertion order, so with duplicate ids the first loader wins.
		for(TabLoader tl : mTabLoaders){
			if(tl.getId().equals(tabId)){
				return tl;
			}
		}
		return null;
	}
}
