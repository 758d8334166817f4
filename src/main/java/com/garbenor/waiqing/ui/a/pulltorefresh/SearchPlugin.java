/*
 * Adds a search panel on top of the pull-to-refresh plugin. onAttachActivity finds the search
 * field, the result list and any optional buttons, and wires them to requestSearch, showSearchView
 * or searchBack. requestSearch pushes the SearchInterface's event with the trimmed query.
 * onRefreshEventEnd shows the panel and replaces the results, while onStartLoadMore and
 * onBottomLoadEventEnd append further pages for the same query. Both result paths pass through
 * every FilterItemsPlugin, and each show or hide is reported to every VisibleChangePlugin.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.SimpleFrameLayoutContentStatusViewProvider;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimpleAdapterCreator;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.core.Event;
import com.garbenor.core.Listener;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.EditTextClearHelper;
import com.garbenor.waiqing.ui.FastSearchPlugin;
import com.garbenor.waiqing.ui.VisibleChangePlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SearchPlugin<T> extends PullToRefreshPlugin<BaseActivity> implements View.OnClickListener{

	/**
	 * Supplies the event code to push, the request values built from a query, and the adapter that
	 * holds results; it is consulted on every search and load-more.
	 */
	public static interface SearchInterface<T>{
		public String getSearchEventCode();
		public HashMap<String, String> buildSearchValues(String search);
		public SetBaseAdapter<T> createSearchAdapter();
	}
	
	protected EditText mEditText;
	protected FrameLayout mViewSearch;
	protected SetBaseAdapter<T> mSearchAdapter;
	protected ListView mListViewSearch;
	protected SearchInterface<T> mSearchInterface;
	/**
	 * Trimmed text of the last submitted search; load-more reuses it, so paging continues that
	 * query even after the field is edited.
	 */
	protected String mSearchText;
	/**
	 * When true, no title search button is added, and an empty search hides the panel instead of
	 * leaving it open.
	 */
	protected boolean mIsOldSearchStyle;
	protected AdapterView.OnItemClickListener mOnItemClickListener;
	protected SimpleAdapterEmptyChecker mAdapterEmptyChecker;
	
	/**
	 * The empty checker is kept in a field so that requestSearch can register the search adapter
	 * with it once that adapter exists.
	 */
	public SearchPlugin(SearchInterface<T> si){
		setIsScrollToFirstItemWhenClickTitle(false);
		setAdapterEmptyChecker(mAdapterEmptyChecker = new SimpleAdapterEmptyChecker());
		mSearchInterface = si;
	}

	/**
	 * Must be called before the plugin is registered; otherwise onAttachActivity falls back to
	 * looking up R.id.etSearch.
	 */
	public SearchPlugin<T> setEditText(EditText edittext){
		mEditText = edittext;
		if(mActivity != null){
			throw new IllegalArgumentException("you must invoke this method before registerPlugin");
		}
		return this;
	}
	
	public SearchPlugin<T> setIsOldSearchStyle(boolean style){
		mIsOldSearchStyle = style;
		return this;
	}
	
	@Override
	public SearchPlugin<T> setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
		return this;
	}

	@Override
	public void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		if(mEditText == null){
			mEditText = (EditText)activity.findViewById(R.id.etSearch);
		}
		if(mEditText == null){
			throw new IllegalArgumentException("EditText cannot be Null");
		}
		
		if(!mIsOldSearchStyle){
			activity.addImageButtonInTitleRight(R.drawable.nav2_btn_search).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSearchView();
				}
			});
		}
		
		mListViewSearch = (ListView)activity.findViewById(R.id.lvSearch);
		mListViewSearch.setOnItemClickListener(mOnItemClickListener);
		mListViewSearch.setDivider(null);
		
		// mViewSearch is assigned in onCreateContentStatusViewProvider, so this relies on that
		// having run before this point; the panel starts hidden.
		mViewSearch.setVisibility(View.GONE);
		// The search, clear and cancel buttons are optional; each is wired only if the layout
		// contains it.
		View btnSearch = activity.findViewById(R.id.btnSearch);
		if(btnSearch != null){
			btnSearch.setOnClickListener(this);
		}
		
		activity.setIsEditTextClickOutSideSwallowTouch(false);
		activity.registerEditTextForClickOutSideHideIMM(mEditText);
		
		SystemUtils.filterEnterKey(mEditText);
		// hide the keyboard and search when the IME search action is pressed
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					WUtils.hideInputSoft(mActivity);
					requestSearch();
					return true;
				}
				return false;
			}
		});
		View ivClear = activity.findViewById(R.id.ivClear);
		if(ivClear != null){
			new EditTextClearHelper(mEditText, ivClear);
		}
		
		View btnCancel = activity.findViewById(R.id.btnCancel);
		if(btnCancel != null){
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchBack();
				}
			});
		}
	}
	
	public void setFastSearch(){
		if(mEditText != null){
			mActivity.registerPlugin(new FastSearchPlugin(mActivity,mEditText).setSearchListener(new Listener<EditText>() {
				
				@Override
				public void onListenCallback(EditText text) {
					requestSearch();
				}
			}));
		}
	}
	
	public EditText getEditText(){
		return mEditText;
	}
	
	/**
	 * Focusing the field before showSoftInput lets the user type into it at once.
	 */
	public void showSearchView(){
		mViewSearch.setVisibility(View.VISIBLE);
		for(VisibleChangePlugin vcp : mActivity.getPlugins(VisibleChangePlugin.class)){
			vcp.onVisibleChanged(this, true);
		}
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(mEditText, 0);
	}
	

	@Override
	protected ContentStatusViewProvider onCreateContentStatusViewProvider() {
		// One FrameLayout serves as both the visible search panel and the container for content
		// status views.
		mViewSearch = (FrameLayout)mActivity.findViewById(R.id.viewSearch);
		return new SimpleFrameLayoutContentStatusViewProvider(mViewSearch);
	}

	public SetBaseAdapter<T> getSearchAdapter(){
		return mSearchAdapter;
	}
	
	@Override
	protected void createAdapter() {
		// Binds the endless adapter only if the base class produced one.
		super.createAdapter();
		if(mEndlessAdapter != null){
			setAdapter(mEndlessAdapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSearch){
			requestSearch();
		}
	}
	
	/**
	 * The first call builds the search adapter, wraps it in a SimpleAdapterCreator, registers it
	 * with the empty checker and a no-result observer, then runs createAdapter; later calls skip
	 * this because mAdapterCreator is then non-null.
	 */
	public void requestSearch(){
		if(mEditText != null){
			if(mAdapterCreator == null){
				mSearchAdapter = mSearchInterface.createSearchAdapter();
				mAdapterCreator = new SimpleAdapterCreator(mActivity, mSearchAdapter);
				mAdapterEmptyChecker.addCheckAdapter(mSearchAdapter);
				mSearchAdapter.registerItemObserver(new CheckNoResultItemObserver(this));
				createAdapter();
			}
			// Example: "  tea " becomes "tea" and an event is pushed; "   " becomes empty, so the
			// adapter is cleared and no event is sent.
			mSearchText = mEditText.getText().toString().trim();
			// Runs before both branches, so a blank query also cancels the pending refresh.
			cancelRefresh();
			if(!TextUtils.isEmpty(mSearchText)){
				addRefreshEvent(mActivity.pushEvent(mSearchInterface.getSearchEventCode(), mSearchText,mSearchInterface.buildSearchValues(mSearchText)));
			}else{
				mSearchAdapter.clear();
				if(mIsOldSearchStyle){
					searchBack();
				}
			}	
		}
		
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		super.onStartLoadMore(adapter);
		// Requests the next page with the same event code and values as the original search, plus
		// the current pagination.
		pushEventLoad(mSearchInterface.getSearchEventCode(), mSearchText,mSearchInterface.buildSearchValues(mSearchText),getXHttpPagination());
	}
	
	@Override
	public void onStartRefreshImpl() {
		
	}
	
	@Override
	protected void onCompleteRefresh() {
		
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		
		// The panel is reopened on every finished search, because the search may have started from
		// the IME action without showSearchView.
		mViewSearch.setVisibility(View.VISIBLE);
		for(VisibleChangePlugin vcp : mActivity.getPlugins(VisibleChangePlugin.class)){
			vcp.onVisibleChanged(this, true);
		}
		
		// Each FilterItemsPlugin receives the previous one's output; with none registered the raw
		// list is used.
		Collection<?> result = event.findReturnParam(List.class);
		for(BaseUserMultiLevelActivity.FilterItemsPlugin fip : mActivity.getPlugins(
				BaseUserMultiLevelActivity.FilterItemsPlugin.class)){
			result = fip.onFilterItems(result);
		}
		
		// replaceAll drops earlier pages, whereas bottom loads append with addAll.
		mSearchAdapter.replaceAll((Collection<T>) result);
		
		mActivity.getBaseScreen().dismissAllXProgressDialog();
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		
		Collection<?> result = event.findReturnParam(List.class);
		for(BaseUserMultiLevelActivity.FilterItemsPlugin fip : mActivity.getPlugins(
				BaseUserMultiLevelActivity.FilterItemsPlugin.class)){
			result = fip.onFilterItems(result);
		}
		
		mSearchAdapter.addAll((Collection<T>) result);
	}
	
	

	@Override
	public boolean onBackPressed() {
		if(isSearchShowing()){
			searchBack();
			return true;
		}
		return super.onBackPressed();
	}
	
	public void searchBack(){
		mViewSearch.setVisibility(View.GONE);
		for(VisibleChangePlugin vcp : mActivity.getPlugins(VisibleChangePlugin.class)){
			vcp.onVisibleChanged(this, false);
		}
	}
	
	public boolean isSearchShowing(){
		return mViewSearch.getVisibility() == View.VISIBLE;
	}

	@Override
	public void invalidateViews() {
		// Skips the redraw while the panel is hidden.
		if(mViewSearch.getVisibility() == View.VISIBLE){
			mListViewSearch.invalidateViews();
		}
	}
	
	@Override
	public ListView getListView() {
		return mListViewSearch;
	}
	
	@Override
	public void disableRefresh() {
		
	}

	@Override
	public void enableRefresh() {
		
	}

	@Override
	public boolean isRefreshDisabled() {
		return false;
	}
	
	@Override
	public boolean isRefreshing() {
		return false;
	}
}
