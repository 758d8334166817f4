package com.garbenor.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garbenor.utils.SystemUtils;

/**
 * The screen of a whole activity: a title bar above a frame holding the activity's layout.
 */
public class ActivityScreen extends BaseScreen {

	protected FrameLayout mViewContent;

	public ActivityScreen(Activity activity, BaseActivity.BaseAttribute baseAttribute) {
		super(activity, baseAttribute);
	}

	@Override
	protected void onCreate() {
		// Without its own content view an activity still gets the layout it names (web pages).
		if (!mBaseAttribute.mSetContentView && mBaseAttribute.mActivityLayoutId == 0) {
			return;
		}
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		// A screen without a title keeps the bar hidden, so what the code puts in it has a place.
		mViewTitle = new RelativeLayout(mActivity);
		mViewTitle.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
		root.addView(mViewTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				SystemUtils.dipToPixel(mActivity, 48)));
		mViewContent = new FrameLayout(mActivity);
		root.addView(mViewContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (mBaseAttribute.mActivityLayoutId != 0) {
			mActivity.getLayoutInflater().inflate(mBaseAttribute.mActivityLayoutId, mViewContent, true);
		}
		// A layout with a viewTitle of its own places the title bar there (over what it draws behind the bar).
		View place = mViewContent.findViewById(com.garbenor.library.R.id.viewTitle);
		if (place != null && mBaseAttribute.mHasTitle) {
			android.view.ViewGroup parent = (android.view.ViewGroup) place.getParent();
			root.removeView(mViewTitle);
			parent.addView(mViewTitle, parent.indexOfChild(place), place.getLayoutParams());
			parent.removeView(place);
		}
		mActivity.setContentView(root);
		if (mBaseAttribute.mHasTitle) {
			initTitle();
		} else {
			mViewTitle.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * The frame under the title that holds the activity's layout.
	 */
	public FrameLayout getContentView() {
		return mViewContent;
	}

	void addContentStatusView(View v, FrameLayout.LayoutParams lp) {
		if (mViewContent != null) {
			mViewContent.addView(v, lp);
		} else {
			mActivity.addContentView(v, lp);
		}
	}
}
