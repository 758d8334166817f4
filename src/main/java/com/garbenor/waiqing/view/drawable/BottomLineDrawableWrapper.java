package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * Draws a bottom line (1 px) over the wrapped drawable; the padding leaves space at the line's ends
 */
public class BottomLineDrawableWrapper extends DrawableWrapper{
	
	private Paint mPaint = new Paint();

	public BottomLineDrawableWrapper(Drawable wrapped) {
		super(wrapped);
		mPaint.setColor(WUtils.getColor(R.color.line_color));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect b = getBounds();
		canvas.drawRect(b.left + mPaddingLeft, b.bottom - 1, b.right - mPaddingRight, b.bottom, mPaint);
	}
}
