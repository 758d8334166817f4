// Stand-in for the circular-progress-drawable library (not on Maven Central): a thin outline circle with
// a ring arc over it that covers progress (0..1) of the circle, starting at the top.
package com.sefford.circularprogressdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircularProgressDrawable extends Drawable {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcBounds = new RectF();
	private final int mOutlineColor;
	private final int mRingColor;
	private final int mRingWidth;
	private int mOutlineWidth;
	private float mProgress;

	CircularProgressDrawable(int outlineColor, int ringColor, int ringWidth) {
		mOutlineColor = outlineColor;
		mRingColor = ringColor;
		mRingWidth = ringWidth;
		mOutlineWidth = ringWidth;
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setOutlineWidth(int outlineWidth) {
		mOutlineWidth = outlineWidth;
		invalidateSelf();
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float inset = Math.max(mRingWidth, mOutlineWidth) / 2f;
		float size = Math.min(b.width(), b.height()) - 2 * inset;
		float left = b.exactCenterX() - size / 2, top = b.exactCenterY() - size / 2;
		mArcBounds.set(left, top, left + size, top + size);
		mPaint.setColor(mOutlineColor);
		mPaint.setStrokeWidth(mOutlineWidth);
		canvas.drawOval(mArcBounds, mPaint);
		mPaint.setColor(mRingColor);
		mPaint.setStrokeWidth(mRingWidth);
		canvas.drawArc(mArcBounds, -90, 360 * mProgress, false, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public static class Builder {
		private int mOutlineColor;
		private int mRingColor;
		private int mRingWidth;

		public Builder setOutlineColor(int color) {
			mOutlineColor = color;
			return this;
		}

		public Builder setRingColor(int color) {
			mRingColor = color;
			return this;
		}

		public Builder setRingWidth(int width) {
			mRingWidth = width;
			return this;
		}

		public CircularProgressDrawable create() {
			return new CircularProgressDrawable(mOutlineColor, mRingColor, mRingWidth);
		}
	}
}
