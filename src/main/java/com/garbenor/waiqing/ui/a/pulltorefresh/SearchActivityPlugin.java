/*
 * Turns a pull-to-refresh activity into a search screen whose list loads only on request, not on
 * pull. On attach it reads the adapters, history table and URL from the SearchProvider, registers
 * a GET list runner under that URL, and hands loading to a SimplePullToRefreshPlugin that fills
 * the result adapter. onCreateAdapter stacks an optional history section above the results, which
 * sit under a total-count header. The header is updated after each successful refresh, and typing
 * hides the history. setSaveWrapperCreator, setCountKey and setSetAdapterWrapper must be called
 * before attach or before the adapter is built.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.AdapterCreator;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.IDProtocol;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.wrapper.AutoTopAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.HistoryAdapterWrapper;
import com.garbenor.waiqing.ui.EditTextHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.SearchBarTitleActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivityPlugin<T extends IDProtocol> extends ActivityPlugin<PullToRefreshActivity> implements 
		View.OnClickListener,AdapterCreator,TextWatcher,PullToRefreshPlugin.PullToRefeshStatusListener{
	
	/**
	 * HTTP parameter name under which the search text is sent.
	 */
	private String						mSearchKey	= "search";
	/**
	 * JSON key that onRefreshEventEnd reads for the total result count.
	 */
	private String						mCountKey = "count";
	private EditText 			mEtSearch;
	private View 				mBtnSearch;
	private SimplePullToRefreshPlugin	mSimplePlugin;
	private SetBaseAdapter<T>			mAdapter;
	private SetBaseAdapter<T>			mHistoryAdapter;
	private TotalCountAutoTopAdapterWrapper		mTotalCountAdapter;
	private EditTextHttpParamActivityPlugin mEditTextHttpParamActivityPlugin;
	
	private String						mRecentSearchSaveTable;
	/**
	 * Set only when a history table exists; otherwise it stays null and onTextChanged does
	 * nothing.
	 */
	private HideableAdapterWrapper		mHistoryHideableAdapterWrapper;
	
	private SaveWrapperCreator			mSaveWrapperCreator;
	private SearchProvider<T>			mSearchProvider;
	private Class<T>					mItemClass;
	private SetAdapterWrapper			mSetAdapterWrapper;
	
	/**
	 * Queried once per attach. onCreateSetAdapter(false) gives the results adapter and (true) the
	 * history adapter. An empty history table disables history, and the URL serves as both event
	 * code and request URL.
	 */
	public interface SearchProvider<T extends IDProtocol>{
		SetBaseAdapter<T> onCreateSetAdapter(boolean history);
		String getHistoryTable();
		String getUrl();
	}
	
	public interface SetAdapterWrapper{
		BaseAdapter onWrapSetAdapter(BaseAdapter baseAdapter);
	}
	
	/**
	 * Wraps an item before it is saved to the history table. The wrapper it returns must also be
	 * an IDObject, because saveHistory casts it.
	 */
	public interface SaveWrapperCreator{
		SaveWrapper onCreateSaveWrapper(IDObject item);
	}
	
	public interface SaveWrapper extends IDProtocol{
		public IDObject getWrapItem();
	}
	
	public SearchActivityPlugin(SearchProvider<T> sp,Class<T> itemClz){
		mSearchProvider = sp;
		mItemClass = itemClz;
	}
	
	public SearchActivityPlugin<T> setSaveWrapperCreator(SaveWrapperCreator saveWrapperCreator){
		mSaveWrapperCreator = saveWrapperCreator;
		return this;
	}
	
	public SearchActivityPlugin<T> setCountKey(String key){
		mCountKey = key;
		return this;
	}
	
	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		
		// Pull-down refresh is off, so loading starts from a search instead.
		activity.disableRefresh();
		
		mEtSearch = (EditText) activity.findViewById(R.id.etSearch);
		mBtnSearch = activity.findViewById(R.id.btnSearch);
		
		if(mSaveWrapperCreator == null){
			mSaveWrapperCreator = new SaveWrapperCreator() {
				@Override
				public SaveWrapper onCreateSaveWrapper(IDObject item) {
					return new SearchSaveWrapper(item);
				}
			};
		}
		
		mAdapter = mSearchProvider.onCreateSetAdapter(false);
		mHistoryAdapter = mSearchProvider.onCreateSetAdapter(true);
		mRecentSearchSaveTable = mSearchProvider.getHistoryTable();
		// History is read off the UI thread, and each stored wrapper's item is unwrapped as T. The
		// history adapter is then replaced on the UI thread.
		if(hasHistory()){
			XApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					final List<SaveWrapper> alAll = RecentUseHelper.readAll(mRecentSearchSaveTable);
					final List<T> alCompany = new ArrayList<T>();
					for(SaveWrapper sw : alAll){
						alCompany.add((T)sw.getWrapItem());
					}
					WQApplication.runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							mHistoryAdapter.replaceAll(alCompany);
						}
					});
				}
			});
		}
		
		mHistoryAdapter.registerItemObserver(new CheckNoResultItemObserver(activity.getPullToRefreshPlugin()));
		// Makes this plugin build the list adapter through onCreateAdapter.
		activity.getPullToRefreshPlugin().setAdapterCreator(this);
		mEtSearch.addTextChangedListener(this);
		
		activity.registerPlugin(new SearchBarTitleActivityPlugin());
		// The reference is kept so that setSearchKey can still change the key after attach.
		activity.registerPlugin(mEditTextHttpParamActivityPlugin = new EditTextHttpParamActivityPlugin(mEtSearch));
		mEditTextHttpParamActivityPlugin.setHttpKey(mSearchKey);
		
		mBtnSearch.setOnClickListener(this);
		
		final String url = mSearchProvider.getUrl();
		// The runner is registered under the URL, so load events with that code fetch a list of
		// mItemClass.
		AndroidEventManager.getInstance().registerEventRunner(url, new SimpleGetListRunner(url, mItemClass));
		mActivity.getPullToRefreshPlugin().addPullToRefreshStatusListener(this);
		
		mActivity.registerPlugin(mSimplePlugin = new SimplePullToRefreshPlugin(mActivity.getPullToRefreshPlugin(), mAdapter)
					.setLoadEventCode(url)
					.setSearchEditText(mEtSearch)
					.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(activity)));
	}
	
	public EditText getEditText(){
		return mEtSearch;
	}
	
	/**
	 * Safe to call before or after attach. Before attach, only the field changes, and
	 * onAttachActivity applies it.
	 */
	public void setSearchKey(String key){
		mSearchKey = key;
		if(mEditTextHttpParamActivityPlugin != null){
			mEditTextHttpParamActivityPlugin.setHttpKey(key);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSearch){
			// Explicit search through the request plugin's search handler.
			mSimplePlugin.getSearchHandler().startSearch(true);
		}
	}
	
	public SimplePullToRefreshPlugin getRequestPlugin(){
		return mSimplePlugin;
	}
	
	public boolean hasHistory(){
		return !TextUtils.isEmpty(mRecentSearchSaveTable);
	}
	
	public void saveHistory(T item){
		// Items that are not IDObject are not saved.
		if(item instanceof IDObject){
			final SaveWrapper sw = mSaveWrapperCreator.onCreateSaveWrapper((IDObject) item);
			RecentUseHelper.save(mRecentSearchSaveTable, (IDObject)sw);
		}
	}
	
	/**
	 * Sections are ordered with history first and results second. The results pass through
	 * wrapAdapter, then the count header. The empty checker looks at the results adapter and, when
	 * present, the history section.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		final SectionAdapter sa = new SectionAdapter();
		HideableAdapterWrapper haw = null;
		if(hasHistory()){
			sa.addSection(haw = new HideableAdapterWrapper(
					new HistoryAdapterWrapper(mRecentSearchSaveTable,
					mHistoryAdapter,(BaseActivity)mActivity)));
			mHistoryHideableAdapterWrapper = haw;
			// History starts visible, matching an empty search box.
			mHistoryHideableAdapterWrapper.setIsShow(true);
		}
		sa.addSection(mTotalCountAdapter = new TotalCountAutoTopAdapterWrapper(wrapAdapter(mAdapter)));
		
		final SimpleAdapterEmptyChecker checker = new SimpleAdapterEmptyChecker(mAdapter);
		if(haw != null){
			checker.addCheckAdapter(haw);
		}
		mActivity.getPullToRefreshPlugin().setAdapterEmptyChecker(checker);
		return sa;
	}
	
	public BaseAdapter wrapAdapter(BaseAdapter adapter){
		// Returns the adapter unchanged when no wrapper is set.
		return mSetAdapterWrapper != null ? mSetAdapterWrapper.onWrapSetAdapter(adapter) : adapter;
	}
	
	public void setSetAdapterWrapper(SetAdapterWrapper wrapper){
		mSetAdapterWrapper = wrapper;
	}
	
	@Override
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter baseAdapter) {
		// No animation adapter is provided.
		return null;
	}

	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter adapter) {
		return new XEndlessAdapter(mActivity, adapter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(mHistoryHideableAdapterWrapper != null){
			mHistoryHideableAdapterWrapper.setIsShow(TextUtils.isEmpty(s));
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * Default save wrapper: its id is taken from the wrapped item, and getWrapItem returns that
	 * item for reloading.
	 */
	private static class SearchSaveWrapper extends IDObject implements SaveWrapper{

		private static final long serialVersionUID = 1;
		
		IDObject wrap;
		
		public SearchSaveWrapper(IDObject wrap){
			super(wrap.getId());
			this.wrap = wrap;
		}

		@Override
		public IDObject getWrapItem() {
			return wrap;
		}
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		// Failed refreshes leave the header unchanged.
		if(event.isSuccess()){
			final int i = WUtils.safeGetInt(event.findReturnParam(JSONObject.class), mCountKey);
			// A count of zero or less falls back to the loaded items. Example: count 0 with 20
			// results shows 20, and count 150 shows 150.
			final int count = i <= 0 ? mAdapter.getCount() : i;
			mTotalCountAdapter.setCount(count);
		}
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}
	
	private static class TotalCountAutoTopAdapterWrapper extends AutoTopAdapterWrapper{

		private int mCount;
		
		public TotalCountAutoTopAdapterWrapper(ListAdapter adapter) {
			super(adapter);
		}
		
		/**
		 * Notifying forces getTopView to redraw the header text.
		 */
		public void setCount(int count){
			mCount = count;
			notifyDataSetChanged();
		}

		@Override
		public View getTopView(View view, ViewGroup container) {
			// A passed-in view is reused as is. Only a new TextView gets styled.
			TextView tv = (TextView)view;
			if(tv == null){
				tv = new TextView(container.getContext());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setMinimumHeight(WUtils.dipToPixel(35));
				tv.setPadding(WUtils.dipToPixel(14), 0, 0, 0);
				tv.setBackgroundColor(0xfff2f2f2);
			}
			
			// The total_result string is formatted with the count.
			tv.setText(WUtils.getString(R.string.total_result, mCount));
			
			return tv;
		}
	}
}
