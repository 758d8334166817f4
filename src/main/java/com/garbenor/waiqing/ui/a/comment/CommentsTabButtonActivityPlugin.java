/*
 * Adds a latest comments tab to a shared tab button adapter and opens the configured comment
 * activity when that tab is tapped. On attach it adds the tab and registers a
 * TabButtonUnreadActivityPlugin under the same label. Clicks are matched by that label text.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonUnreadActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class CommentsTabButtonActivityPlugin extends ActivityPlugin<BaseActivity> implements TabButtonClickActivityPlugin{
	
	private TabButtonAdapter mAdapter;
	private Class<?> mCommentActivityClass;
	
	public CommentsTabButtonActivityPlugin(TabButtonAdapter adapter){
		mAdapter = adapter;
	}
	
	public CommentsTabButtonActivityPlugin setCommentActivityClass(Class<?> commentActivityClass){
		mCommentActivityClass = commentActivityClass;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mAdapter.addItem(R.string.latest_comments, R.drawable.tab_btn_chat);
		activity.registerPlugin(new TabButtonUnreadActivityPlugin(mAdapter, activity.getString(R.string.latest_comments)));
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo tabInfo) {
		// Tabs are identified by their label text, so the id compared here must equal the string
		// added in onAttachActivity. It returns true only for this tab, and
		// setCommentActivityClass has to have been called first.
		if(tabInfo.getId().equals(WUtils.getString(R.string.latest_comments))){
			SystemUtils.launchActivity(mActivity, mCommentActivityClass);
			return true;
		}
		return false;
	}
}
