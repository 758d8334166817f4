package com.garbenor.common.pulltorefresh;

import android.text.TextUtils;
import android.widget.EditText;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.SearchHandler;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Loads a list through one event code: a refresh pushes the load event and puts its list into the
 * adapter, the bottom of the list pushes it with the paging state and adds the next page. An
 * optional search box refreshes the list with its text.
 */
public class SimplePullToRefreshPlugin extends ActivityPlugin<BaseActivity> implements 
				PullToRefreshPlugin.PullToRefreshListener,PullToRefreshPlugin.PullToRefeshStatusListener{

	public interface LoadEventParamProvider{
		public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin);
	}
	
	/**
	 * The params hold one id, under "id" unless another key is set.
	 */
	public static class IdLoadEventParamProvider implements LoadEventParamProvider{
		private String mId;
		private String mIdHttpKey = "id";
		
		public IdLoadEventParamProvider(String id){
			mId = id;
		}
		
		public IdLoadEventParamProvider setIdHttpKey(String key){
			mIdHttpKey = key;
			return this;
		}
		
		@Override
		public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(mIdHttpKey, mId);
			return params;
		}
	}
	
	private PullToRefreshPlugin<?>	mPullToRefreshPlugin;
	private SetBaseAdapter<?>		mAdapter;
	private String					mLoadEventCode;
	private LoadEventParamProvider	mLoadEventParamProvider;
	private EditText				mSearchEditText;
	private String					mSearchHttpKey;
	private SearchHandler			mSearchHandler;
	
	public SimplePullToRefreshPlugin(PullToRefreshPlugin<?> plugin, SetBaseAdapter<?> adapter){
		mPullToRefreshPlugin = plugin;
		mAdapter = adapter;
	}
	
	public SimplePullToRefreshPlugin setLoadEventCode(String code){
		mLoadEventCode = code;
		return this;
	}
	
	public SimplePullToRefreshPlugin setLoadEventCode(int code){
		return setLoadEventCode(String.valueOf(code));
	}
	
	public SimplePullToRefreshPlugin setLoadEventParamProvider(LoadEventParamProvider provider){
		mLoadEventParamProvider = provider;
		return this;
	}
	
	/**
	 * The text of this box is searched for: it goes with the load params under the search key.
	 */
	public SimplePullToRefreshPlugin setSearchEditText(EditText et){
		mSearchEditText = et;
		return this;
	}
	
	public SimplePullToRefreshPlugin setSearchHttpKey(String key){
		mSearchHttpKey = key;
		return this;
	}
	
	public SearchHandler getSearchHandler(){
		return mSearchHandler;
	}
	
	public void startSearch(){
		if(mSearchHandler != null){
			mSearchHandler.startSearch(true);
		}else{
			mPullToRefreshPlugin.startRefresh();
		}
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mPullToRefreshPlugin.setPullToRefreshListener(this);
		mPullToRefreshPlugin.addPullToRefreshStatusListener(this);
		if(mSearchEditText != null){
			mSearchHandler = new SearchHandler(activity, mSearchEditText, new Runnable() {
				@Override
				public void run() {
					mPullToRefreshPlugin.cancelRefresh();
					mPullToRefreshPlugin.cancelLoadMore();
					mPullToRefreshPlugin.startRefresh();
				}
			});
		}
	}
	
	@SuppressWarnings("unchecked")
	protected Object buildLoadEventParam(){
		Object param = mLoadEventParamProvider == null ? null : mLoadEventParamProvider.buildLoadEventParam(this);
		if(mSearchEditText != null && !TextUtils.isEmpty(mSearchHttpKey)){
			if(param == null){
				param = new HashMap<String, String>();
			}
			if(param instanceof HashMap){
				((HashMap<String, String>)param).put(mSearchHttpKey, mSearchEditText.getText().toString().trim());
			}
		}
		return param;
	}
	
	private boolean isLoadEvent(Event event){
		return mLoadEventCode != null && event.isEventCode(mLoadEventCode);
	}

	@Override
	public void onPullDownToRefresh() {
		if(mLoadEventCode != null){
			mPullToRefreshPlugin.addRefreshEvent(
					mActivity.pushEventNoProgress(mLoadEventCode, buildLoadEventParam()));
		}
	}

	@Override
	public void onPullUpToRefresh() {
		if(mLoadEventCode != null){
			mPullToRefreshPlugin.pushEventLoad(mLoadEventCode, buildLoadEventParam());
		}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onOneRefreshEventEnd(Event event) {
		if(event.isSuccess() && isLoadEvent(event)){
			((SetBaseAdapter)mAdapter).replaceAll((Collection)event.findReturnParam(List.class));
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onBottomLoadEventEnd(Event event) {
		if(event.isSuccess() && isLoadEvent(event)){
			((SetBaseAdapter)mAdapter).addAll((Collection)event.findReturnParam(List.class));
		}
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
		onBottomLoadEventEnd(event);
	}
}
