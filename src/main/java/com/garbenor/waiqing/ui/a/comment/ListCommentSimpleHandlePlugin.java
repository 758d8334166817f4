package com.garbenor.waiqing.ui.a.comment;

import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.waiqing.activity.fun.ListItemActivity;

/**
 * Shows the comments under each record of a list screen: the screen's item adapter is wrapped by
 * the ListCommentPlugin (register this at the head so it wraps the bare item adapter), and the
 * loaded comments are forgotten when the list is refreshed.
 */
public class ListCommentSimpleHandlePlugin<T extends IDObject & ListCommentPlugin.ListCommentItemBase>
		extends ActivityPlugin<BaseActivity>
		implements ListItemActivity.SetAdapterWrapPlugin,PullToRefreshPlugin.PullToRefeshStatusListener{

	private ListCommentPlugin<T> mListCommentPlugin;
	private ListCommentPlugin.CommentAdapterCallback<T> mCallback;

	public ListCommentSimpleHandlePlugin(ListCommentPlugin<T> plugin,ListCommentPlugin.CommentAdapterCallback<T> callback){
		mListCommentPlugin = plugin;
		mCallback = callback;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		if(activity instanceof PullToRefreshActivity){
			((PullToRefreshActivity)activity).getPullToRefreshPlugin().addPullToRefreshStatusListener(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public BaseAdapter onWrapSetAdapter(BaseAdapter adapter) {
		if(adapter instanceof SetBaseAdapter){
			return mListCommentPlugin.wrapListItemAdapter((SetBaseAdapter<T>)adapter, mCallback);
		}
		return adapter;
	}

	@Override
	public void onRefreshEventEnd(Event event) {
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
		if(event.isSuccess()){
			mListCommentPlugin.clearCommentInfo();
		}
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}
}
