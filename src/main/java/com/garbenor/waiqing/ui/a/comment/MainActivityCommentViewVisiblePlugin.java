/*
 * Hides the enclosing MainActivity's tab view for this activity's class while a comment-edit
 * plugin reports itself visible, and shows it again when it hides. Other plugins, and activities
 * whose parent is not a MainActivity, are ignored.
 */
package com.garbenor.waiqing.ui.a.comment;

import android.app.Activity;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.ui.VisibleChangePlugin;

public class MainActivityCommentViewVisiblePlugin extends ActivityPlugin<BaseActivity>
			implements VisibleChangePlugin{

	@SuppressWarnings("unchecked")
	@Override
	public void onVisibleChanged(Object plugin, boolean visible) {
		if(CommentEditActivityPlugin.class.isInstance(plugin)){
			Activity main = mActivity.getParent();
			
			if(main != null && (main instanceof MainActivity)){
				if(visible){
					((MainActivity)main).hideTabView(mActivity.getClass());
				}else{
					((MainActivity)main).showTabView(mActivity.getClass());
				}
			}
		}
	}
}
