package com.garbenor.waiqing.view.drawable;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the wrapped drawable centred at its own size
 */
public class CenterDrawableWrapper extends DrawableWrapper{

	public CenterDrawableWrapper(Drawable wrapped) {
		super(wrapped);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		if(mWrappedDrawable != null){
			int w = mWrappedDrawable.getIntrinsicWidth();
			int h = mWrappedDrawable.getIntrinsicHeight();
			if(w < 0 || h < 0){
				mWrappedDrawable.setBounds(bounds);
			}else{
				int left = bounds.left + (bounds.width() - w) / 2;
				int top = bounds.top + (bounds.height() - h) / 2;
				mWrappedDrawable.setBounds(left, top, left + w, top + h);
			}
		}
	}
}
