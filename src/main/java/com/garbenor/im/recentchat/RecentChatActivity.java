package com.garbenor.im.recentchat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;

/**
 * The recent chats, refreshed on each change. A tap opens the row through the launch plugins,
 * else the chat of its activity type.
 */
public class RecentChatActivity extends PullToRefreshActivity implements OnChildViewClickListener,
		AdapterView.OnItemLongClickListener{
	
	protected RecentChatAdapter mRecentChatAdapter;
	private Object mTag;
	private boolean mUseReadMessageValueLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsCreateRefresh(false);
		super.onCreate(savedInstanceState);
		mPullToRefreshPlugin.setOnItemLongClickListener(this);
		mEventManager.addEventListener(EventCode.UnreadMessageCountChanged, this);
		RecentChatManager.getInstance().asyncLoadDataNotify();
	}
	
	@Override
	protected void onDestroy() {
		mEventManager.removeEventListener(EventCode.UnreadMessageCountChanged, this);
		super.onDestroy();
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mRecentChatAdapter = onCreateRecentChatAdapter();
		mRecentChatAdapter.setOnChildViewClickListener(this);
		mRecentChatAdapter.replaceAll(RecentChatManager.getInstance().getAllRecentChat());
		return mRecentChatAdapter;
	}
	
	protected RecentChatAdapter onCreateRecentChatAdapter(){
		return new RecentChatAdapter(this);
	}
	
	/**
	 * Opening a row also clears its unread count.
	 */
	protected void useReadMessageValueLoader(){
		mUseReadMessageValueLoader = true;
	}
	
	public void setTag(Object tag){
		mTag = tag;
	}
	
	public Object getTag(){
		return mTag;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		refresh();
		completeRefresh();
	}
	
	private void refresh(){
		if(mRecentChatAdapter != null){
			mRecentChatAdapter.replaceAll(RecentChatManager.getInstance().getAllRecentChat());
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isEventCode(EventCode.UnreadMessageCountChanged)){
			refresh();
		}else{
			super.onEventRunEnd(event);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View view) {
		if(obj instanceof RecentChat){
			onItemClick((RecentChat) obj);
		}else{
			super.onItemClick(parent, obj, view);
		}
	}
	
	protected void onItemClick(RecentChat recentChat){
		if(mUseReadMessageValueLoader){
			RecentChatManager.getInstance().clearUnreadMessageCount(recentChat.getId());
		}
		for(RecentChatLaunchPlugin p : XApplication.getManagers(RecentChatLaunchPlugin.class)){
			if(p.onLaunchRecentChat(this, recentChat)){
				return;
			}
		}
		int type = recentChat.getActivityType();
		if(type >= ActivityType.SingleChat && type <= ActivityType.Discussion){
			ActivityType.launchChatActivity(this, type, recentChat.getId(), recentChat.getName());
		}
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View view) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}
