package com.garbenor.common.pulltorefresh;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.common.ListViewScrollPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.SimpleContentStatusViewProvider;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The list of a screen that refreshes by pulling down and loads the next page at its bottom.
 * A refresh asks the pull-to-refresh listener (wrapped by the activity's
 * {@link PullDownToRefreshPlugin}s) to push its events; their ends, and those of the load events,
 * go to the status listeners. The paging state of the last result decides whether more pages
 * are loaded, and an empty adapter shows the no-result view.
 */
public abstract class PullToRefreshPlugin<T extends BaseActivity> extends ActivityPlugin<T> 
					implements XEndlessAdapter.OnLoadMoreListener{

	public interface PullToRefreshListener{
		public void onPullDownToRefresh();
		
		public void onPullUpToRefresh();
	}
	
	/**
	 * An activity plugin that may put its own listener before the refresh listener.
	 */
	public interface PullDownToRefreshPlugin extends ActivityBasePlugin{
		public PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> plugin, PullToRefreshListener listener);
	}
	
	/**
	 * An activity plugin that wraps the list's adapter before the endless adapter.
	 */
	public interface AdapterCreatorPlugin extends ActivityBasePlugin{
		public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin, ListAdapter adapter);
	}
	
	/**
	 * An activity plugin told when the list view of the plugin is made.
	 */
	public interface PullToRefreshInitedPlugin extends ActivityBasePlugin{
		public void onPullToRefreshPluginInited(PullToRefreshPlugin<?> plugin);
	}
	
	/**
	 * An activity plugin told when a refresh is complete.
	 */
	public interface PullToRefreshCompletePlugin extends ActivityBasePlugin{
		public void onPullToRefreshCompleted(PullToRefreshPlugin<?> plugin);
	}
	
	/**
	 * Shows a refresh in its own way; true keeps the list's refresh header hidden.
	 */
	public interface PullToRefreshUIIntercepter{
		public boolean onInterceptPullToRefreshUI();
	}
	
	/**
	 * Keeps the paging state of list results by event code.
	 */
	public interface XHttpPaginationManager{
		public void setXHttpPagination(XHttpPagination pagination, String eventCode);
		
		public XHttpPagination getXHttpPagination(String eventCode);
	}
	
	/**
	 * Keeps one paging state, whatever the event code.
	 */
	public static class SingleXHttpPaginationManager implements XHttpPaginationManager{
		private XHttpPagination mXHttpPagination;
		
		@Override
		public void setXHttpPagination(XHttpPagination pagination, String eventCode) {
			mXHttpPagination = pagination;
		}

		@Override
		public XHttpPagination getXHttpPagination(String eventCode) {
			return mXHttpPagination;
		}
	}
	
	public interface PullToRefeshStatusListener{
		/**
		 * The last running refresh event has ended.
		 */
		public void onRefreshEventEnd(Event event);
		
		/**
		 * A refresh event has ended.
		 */
		public void onOneRefreshEventEnd(Event event);
		
		public void onBottomLoadEventEnd(Event event);
		
		public void onPullUpLoadEventEnd(Event event);
	}
	
	protected ListView						mListView;
	protected XEndlessAdapter				mEndlessAdapter;
	protected AnimatableAdapter				mAnimationAdapter;
	protected AdapterCreator				mAdapterCreator;
	protected AdapterEmptyChecker			mAdapterEmptyChecker;
	protected ContentStatusViewProvider		mContentStatusViewProvider;
	protected AdapterView.OnItemClickListener mOnItemClickListener;
	protected AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	protected PullToRefreshListener			mPullToRefreshListener;
	/**
	 * Whether the endless adapter (the load-more footer) is put under the list.
	 */
	protected boolean						mAddFooter = true;
	
	private List<PullToRefeshStatusListener> mStatusListeners = new ArrayList<PullToRefeshStatusListener>();
	private List<Event>						mRefreshEvents = new ArrayList<Event>();
	private List<Event>						mLoadEvents = new ArrayList<Event>();
	private XHttpPaginationManager			mXHttpPaginationManager = new SingleXHttpPaginationManager();
	private XEndlessAdapter.OnLoadMoreListener mOnLoadMoreListener;
	protected PullToRefreshUIIntercepter	mPullToRefreshUIIntercepter;
	private boolean							mIsScrollToFirstItemWhenClickTitle = true;
	private boolean							mIsCreateRefresh;
	private boolean							mIsHideViewFirstLoad;
	private boolean							mIsInited;
	private boolean							mIsPullUpLoading;
	
	private EventManager.OnEventListener mRefreshEventListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			if(mRefreshEvents.remove(event)){
				onOneRefreshEventEnd(event);
				if(mRefreshEvents.isEmpty()){
					completeRefresh();
					onRefreshEventEnd(event);
				}
			}
		}
	};
	
	private EventManager.OnEventListener mLoadEventListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			if(mLoadEvents.remove(event)){
				if(mIsPullUpLoading){
					mIsPullUpLoading = false;
					completeRefresh();
					onPullUpLoadEventEnd(event);
				}else{
					onBottomLoadEventEnd(event);
				}
			}
		}
	};
	
	// ---- the list
	
	@Override
	protected void onAttachActivity(T activity) {
		super.onAttachActivity(activity);
		mListView = onCreateListView();
		if(mListView != null){
			mListView.setOnItemLongClickListener(mOnItemLongClickListener);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(mOnItemClickListener != null){
						mOnItemClickListener.onItemClick(parent, view, position, id);
					}
				}
			});
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					for(ListViewScrollPlugin p : mActivity.getPlugins(ListViewScrollPlugin.class)){
						p.onScrollStateChanged(view, scrollState);
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					for(ListViewScrollPlugin p : mActivity.getPlugins(ListViewScrollPlugin.class)){
						p.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
			});
		}
		if(mContentStatusViewProvider == null){
			mContentStatusViewProvider = onCreateContentStatusViewProvider();
		}
		createAdapter();
		if(mIsHideViewFirstLoad && getRefreshView() != null){
			getRefreshView().setVisibility(View.INVISIBLE);
		}
		for(PullToRefreshInitedPlugin p : mActivity.getPlugins(PullToRefreshInitedPlugin.class)){
			p.onPullToRefreshPluginInited(this);
		}
		// one added to a screen already shown (a person's plans opened from the org levels) loads as it would at creation
		if(activity.isResume() && mIsCreateRefresh && !isRefreshDisabled()){
			startRefresh();
		}
	}
	
	/**
	 * The list view of the activity's layout; null when the plugin shows no list view.
	 */
	protected ListView onCreateListView(){
		return null;
	}
	
	protected ContentStatusViewProvider onCreateContentStatusViewProvider(){
		return new SimpleContentStatusViewProvider(mActivity);
	}
	
	/**
	 * Builds the adapters from the creator: the creator's adapter wrapped by the activity's
	 * {@link AdapterCreatorPlugin}s, the endless adapter around it and the animation adapter
	 * around that.
	 */
	protected void createAdapter(){
		if(mAdapterCreator == null){
			return;
		}
		ListAdapter adapter = mAdapterCreator.onCreateAdapter();
		if(adapter == null){
			return;
		}
		if(mAdapterEmptyChecker == null){
			mAdapterEmptyChecker = new SimpleAdapterEmptyChecker(adapter);
		}
		for(AdapterCreatorPlugin p : mActivity.getPlugins(AdapterCreatorPlugin.class)){
			adapter = p.onWrapAdapter(this, adapter);
		}
		mEndlessAdapter = mAdapterCreator.onCreateEndlessAdapter(adapter);
		mEndlessAdapter.setOnLoadMoreListener(this);
		mEndlessAdapter.hideBottomView();
		mAnimationAdapter = mAdapterCreator.onCreateAnimationAdapter(mEndlessAdapter);
		if(mAnimationAdapter != null){
			mEndlessAdapter.setAnimatableAdapter(mAnimationAdapter);
		}
	}
	
	/**
	 * Puts the adapters on the list again.
	 */
	public void resetAdapter(){
		if(mAnimationAdapter != null){
			mAnimationAdapter.setAbsListView(getListView());
			setAdapter(mAnimationAdapter);
		}else{
			setAdapter(mEndlessAdapter);
		}
	}
	
	public void setAdapter(ListAdapter adapter){
		ListView lv = getListView();
		if(lv != null){
			lv.setAdapter(adapter);
		}
	}
	
	public void setAdapterCreator(AdapterCreator creator){
		mAdapterCreator = creator;
	}
	
	public XEndlessAdapter getEndlessAdapter(){
		return mEndlessAdapter;
	}
	
	public ListView getListView(){
		return mListView;
	}
	
	/**
	 * The view that holds the list and its pull gesture.
	 */
	public View getRefreshView(){
		return mListView;
	}
	
	public void invalidateViews(){
		if(mListView != null){
			mListView.invalidateViews();
		}
	}
	
	public void setSelection(int position){
		if(mListView != null){
			mListView.setSelection(position);
		}
	}
	
	public void smoothSetSelection(int position){
		if(mListView != null){
			mListView.smoothScrollToPosition(position);
		}
	}
	
	public void post(Runnable r){
		mActivity.post(r);
	}
	
	public PullToRefreshPlugin<T> setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mOnItemClickListener = listener;
		return this;
	}
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener){
		mOnItemLongClickListener = listener;
		if(mListView != null){
			mListView.setOnItemLongClickListener(listener);
		}
	}
	
	/**
	 * Whether a click on the title scrolls the list back to its top.
	 */
	public void setIsScrollToFirstItemWhenClickTitle(boolean scroll){
		mIsScrollToFirstItemWhenClickTitle = scroll;
	}
	
	public void scrollToFirstItem(){
		if(mIsScrollToFirstItemWhenClickTitle){
			onScrollToFirstItem();
		}
	}
	
	protected void onScrollToFirstItem(){
		if(mListView != null){
			mListView.setSelection(0);
		}
	}
	
	public boolean onBackPressed(){
		return false;
	}
	
	// ---- content status
	
	public ContentStatusViewProvider getContentStatusViewProvider(){
		return mContentStatusViewProvider;
	}
	
	public void setContentStatusViewProvider(ContentStatusViewProvider provider){
		mContentStatusViewProvider = provider;
	}
	
	public void setAdapterEmptyChecker(AdapterEmptyChecker checker){
		mAdapterEmptyChecker = checker;
	}
	
	public AdapterEmptyChecker getAdapterEmptyChecker(){
		return mAdapterEmptyChecker;
	}
	
	public boolean checkAdapterIsEmpty(){
		if(mAdapterEmptyChecker != null){
			return mAdapterEmptyChecker.onCheckAdapterEmpty(this);
		}
		return mEndlessAdapter == null || mEndlessAdapter.getWrappedAdapter().getCount() <= 0;
	}
	
	/**
	 * Shows the no-result view while the adapter is empty.
	 */
	public void checkNoResult(){
		if(checkAdapterIsEmpty()){
			showNoResultView();
		}else{
			hideNoResultView();
		}
	}
	
	public void showNoResultView(){
		if(mContentStatusViewProvider != null){
			mContentStatusViewProvider.showNoResultView();
		}
	}
	
	public void hideNoResultView(){
		if(mContentStatusViewProvider != null){
			mContentStatusViewProvider.hideNoResultView();
		}
	}
	
	// ---- listeners
	
	public void setPullToRefreshListener(PullToRefreshListener listener){
		mPullToRefreshListener = listener;
	}
	
	/**
	 * Takes the loading of the next pages instead of the pull-to-refresh listener.
	 */
	public void setOnLoadMoreListener(XEndlessAdapter.OnLoadMoreListener listener){
		mOnLoadMoreListener = listener;
	}
	
	/**
	 * The intercepter shows the refreshes; without pullToRefreshEnable the list's own pull
	 * gesture is off.
	 */
	public void setPullToRefreshUIIntercepter(PullToRefreshUIIntercepter intercepter, boolean pullToRefreshEnable){
		mPullToRefreshUIIntercepter = intercepter;
		if(!pullToRefreshEnable){
			disableRefresh();
		}
	}
	
	public void addPullToRefreshStatusListener(PullToRefeshStatusListener listener){
		if(!mStatusListeners.contains(listener)){
			mStatusListeners.add(listener);
		}
	}
	
	/**
	 * Adds the listener beside the others (the activity keeps filling its list, e.g. under a plugin's count header).
	 */
	public void setPullToRefreshStatusListener(PullToRefeshStatusListener listener){
		addPullToRefreshStatusListener(listener);
	}
	
	public Collection<PullToRefeshStatusListener> getPullToRefreshStatusListeners(){
		return Collections.unmodifiableList(new ArrayList<PullToRefeshStatusListener>(mStatusListeners));
	}
	
	// ---- refresh
	
	/**
	 * Whether the list refreshes when the activity is created (off by default; never while
	 * refresh is disabled).
	 */
	public void setIsCreateRefresh(boolean refresh){
		mIsCreateRefresh = refresh;
	}
	
	/**
	 * Keeps the list hidden until the first refresh succeeds.
	 */
	public void setIsHideViewFirstLoad(boolean hide){
		mIsHideViewFirstLoad = hide;
		// no longer hidden before its first load (a screen that fills the list itself, refresh off): it shows now
		if(!hide && !mIsInited && getRefreshView() != null){
			getRefreshView().setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isInited(){
		return mIsInited;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// a list with refresh off loads nothing by itself
		if(mIsCreateRefresh && !isRefreshDisabled()){
			startRefresh();
		}
	}
	
	/**
	 * Shows the list after the first successful refresh.
	 */
	public void onFirstLoadSuccess(){
		mIsInited = true;
		View view = getRefreshView();
		if(view != null){
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The first refresh failed: the fail view shows.
	 */
	public void onRefreshFail(Event event){
		if(mContentStatusViewProvider != null){
			hideNoResultView();
			mContentStatusViewProvider.showFailView();
		}
	}
	
	/**
	 * Starts a refresh: shows it running and asks the listener for the refresh events.
	 */
	public void startRefresh(){
		if(!mRefreshEvents.isEmpty()){
			return;
		}
		onStartRefreshImpl();
		dispatchPullDownToRefresh();
	}
	
	/**
	 * The pull-down gesture (or {@link #startRefresh()}).
	 */
	protected void dispatchPullDownToRefresh(){
		PullToRefreshListener listener = mPullToRefreshListener;
		for(PullDownToRefreshPlugin p : mActivity.getPlugins(PullDownToRefreshPlugin.class)){
			listener = p.onWrapPullDownToRefresh(this, listener);
		}
		if(listener != null){
			listener.onPullDownToRefresh();
		}
		if(mRefreshEvents.isEmpty()){
			completeRefresh();
		}
	}
	
	/**
	 * The pull-up gesture: loads the next page.
	 */
	protected void dispatchPullUpToRefresh(){
		mIsPullUpLoading = true;
		if(mPullToRefreshListener != null){
			mPullToRefreshListener.onPullUpToRefresh();
		}
		if(mLoadEvents.isEmpty()){
			mIsPullUpLoading = false;
			completeRefresh();
		}
	}
	
	/**
	 * The refresh runs until this event ends, with the others added.
	 */
	public void addRefreshEvent(Event event){
		if(event == null){
			return;
		}
		mRefreshEvents.add(event);
		mActivity.manageEventListener(event, mRefreshEventListener);
		event.addEventListener(mRefreshEventListener);
	}
	
	/**
	 * Pushes an event of the refresh.
	 */
	public Event pushEventRefresh(String code, Object... params){
		Event event = mActivity.pushEventNoProgress(code, params);
		addRefreshEvent(event);
		return event;
	}
	
	/**
	 * Pushes an event that belongs to the refresh; the listener hears its end first.
	 */
	public Event pushEventWrap(String code, EventManager.OnEventListener listener, Object... params){
		Event event = new Event(code, params);
		if(listener != null){
			event.addEventListener(listener);
		}
		addRefreshEvent(event);
		AndroidEventManager.getInstance().pushEvent(event);
		return event;
	}
	
	/**
	 * Forgets the running refresh events: their ends change nothing any more.
	 */
	public void clearRefreshEvents(){
		mRefreshEvents.clear();
	}
	
	public void cancelRefresh(){
		for(Event e : new ArrayList<Event>(mRefreshEvents)){
			e.cancel();
		}
		mRefreshEvents.clear();
		completeRefresh();
	}
	
	/**
	 * Ends the refresh indicator.
	 */
	public void completeRefresh(){
		onCompleteRefresh();
		for(PullToRefreshCompletePlugin p : mActivity.getPlugins(PullToRefreshCompletePlugin.class)){
			p.onPullToRefreshCompleted(this);
		}
	}
	
	public abstract void onStartRefreshImpl();
	
	protected abstract void onCompleteRefresh();
	
	public abstract void disableRefresh();
	
	public abstract void enableRefresh();
	
	public abstract boolean isRefreshDisabled();
	
	public abstract boolean isRefreshing();
	
	// ---- load more
	
	/**
	 * The paging state of the last result, to be pushed with a load-more event.
	 */
	public XHttpPagination getXHttpPagination(){
		return mXHttpPaginationManager.getXHttpPagination(null);
	}
	
	public void setXHttpPagination(XHttpPagination pagination){
		mXHttpPaginationManager.setXHttpPagination(pagination, null);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		if(mOnLoadMoreListener != null){
			mOnLoadMoreListener.onStartLoadMore(adapter);
		}else if(mPullToRefreshListener != null){
			mPullToRefreshListener.onPullUpToRefresh();
		}
	}
	
	/**
	 * Pushes an event that loads the next page: the params and then the paging state.
	 */
	public Event pushEventLoad(String code, Object... params){
		Object[] ps = new Object[(params == null ? 0 : params.length) + 1];
		if(params != null){
			System.arraycopy(params, 0, ps, 0, params.length);
		}
		ps[ps.length - 1] = getXHttpPagination();
		Event event = new Event(code, ps);
		addLoadEvent(event);
		AndroidEventManager.getInstance().pushEvent(event);
		return event;
	}
	
	private void addLoadEvent(Event event){
		mLoadEvents.add(event);
		mActivity.manageEventListener(event, mLoadEventListener);
		event.addEventListener(mLoadEventListener);
	}
	
	public void cancelLoadMore(){
		for(Event e : new ArrayList<Event>(mLoadEvents)){
			e.cancel();
		}
		mLoadEvents.clear();
		if(mEndlessAdapter != null){
			mEndlessAdapter.endLoad();
		}
	}
	
	// ---- ends
	
	private void updatePagination(Event event){
		XHttpPagination pagination = event.findReturnParam(XHttpPagination.class);
		mXHttpPaginationManager.setXHttpPagination(pagination, event.getStringCode());
		if(mEndlessAdapter != null){
			mEndlessAdapter.endLoad();
			boolean hasMore = pagination != null && pagination.hasMore();
			mEndlessAdapter.setHasMore(hasMore);
			if(hasMore && mAddFooter){
				mEndlessAdapter.showBottomView();
			}else{
				mEndlessAdapter.hideBottomView();
			}
		}
	}
	
	protected void onOneRefreshEventEnd(Event event){
		if(event.isSuccess()){
			updatePagination(event);
			if(mContentStatusViewProvider != null){
				mContentStatusViewProvider.hideFailView();
			}
		}
		for(PullToRefeshStatusListener l : getPullToRefreshStatusListeners()){
			l.onOneRefreshEventEnd(event);
		}
	}
	
	protected void onRefreshEventEnd(Event event){
		for(PullToRefeshStatusListener l : getPullToRefreshStatusListeners()){
			l.onRefreshEventEnd(event);
		}
		if(event.isSuccess()){
			if(!mIsInited){
				onFirstLoadSuccess();
			}
			checkNoResult();
		}else if(checkAdapterIsEmpty()){
			onRefreshFail(event);
		}
	}
	
	protected void onBottomLoadEventEnd(Event event){
		if(event.isSuccess()){
			updatePagination(event);
		}else if(mEndlessAdapter != null){
			mEndlessAdapter.endLoad();
			mEndlessAdapter.setLoadFail();
		}
		for(PullToRefeshStatusListener l : getPullToRefreshStatusListeners()){
			l.onBottomLoadEventEnd(event);
		}
	}
	
	protected void onPullUpLoadEventEnd(Event event){
		if(event.isSuccess()){
			updatePagination(event);
		}
		for(PullToRefeshStatusListener l : getPullToRefreshStatusListeners()){
			l.onPullUpLoadEventEnd(event);
		}
	}
}
