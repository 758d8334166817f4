package com.garbenor.waiqing.view.drawable;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Gives a view padding when used as its background
 */
public class PaddingDrawableWrapper extends DrawableWrapper{

	public PaddingDrawableWrapper(Drawable wrapped) {
		super(wrapped);
	}
	
	@Override
	public PaddingDrawableWrapper setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		return this;
	}
	
	@Override
	public PaddingDrawableWrapper setWrappedDrawable(int resId) {
		super.setWrappedDrawable(resId);
		return this;
	}

	@Override
	public boolean getPadding(Rect padding) {
		padding.set(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		return true;
	}
}
