package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

/**
 * The settings of a group chat (extras id, name): its members, its name, clearing its messages
 * and quitting (deleting, for its creator).
 */
public class GroupChatInfoActivity extends SingleChatInfoActivity{
	
	private TextView mViewMember;
	private TextView mViewName;
	private TextView mViewClear;
	private TextView mViewQuit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		mViewMember = addRow(ll, getString(com.garbenor.library.R.string.group_member));
		mViewName = addRow(ll, getIntent().getStringExtra("name"));
		mViewClear = addRow(ll, getString(com.garbenor.library.R.string.delete_record));
		IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
		mViewQuit = addRow(ll, getString(group != null && group.isSelfAdmin()
				? com.garbenor.library.R.string.delete_group : com.garbenor.library.R.string.quit_group));
		((ActivityScreen) getBaseScreen()).getContentView().removeAllViews();
		((ActivityScreen) getBaseScreen()).getContentView().addView(ll);
		// renamed here: the title and the name row show the new name
		registerActivityEventHandlerEx(RosterServicePlugin.IM_ChangeGroupChatName, new ActivityEventHandler() {
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				if(event.isSuccess() && mId.equals(event.getParamAtIndex(0))){
					String name = (String) event.getParamAtIndex(1);
					getIntent().putExtra("name", name);
					setTitle(name);
					mViewName.setText(name);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v == mViewMember){
			SystemUtils.launchIDActivity(this, WQGroupMemberActivity.class, mId);
		}else if(v == mViewName){
			SystemUtils.launchIDAndNameActivity(this, EditGroupNameActivity.class, mId, getIntent().getStringExtra("name"));
		}else if(v == mViewClear){
			pushEvent(EventCode.DB_DeleteMessage, mId);
		}else if(v == mViewQuit){
			IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
			pushEventSuccessFinish(group != null && "1".equals(group.getMemberRole(IMKernel.getLocalUser()))
					? RosterServicePlugin.IM_DeleteGroupChat : RosterServicePlugin.IM_QuitGroupChat, com.garbenor.library.R.string.success, mId);
		}
	}
}
