/*
 * Puts an empty header row above the ListView inside the pull-to-refresh view with id prlv. When
 * loading ends, it sets the row's height to 45 dp if the listener asks for a higher list, and to 0
 * otherwise. The header is added only once, at attach, so later calls change only its layout
 * height. Nothing happens when loading starts.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class AutoChangeListViewHeaderViewPlugin extends ActivityPlugin<BaseActivity> implements LookSubordinatePlugin.LookSubordinateViewAnimateListener {
	private AutoChangeListViewListener listener;
	
	/**
	 * Takes the listener from the activity if it implements it, and otherwise from its parent. If
	 * neither does, the header keeps height 0.
	 */
	public AutoChangeListViewHeaderViewPlugin setMarginListener(Activity activity) {
		if (activity instanceof AutoChangeListViewListener) {
			listener = (AutoChangeListViewListener) activity;
		}else if (activity.getParent() != null) {
			if (activity.getParent() instanceof AutoChangeListViewListener) {
				listener = (AutoChangeListViewListener) activity.getParent();
			}
		}
		return this;
	} 
	
	View headerview; 
	ListView listView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);

		PullToRefreshAdapterViewBase<ListView> refreshableListView = (PullToRefreshAdapterViewBase<ListView>) activity.findViewById(R.id.prlv);
		headerview = new View(activity);
		// Starts at height 0, so the list looks unchanged until loading stops for the first time.
		headerview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SystemUtils.dipToPixel(mActivity, 0)));
		listView = refreshableListView.getRefreshableView();
		listView.addHeaderView(headerview);
	}
	
	@Override
	public void startLoadingProgressAnimate() {}

	@Override
	public void stopLoadingProgressAnimate() {
		if (listener != null) {
			// Edits the existing params and sets them back, so the list lays out the new height.
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerview.getLayoutParams();
			layoutParams.height = listener.whetherHigherListView()?SystemUtils.dipToPixel(mActivity, 45):0;
			headerview.setLayoutParams(layoutParams);
		}
	}
	
	public interface AutoChangeListViewListener{
		public boolean whetherHigherListView();//是否调用高抬头
	}
}
