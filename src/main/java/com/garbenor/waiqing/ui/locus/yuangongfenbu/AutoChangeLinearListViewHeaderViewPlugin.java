/*
 * When the parent's loading ends, sets the top padding of the view with id llv to 50 dp if the
 * listener asks for a higher list, and to 5 dp otherwise. Nothing happens when loading starts.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;

import com.linearlistview.LinearListView;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class AutoChangeLinearListViewHeaderViewPlugin extends ActivityPlugin<BaseActivity> implements LookSubordinatePlugin.LookSubordinateViewAnimateListener {
	private AutoChangeLinearListViewListener listener;
	
	/**
	 * Uses the activity itself if it implements the listener, and otherwise its parent. If neither
	 * does, the listener stays null and stopLoadingProgressAnimate leaves the padding alone.
	 */
	public AutoChangeLinearListViewHeaderViewPlugin setMarginListener(Activity activity) {
		if (activity instanceof AutoChangeLinearListViewListener) {
			listener = (AutoChangeLinearListViewListener) activity;
		}else if (activity.getParent() != null) {
			if (activity.getParent() instanceof AutoChangeLinearListViewListener) {
				listener = (AutoChangeLinearListViewListener) activity.getParent();
			}
		}
		return this;
	} 
	
	LinearListView llv;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Looked up once on attach, and stopLoadingProgressAnimate relies on it being set.
		llv = (LinearListView) activity.findViewById(R.id.llv);
	}
	
	@Override
	public void startLoadingProgressAnimate() {}

	@Override
	public void stopLoadingProgressAnimate() {
		if (listener != null) {
			llv.setPadding(llv.getPaddingLeft(), SystemUtils.dipToPixel(mActivity, listener.whetherHigherListView()?50:5) , llv.getPaddingRight(), llv.getPaddingBottom());
		}
	}
	
	public interface AutoChangeLinearListViewListener{
		public boolean whetherHigherListView();//是否调用高抬头
	}
}
