/*
 * Hides or shows the horizontal tab-button list (view id hlv) whenever a comment-editing plugin
 * reports a visibility change. On the first callback where the list can be found, it is looked up
 * in the parent activity (tab mode) or in this activity, then wrapped in a TabButtonViewHideable
 * and cached for later callbacks.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import android.app.Activity;
import android.view.View;

import com.garbenor.adapter.Hideable;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.VisibleChangePlugin;
import com.garbenor.waiqing.ui.a.comment.CommentEditActivityPlugin;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

public class TabButtonViewCommentPlugin extends ActivityPlugin<BaseActivity> implements VisibleChangePlugin{

	private boolean mTabActivity;
	private Hideable mHideable;
	
	/**
	 * The default constructor assumes the activity is hosted inside a tab activity.
	 */
	public TabButtonViewCommentPlugin(){
		this(true);
	}
	
	public TabButtonViewCommentPlugin(boolean tabActivity){
		mTabActivity = tabActivity;
	}
	
	@Override
	public void onVisibleChanged(Object obj, boolean visible){
		// The lookup is retried on every callback until the view is found, because the list may
		// not exist yet.
		if(mHideable == null){
			if(mTabActivity){
				Activity parent = mActivity.getParent();
				if(parent != null){
					View v = parent.findViewById(R.id.hlv);
					if(v != null){
						mHideable = new TabButtonViewHideable((HListView)v);
					}
				}
			}else{
				View v = mActivity.findViewById(R.id.hlv);
				if(v != null){
					mHideable = new TabButtonViewHideable((HListView)v);
				}
			}
		}
		if(mHideable != null){
			// Only CommentEditActivityPlugin changes toggle the strip, and they invert it: while
			// the comment editor is visible, the tabs are hidden.
			if(CommentEditActivityPlugin.class.isInstance(obj)){
				mHideable.setIsShow(!visible);
			}
		}
	}
	
}
