/*
 * Plugin that scopes a ListItemActivity to one user, by default the local IM user. It adds that
 * user as the "uid" request parameter, uses that user's name as the title, and reloads whenever a
 * time range is picked. Drafts are offered only when the user is the local one.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;

public class UserListItemActivityPlugin<Item> extends ActivityPlugin<ListItemActivity<Item>> implements 
		ListItemActivity.SetTitlePlugin,
		TimeMenuActivityPlugin.OnChooseTimeListener,
		TimeMenuActivityPlugin.OnTitleUpdateListener,
		ListItemActivity.DraftUsePlugin{
	
	private String mUserId;
	
	public UserListItemActivityPlugin(String userId){
		mUserId = userId;
		// An empty id falls back to the local user, so "uid" always names someone.
		if(TextUtils.isEmpty(mUserId)){
			mUserId = IMKernel.getLocalUser();
		}
	}
	
	@Override
	protected void onAttachActivity(ListItemActivity<Item> activity) {
		super.onAttachActivity(activity);
		activity.registerPlugin(new SimpleHttpParamActivityPlugin("uid", mUserId));
	}

	@Override
	public void onSetTitle(TextView tvTitle) {
		// The title is set only for a top-level activity; when embedded in a parent, the title is
		// left alone. It prefers the "uname" extra passed by the search screen and otherwise uses
		// the cached vCard name.
		if(mActivity.getParent() == null){
			String name = mActivity.getIntent().getStringExtra("uname");
			if(TextUtils.isEmpty(name)){
				name = VCardProvider.getInstance().getCacheName(mUserId);
			}
			tvTitle.setText(name);
		}
	}

	@Override
	public void onUpdateTitle(TimeMenuActivityPlugin plugin, String title) {
		
	}

	@Override
	public void onTimeChoosed(long start, long end) {
		mActivity.startRefresh();
	}
	
	@Override
	public boolean onCheckUseDraft() {
		return IMKernel.isLocalUser(mUserId);
	}
	
}
