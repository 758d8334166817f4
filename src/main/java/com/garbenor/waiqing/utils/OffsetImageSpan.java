package com.garbenor.waiqing.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan drawn mYOffset pixels lower (negative: higher) than its alignment puts it.
 */
public class OffsetImageSpan extends ImageSpan{
	
	protected int mYOffset;
	
	public OffsetImageSpan(Context context,int resourceId,int verticalAlignment){
		super(context, resourceId, verticalAlignment);
	}
	
	public OffsetImageSpan setYOffset(int offset){
		mYOffset = offset;
		return this;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		int transY = bottom - d.getBounds().bottom;
		if(getVerticalAlignment() == ALIGN_BASELINE){
			transY -= paint.getFontMetricsInt().descent;
		}
		canvas.translate(x, transY + mYOffset);
		d.draw(canvas);
		canvas.restore();
	}
}
