package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garbenor.waiqing.utils.WUtils;

/**
 * A filled dot
 */
public class DotDrawable extends EmptyDrawable{
	
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public DotDrawable(int color){
		mPaint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, mPaint);
	}
	
	@Override
	public int getIntrinsicWidth() {
		return WUtils.dipToPixel(6);
	}
	
	@Override
	public int getIntrinsicHeight() {
		return WUtils.dipToPixel(6);
	}
}
