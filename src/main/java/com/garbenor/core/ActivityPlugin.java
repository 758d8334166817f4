package com.garbenor.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * A part of an activity registered with BaseActivity.registerPlugin: it hears the activity's
 * lifecycle. All hooks are no-ops by default. An activity group may attach one by hand
 * (onAttachActivity).
 */
public abstract class ActivityPlugin<T extends Activity> implements ActivityBasePlugin {

	protected T mActivity;

	@SuppressWarnings("unchecked")
	final void attachActivity(BaseActivity activity) {
		mActivity = (T) activity;
		onAttachActivity(mActivity);
	}

	public T getActivity() {
		return mActivity;
	}

	protected void onAttachActivity(T activity) {
	}

	protected void onCreate(Bundle savedInstanceState) {
	}

	protected void onPostCreate(Bundle savedInstanceState) {
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onDestroy() {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * True takes the back key: the activity does not handle it.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Sees each touch before the activity's views; true consumes it.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}
}
