package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.utils.WUtils;

/**
 * Shows the function's unread count on the bottom button
 */
public class TabButtonUnreadActivityPlugin extends ActivityPlugin<BaseActivity> implements EventManager.OnEventListener{
	
	private TabButtonAdapter mAdapter;
	private String mTabButtonId;
	
	public TabButtonUnreadActivityPlugin(TabButtonAdapter adapter,String tabButtonId){
		mAdapter = adapter;
		mTabButtonId = tabButtonId;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		AndroidEventManager.getInstance().addEventListener(WQEventCode.Notify_Function_Unread_Changed, this);
		updateUnread();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(WQEventCode.Notify_Function_Unread_Changed, this);
	}
	
	private void updateUnread(){
		WUtils.updateUnreadUI(mAdapter, mTabButtonId, WUtils.getFunId(mActivity));
	}

	@Override
	public void onEventRunEnd(Event event) {
		updateUnread();
	}
}
