package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * Draws a top line (1 px) over the wrapped drawable; the padding leaves space at the line's ends
 */
public class TopLineDrawableWrapper extends DrawableWrapper{
	
	private Paint mPaint = new Paint();

	public TopLineDrawableWrapper(Drawable wrapped) {
		super(wrapped);
		mPaint.setColor(WUtils.getColor(R.color.line_color));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect b = getBounds();
		canvas.drawRect(b.left + mPaddingLeft, b.top, b.right - mPaddingRight, b.top + 1, mPaint);
	}
}
