// Stand-in for the SlidingMenu library (not on Maven Central): the page (above view) over a menu (behind
// view) that covers the left or right side less the behind offset. showMenu()/showContent() open and
// close it at once; while open, a tap on the uncovered part of the page closes it. With
// TOUCHMODE_NONE the page can't be dragged to open the menu (no touch mode here drags it).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final CustomViewAbove mViewAbove;
	private final CustomViewBehind mViewBehind;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_NONE;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private float mPercentOpen;
	private OnClosedListener mOnClosedListener;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewBehind = new CustomViewBehind(context);
		mViewAbove = new CustomViewAbove(context);
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewBehind.setVisibility(INVISIBLE);
		setWillNotDraw(false);
	}

	/** Puts the page into the above view. */
	public void setContent(View view) {
		mViewAbove.removeAllViews();
		mViewAbove.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Puts the menu into the behind view. */
	public void setMenu(View view) {
		mViewBehind.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mViewBehind.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public CustomViewAbove getAboveView() {
		return mViewAbove;
	}

	public View getBehindView() {
		return mViewBehind;
	}

	public void setMode(int mode) {
		mMode = mode;
		setBehindOffset(mBehindOffset);
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/** The menu's margin on the page's side: its layout gives it the width it shows at, the same in every pass. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		LayoutParams lp = (LayoutParams) mViewBehind.getLayoutParams();
		lp.leftMargin = mMode == RIGHT ? offset : 0;
		lp.rightMargin = mMode == RIGHT ? 0 : offset;
		requestLayout();
	}

	/** Kept for the caller; the menu isn't faded here. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mViewBehind.mTransformer = transformer;
	}

	public void setAboveCanvasTransformer(CanvasTransformer transformer) {
		mViewAbove.mTransformer = transformer;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mPercentOpen > 0;
	}

	public void showMenu() {
		setPercentOpen(1);
	}

	public void showContent() {
		boolean wasOpen = isMenuShowing();
		setPercentOpen(0);
		if (wasOpen && mOnClosedListener != null) {
			mOnClosedListener.onClosed();
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setPercentOpen(float percent) {
		mPercentOpen = percent;
		mViewAbove.mPercentOpen = percent;
		mViewBehind.mPercentOpen = percent;
		mViewBehind.setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
		mViewAbove.setTranslationX(mViewAbove.isScroll() ? (mMode == RIGHT ? -1 : 1) * menuWidth() * percent : 0);
		mViewAbove.invalidate();
		mViewBehind.invalidate();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		setPercentOpen(mPercentOpen);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPercentOpen > 0 && mShadowDrawable != null && mShadowWidth > 0) {
			int edge = mMode == RIGHT ? mViewBehind.getLeft() : mViewBehind.getRight();
			int left = mMode == RIGHT ? edge - mShadowWidth : edge;
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isMenuShowing()) {
			return false;
		}
		float x = ev.getX();
		return x < mViewBehind.getLeft() || x >= mViewBehind.getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return isMenuShowing() || super.onTouchEvent(ev);
	}

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnClosedListener {
		void onClosed();
	}
}
