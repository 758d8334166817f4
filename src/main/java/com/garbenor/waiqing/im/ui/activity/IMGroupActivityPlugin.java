/*
 * Shows two lists on a pull-to-refresh screen: roster friends in mOrgGroupAdapter and group chats
 * in mAdapter. Both are filled from RosterServicePlugin when the plugin attaches. After that, only
 * the group list follows IM_GroupChatListChanged events. A click on a group opens a group chat,
 * and a click on a contact opens a discussion chat. A long click on a group opens a shared popup
 * and stores the pressed group in its tag, and the popup's action then pushes a delete or quit
 * event for that group.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.common.pulltorefresh.OnItemLongClickPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.ActivityEventHandler;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivity.GroupAdapter;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivity.OrgGroupAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IMGroupActivityPlugin extends ActivityPlugin<PullToRefreshActivity> 
								   implements ActivityEventHandler,OnItemClickPlugin,
								   				OnItemLongClickPlugin,OnClickListener{
	private GroupAdapter mAdapter;
	private OrgGroupAdapter mOrgGroupAdapter=new OrgGroupAdapter();
	
	private PopupWindow mPopupWindow;
	
	public IMGroupActivityPlugin() {
		super();
		mAdapter=new GroupAdapter();
	}
	
	/**
	 * Builds a new list on each call, with the friends adapter first and the group adapter second.
	 */
	public List<SetBaseAdapter<?>> getAdapters(){
		List<SetBaseAdapter<?>> list=new ArrayList<SetBaseAdapter<?>>();
		list.add(mOrgGroupAdapter);
		list.add(mAdapter);
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		
		// Both lists are read once from the roster at attach time.
		Collection<IMGroup> collection=RosterServicePlugin.getInterface().getGroups();
		// The friends adapter is never refilled later, so it keeps this snapshot until the plugin
		// is attached again.
		mOrgGroupAdapter.replaceAll(RosterServicePlugin.getInterface().getFriends());
		mAdapter.replaceAll(collection);
		
		// Each adapter gets its own CheckNoResultItemObserver bound to the activity's
		// pull-to-refresh plugin.
		mAdapter.registerItemObserver(
				new CheckNoResultItemObserver(mActivity.getPullToRefreshPlugin()));
		mOrgGroupAdapter.registerItemObserver(
				new CheckNoResultItemObserver(mActivity.getPullToRefreshPlugin()));
		
		// The subscription is what makes onHandleEventEnd receive group-list changes.
		mActivity.registerActivityEventHandlerEx(
				RosterServicePlugin.IM_GroupChatListChanged, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		// Other event codes are ignored. The Collection carried by the event replaces the whole
		// group list rather than merging into it.
		if(event.getEventCode() == RosterServicePlugin.IM_GroupChatListChanged){
			Collection<IMGroup> collection=event.findParam(Collection.class);
			mAdapter.replaceAll(collection);
		}
	}

	@Override
	public boolean onItemClicked(AdapterView<?> parent, Object obj, View view) {
		// Returning false for any other item type leaves the click unhandled.
		if(obj instanceof IMGroup){
			IMGroup group=(IMGroup) obj;
			ActivityType.launchChatActivity(mActivity,ActivityType.GroupChat , 
					group.getId(), group.getName());
			return true;
		}else if(obj instanceof IMContact){
			IMContact contact=(IMContact) obj;
			ActivityType.launchChatActivity(mActivity,ActivityType.Discussion , 
					contact.getId(), contact.getName());
			return true;
		}
		return false;
	}

	@Override
	public boolean onItemLongClicked(AdapterView<?> parent, Object obj,
			View view) {
		if(obj instanceof IMGroup){
			IMGroup group=(IMGroup) obj;
			// The popup is 100 by 52 dip. It is created on the first long click and reused after
			// that, so its click listener is attached only once.
			if(mPopupWindow == null){
				mPopupWindow=WUtils.createPopupWindow(mActivity, 
						R.layout.common_popup,
						WUtils.dipToPixel(100),
		        		WUtils.dipToPixel(52));
				mPopupWindow.getContentView().findViewById(R.id.viewAdd).setOnClickListener(this);
			}
            // Each long click overwrites the tag, so onClick always acts on the most recently
            // long-pressed group.
            mPopupWindow.getContentView().setTag(group);
            TextView tvAdd=(TextView)mPopupWindow.getContentView().findViewById(R.id.tvAdd);
            // The label depends on the local user's member role: "1" shows delete and any other
            // value shows quit. A null role also shows quit, because "1".equals(null) is false.
            if("1".equals(group.getMemberRole(IMKernel.getLocalUser()))){
            	tvAdd.setText(R.string.delete_group);
            }else{
            	tvAdd.setText(R.string.quit_group);
            }
			SystemUtils.showPopupWindowByListItem(mPopupWindow, mActivity.getListView(), view);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewAdd){
			// The event pushed is chosen by isSelfAdmin(), not by the role value used for the
			// label. Only the group id is sent.
			IMGroup group=(IMGroup) mPopupWindow.getContentView().getTag();
			if(group.isSelfAdmin()){
				mActivity.pushEvent(RosterServicePlugin.IM_DeleteGroupChat, 
						new Object[]{group.getId()});
			}else{
				mActivity.pushEvent(RosterServicePlugin.IM_QuitGroupChat, 
						new Object[]{group.getId()});
			}
			mPopupWindow.dismiss();
		}
	}
}
