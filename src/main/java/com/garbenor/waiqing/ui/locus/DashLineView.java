package com.garbenor.waiqing.ui.locus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical line of one dash drawable repeated from the top down, centred horizontally.
 */
public class DashLineView extends View{

	private Drawable mDash;

	public DashLineView(Context context) {
		super(context);
	}

	public DashLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDashResId(int resId){
		mDash = resId == 0 ? null : getResources().getDrawable(resId);
		invalidate();
	}

	private int getDashHeight(){
		return mDash == null ? 0 : mDash.getIntrinsicHeight();
	}

	/**
	 * When the line goes on into the next row, the row's height is rounded up to whole dashes so the
	 * next row's dashes follow on; otherwise the height stays.
	 */
	public int getFixHeight(int height, boolean hasNextGap){
		int dash = getDashHeight();
		if(!hasNextGap || dash <= 0){
			return height;
		}
		return (height + dash - 1) / dash * dash;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int dash = getDashHeight();
		if(dash <= 0){
			return;
		}
		int w = mDash.getIntrinsicWidth();
		if(w <= 0){
			w = getWidth();
		}
		int left = (getWidth() - w) / 2;
		for(int top = 0; top < getHeight(); top += dash){
			mDash.setBounds(left, top, left + w, top + dash);
			mDash.draw(canvas);
		}
	}
}
