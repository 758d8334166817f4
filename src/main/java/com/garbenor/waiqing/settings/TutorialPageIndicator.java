package com.garbenor.waiqing.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each tutorial page; the current page's dot is drawn full, the others
 * faint.
 */
public class TutorialPageIndicator extends View{
	
	private int mPageCount;
	private int mPageCurrent;
	private int mSelectColor = Color.WHITE;
	private int mNormalColor = Color.WHITE;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public TutorialPageIndicator(Context context) {
		super(context);
	}
	
	public TutorialPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setPageCount(int count){
		mPageCount = count;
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
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mPageCount <= 0){
			return;
		}
		float radius = getHeight() / 4f;
		float space = radius * 4;
		float startX = (getWidth() - space * (mPageCount - 1)) / 2f;
		for(int i = 0;i < mPageCount;i++){
			mPaint.setColor(i == mPageCurrent ? mSelectColor : mNormalColor);
			mPaint.setAlpha(i == mPageCurrent ? 255 : 100);
			canvas.drawCircle(startX + i * space, getHeight() / 2f, radius, mPaint);
		}
	}
}
