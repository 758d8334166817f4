package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.library.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The pull-to-refresh plugin of a {@link PullToRefreshListView} (id prlv in the activity's
 * layout).
 */
public class XPullToRefreshPlugin<T extends BaseActivity> extends PullToRefreshPlugin<T> 
				implements PullToRefreshBase.OnRefreshListener2<ListView>{

	protected PullToRefreshListView mRefreshView;
	
	private boolean mRefreshDisabled;
	private boolean mIsStarting;
	
	@Override
	protected void onAttachActivity(T activity) {
		super.onAttachActivity(activity);
		if(mEndlessAdapter != null){
			resetAdapter();
		}
	}
	
	@Override
	protected ListView onCreateListView() {
		mRefreshView = (PullToRefreshListView) mActivity.findViewById(R.id.prlv);
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setScrollingWhileRefreshingEnabled(true);
		return mRefreshView.getRefreshableView();
	}
	
	@Override
	public View getRefreshView() {
		return mRefreshView;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(mIsStarting){
			return;
		}
		if(mRefreshDisabled){
			mRefreshView.onRefreshComplete();
		}else{
			dispatchPullDownToRefresh();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(mRefreshDisabled){
			mRefreshView.onRefreshComplete();
		}else{
			dispatchPullUpToRefresh();
		}
	}

	@Override
	public void onStartRefreshImpl() {
		if(mPullToRefreshUIIntercepter != null && mPullToRefreshUIIntercepter.onInterceptPullToRefreshUI()){
			return;
		}
		if(mRefreshView != null && !mRefreshDisabled){
			mIsStarting = true;
			mRefreshView.setRefreshing();
			mIsStarting = false;
		}
	}

	@Override
	protected void onCompleteRefresh() {
		if(mRefreshView != null){
			mRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void disableRefresh() {
		mRefreshDisabled = true;
	}

	@Override
	public void enableRefresh() {
		mRefreshDisabled = false;
	}

	@Override
	public boolean isRefreshDisabled() {
		return mRefreshDisabled;
	}

	@Override
	public boolean isRefreshing() {
		return mRefreshView != null && mRefreshView.isRefreshing();
	}
}
