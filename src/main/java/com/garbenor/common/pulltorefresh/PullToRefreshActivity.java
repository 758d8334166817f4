package com.garbenor.common.pulltorefresh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.XUIProvider;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.library.R;

/**
 * An activity showing a pull-to-refresh list of the adapter from {@link #onCreateAdapter()}. The
 * list refreshes when it is created; item clicks go to {@link #onItemClick(AdapterView, Object, View)}
 * and the activity's {@link OnItemClickPlugin}s.
 */
public class PullToRefreshActivity extends BaseActivity implements AdapterCreator,
						PullToRefreshPlugin.PullToRefeshStatusListener,PullToRefreshPlugin.PullToRefreshListener,
						AdapterView.OnItemClickListener,XEndlessAdapter.OnLoadMoreListener{
	
	/**
	 * An activity plugin that sets up the list's plugin before it makes the list.
	 */
	public interface InitPullToRefreshPlugin extends ActivityBasePlugin{
		public void onInitPullToRefreshPlugin(PullToRefreshPlugin<?> refreshPlugin);
	}

	protected PullToRefreshPlugin<BaseActivity> mPullToRefreshPlugin;
	
	private boolean mIsHideViewFirstLoad;
	private boolean mIsCreateRefresh = true;
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		super.onInitAttribute(ba);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPullToRefreshPlugin = onCreatePullToRefreshPlugin();
		mPullToRefreshPlugin.setAdapterCreator(this);
		mPullToRefreshPlugin.setIsHideViewFirstLoad(mIsHideViewFirstLoad);
		mPullToRefreshPlugin.setIsCreateRefresh(mIsCreateRefresh);
		mPullToRefreshPlugin.setOnItemClickListener(this);
		mPullToRefreshPlugin.addPullToRefreshStatusListener(this);
		mPullToRefreshPlugin.setPullToRefreshListener(this);
		onInitPullToRefreshPlugin();
		registerPlugin(mPullToRefreshPlugin);
		mPullToRefreshPlugin.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				for(OnItemLongClickPlugin p : getPlugins(OnItemLongClickPlugin.class)){
					if(p.onItemLongClicked(parent, item, view)){
						return true;
					}
				}
				return false;
			}
		});
		if(getTextViewTitle() != null){
			getTextViewTitle().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPullToRefreshPlugin.scrollToFirstItem();
				}
			});
		}
	}
	
	/**
	 * Whether a SetBaseAdapter holding the item swallows its click.
	 */
	private static boolean isItemClickIntercepted(ListAdapter adapter, Object item){
		if(adapter instanceof SetBaseAdapter){
			SetBaseAdapter<?> sa = (SetBaseAdapter<?>)adapter;
			return sa.contains(item) && sa.isItemClickIntercepted(item);
		}else if(adapter instanceof HeaderViewListAdapter){
			return isItemClickIntercepted(((HeaderViewListAdapter)adapter).getWrappedAdapter(), item);
		}else if(adapter instanceof XEndlessAdapter){
			return isItemClickIntercepted(((XEndlessAdapter)adapter).getWrappedAdapter(), item);
		}else if(adapter instanceof AdapterWrapper){
			return isItemClickIntercepted(((AdapterWrapper)adapter).getWrappedAdapter(), item);
		}else if(adapter instanceof SectionAdapter){
			for(BaseAdapter section : ((SectionAdapter)adapter).getAllSectionAdapter()){
				if(isItemClickIntercepted(section, item)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The UI provider's list plugin (an {@link XPullToRefreshPlugin}).
	 */
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin(){
		return XUIProvider.getInstance().createPullToRefreshPlugin();
	}
	
	/**
	 * Called before the list's plugin is registered (and makes its list and adapters); plugins
	 * that take part in that are registered here.
	 */
	protected void onInitPullToRefreshPlugin(){
		for(InitPullToRefreshPlugin p : getPlugins(InitPullToRefreshPlugin.class)){
			p.onInitPullToRefreshPlugin(mPullToRefreshPlugin);
		}
	}
	
	public PullToRefreshPlugin<BaseActivity> getPullToRefreshPlugin(){
		return mPullToRefreshPlugin;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return null;
	}

	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter adapter) {
		return new XEndlessAdapter(this, adapter);
	}

	@Override
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter adapter) {
		return null;
	}
	
	/**
	 * A click on a list row: unless a SetBaseAdapter holding the item intercepts it, it goes on
	 * with the row's item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(!isItemClickIntercepted((ListAdapter)parent.getAdapter(), item)){
			onItemClick(parent, item, view);
		}
	}
	
	public void onItemClick(AdapterView<?> parent, Object item, View view){
		for(OnItemClickPlugin p : getPlugins(OnItemClickPlugin.class)){
			if(p.onItemClicked(parent, item, view)){
				break;
			}
		}
	}
	
	public ListView getListView(){
		return mPullToRefreshPlugin.getListView();
	}
	
	public View getRefreshView(){
		return mPullToRefreshPlugin.getRefreshView();
	}
	
	public XEndlessAdapter getEndlessAdapter(){
		return mPullToRefreshPlugin.getEndlessAdapter();
	}
	
	public SimpleAdapterEmptyChecker getAdapterEmptyChecker(){
		AdapterEmptyChecker checker = mPullToRefreshPlugin.getAdapterEmptyChecker();
		if(!(checker instanceof SimpleAdapterEmptyChecker)){
			checker = new SimpleAdapterEmptyChecker();
			mPullToRefreshPlugin.setAdapterEmptyChecker(checker);
		}
		return (SimpleAdapterEmptyChecker)checker;
	}
	
	/**
	 * Before onCreate: the list stays hidden until the first refresh succeeds.
	 */
	public void setIsHideViewFirstLoad(boolean hide){
		mIsHideViewFirstLoad = hide;
		if(mPullToRefreshPlugin != null){
			mPullToRefreshPlugin.setIsHideViewFirstLoad(hide);
		}
	}
	
	/**
	 * Before onCreate: whether the list refreshes when it is created.
	 */
	public void setIsCreateRefresh(boolean refresh){
		mIsCreateRefresh = refresh;
		if(mPullToRefreshPlugin != null){
			mPullToRefreshPlugin.setIsCreateRefresh(refresh);
		}
	}
	
	/**
	 * Pushes an event of the refresh.
	 */
	public Event pushEventRefresh(String code, Object... params){
		return mPullToRefreshPlugin.pushEventRefresh(code, params);
	}
	
	public Event pushEventRefresh(int code, Object... params){
		return pushEventRefresh(String.valueOf(code), params);
	}
	
	/**
	 * The list's refresh (unless a plugin took it over): pushes the refresh events.
	 */
	@Override
	public void onPullDownToRefresh() {
	}

	/**
	 * The next page, when the activity itself is the refresh listener.
	 */
	@Override
	public void onPullUpToRefresh() {
		onStartLoadMore(getEndlessAdapter());
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
	}
	
	/**
	 * Cancels the running refresh and starts a new one.
	 */
	public void startRefreshCancelPre(){
		mPullToRefreshPlugin.cancelRefresh();
		mPullToRefreshPlugin.startRefresh();
	}
	
	public void setAdapter(ListAdapter adapter){
		mPullToRefreshPlugin.setAdapter(adapter);
	}
	
	public void resetAdapter(){
		mPullToRefreshPlugin.resetAdapter();
	}
	
	public XHttpPagination getXHttpPagination(){
		return mPullToRefreshPlugin.getXHttpPagination();
	}
	
	public void setXHttpPagination(XHttpPagination pagination){
		mPullToRefreshPlugin.setXHttpPagination(pagination);
	}
	
	/**
	 * Pushes an event loading the next page.
	 */
	public Event pushEventLoad(String code, Object... params){
		Event event = mPullToRefreshPlugin.pushEventLoad(code, params);
		manageEventListener(event, this);
		event.addEventListener(this);
		return event;
	}
	
	public void startRefresh(){
		mPullToRefreshPlugin.startRefresh();
	}
	
	public void completeRefresh(){
		mPullToRefreshPlugin.completeRefresh();
	}
	
	public void disableRefresh(){
		mPullToRefreshPlugin.disableRefresh();
	}
	
	public void enableRefresh(){
		mPullToRefreshPlugin.enableRefresh();
	}
	
	public boolean isRefreshDisabled(){
		return mPullToRefreshPlugin.isRefreshDisabled();
	}
	
	public void checkNoResult(){
		mPullToRefreshPlugin.checkNoResult();
	}
	
	public void setSelection(int position){
		mPullToRefreshPlugin.setSelection(position);
	}
	
	public void invalidateViews(){
		mPullToRefreshPlugin.invalidateViews();
	}
	
	public void setNoResultText(CharSequence text){
		mPullToRefreshPlugin.getContentStatusViewProvider().setNoResultText(text);
	}
	
	public void setNoResultTextId(int stringId){
		setNoResultText(getString(stringId));
	}
	
	@Override
	public void onBackPressed() {
		for(PullToRefreshPlugin<?> p : getPlugins(PullToRefreshPlugin.class)){
			if(p.onBackPressed()){
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onRefreshEventEnd(Event event) {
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
}
