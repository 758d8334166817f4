package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

/**
 * Draws a text (e.g. a tag at the right of a TextView)
 */
public class TextDrawable extends EmptyDrawable{
	
	private String mText;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public TextDrawable(TextView tv,String text,int color,int textSize){
		mText = text;
		mPaint.setColor(color);
		mPaint.setTextSize(textSize);
		mPaint.setTypeface(tv.getTypeface());
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float y = b.exactCenterY() - (fm.ascent + fm.descent) / 2;
		canvas.drawText(mText, b.left, y, mPaint);
	}
	
	@Override
	public int getIntrinsicWidth() {
		return (int) Math.ceil(mPaint.measureText(mText));
	}
	
	@Override
	public int getIntrinsicHeight() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
}
