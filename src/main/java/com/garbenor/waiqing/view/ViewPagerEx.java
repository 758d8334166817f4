package com.garbenor.waiqing.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that, by default, keeps its parents from taking a touch gesture once it started on
 * the pager, so nested horizontal scrolling stays in the pager. setUseDisallowInterceptTouch(false)
 * lets the parents intercept again.
 */
public class ViewPagerEx extends ViewPager{

	private boolean mUseDisallowInterceptTouch = true;

	public ViewPagerEx(Context context) {
		super(context);
	}

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUseDisallowInterceptTouch(boolean use){
		mUseDisallowInterceptTouch = use;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(mUseDisallowInterceptTouch && getParent() != null){
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if(action == MotionEvent.ACTION_DOWN){
				getParent().requestDisallowInterceptTouchEvent(true);
			}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
