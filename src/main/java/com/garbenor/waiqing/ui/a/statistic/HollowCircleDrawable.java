package com.garbenor.waiqing.ui.a.statistic;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garbenor.waiqing.utils.WUtils;

/**
 * A ring in one colour (the group marker of statistic lists), 12dp with a 2dp stroke.
 */
public class HollowCircleDrawable extends Drawable{

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSize = WUtils.dipToPixel(12);

	public HollowCircleDrawable(int color){
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(WUtils.dipToPixel(2));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float stroke = mPaint.getStrokeWidth();
		float r = Math.min(b.width(), b.height()) / 2f - stroke / 2f;
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.max(0, r), mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
