/*
 * Lets the user rename a group chat: the field is prefilled from the intent's name extra, and the
 * submit button sends the trimmed name with the group id from the id extra as an
 * IM_ChangeGroupChatName event through pushEventSuccessFinish.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.waiqing.activity.SingleLineEditActivity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing_core.R;

public class EditGroupNameActivity extends SingleLineEditActivity{

	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		mEditText.setText(getIntent().getStringExtra("name"));
		getTabButtonAdapter().addItem(new TabButtonAdapter.TabButtonInfo(getString(R.string.submit), R.drawable.tab_btn_done)
			.setClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String groupName = mEditText.getText().toString().trim();
					// A name of only whitespace trims to empty and is rejected with a toast
					// instead of being sent.
					if(!TextUtils.isEmpty(groupName)){
						pushEventSuccessFinish(RosterServicePlugin.IM_ChangeGroupChatName, R.string.toast_modify_success, 
								mId,groupName);
					}else{
						mToastManager.show(R.string.toast_content_can_not_empty);
					}
				}
			}));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The text title is cleared so that the string resource id below sets the title.
		ba.mTitleText = null;
		ba.mTitleTextStringId = R.string.chatinfo_group_name;
	}
	
}
