package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page, the current one in the select color.
 */
public class PageIndicator extends View{

	private int mPageCount;
	private int mPageCurrent;
	private int mSelectColor = Color.WHITE;
	private int mNormalColor = 0x80ffffff;
	private int mIndicatorSize;
	private int mIndicatorSpacing;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mIndicatorSize = (int)(6 * density);
		mIndicatorSpacing = (int)(6 * density);
	}
	
	public void setPageCount(int count){
		mPageCount = count;
		requestLayout();
		invalidate();
	}
	
	public void setPageCurrent(int current){
		mPageCurrent = current;
		invalidate();
	}
	
	public void setSelectColor(int color){
		mSelectColor = color;
		invalidate();
	}
	
	public void setNormalColor(int color){
		mNormalColor = color;
		invalidate();
	}
	
	public void setIndicatorSize(int size){
		mIndicatorSize = size;
		requestLayout();
		invalidate();
	}
	
	public void setIndicatorSpacing(int spacing){
		mIndicatorSpacing = spacing;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mPageCount > 0 ? mPageCount * mIndicatorSize + (mPageCount - 1) * mIndicatorSpacing : 0;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), 
				resolveSize(mIndicatorSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = mPageCount * mIndicatorSize + Math.max(mPageCount - 1, 0) * mIndicatorSpacing;
		float x = (getWidth() - width) / 2f + mIndicatorSize / 2f;
		float y = getHeight() / 2f;
		for(int i = 0; i < mPageCount; i++){
			mPaint.setColor(i == mPageCurrent ? mSelectColor : mNormalColor);
			canvas.drawCircle(x, y, mIndicatorSize / 2f, mPaint);
			x += mIndicatorSize + mIndicatorSpacing;
		}
	}
}
