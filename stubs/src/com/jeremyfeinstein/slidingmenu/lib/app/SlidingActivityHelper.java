// Stand-in for the SlidingMenu library (not on Maven Central): puts an activity's window content (or,
// with the sliding action bar disabled, its content view) above a SlidingMenu whose menu is the
// behind content view. onPostCreate attaches it; Back closes an open menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {
	private final Activity mActivity;
	private SlidingMenu mSlidingMenu;
	private View mViewAbove;
	private boolean mSlidingActionBarEnabled = true;
	private boolean mOpenOnAttach;

	public SlidingActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		mSlidingMenu = new SlidingMenu(mActivity);
		mOpenOnAttach = savedInstanceState != null && savedInstanceState.getBoolean("SlidingActivityHelper.open");
	}

	public void onPostCreate(Bundle savedInstanceState) {
		if (mSlidingMenu.getParent() != null) {
			return;
		}
		ViewGroup host = mSlidingActionBarEnabled ? (ViewGroup) mActivity.getWindow().getDecorView()
				: (ViewGroup) mActivity.findViewById(android.R.id.content);
		ViewGroup page;
		if (mSlidingActionBarEnabled) {
			View child = host.getChildAt(0);
			host.removeView(child);
			mSlidingMenu.setContent(child);
		} else {
			page = new android.widget.FrameLayout(mActivity);
			while (host.getChildCount() > 0) {
				View child = host.getChildAt(0);
				host.removeView(child);
				page.addView(child);
			}
			mSlidingMenu.setContent(page);
		}
		host.addView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (mOpenOnAttach) {
			mSlidingMenu.showMenu();
		}
	}

	public View findViewById(int id) {
		return mSlidingMenu == null ? null : mSlidingMenu.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("SlidingActivityHelper.open", mSlidingMenu.isMenuShowing());
	}

	/** The page that slides; it is taken from the window when the helper attaches. */
	public void registerAboveContentView(View v, LayoutParams params) {
		mViewAbove = v;
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mSlidingActionBarEnabled = slidingActionBarEnabled;
	}

	public void setBehindContentView(View view, LayoutParams layoutParams) {
		mSlidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			return true;
		}
		return false;
	}
}
