package com.garbenor.waiqing.view.drawable;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 作为背景时给View加上内边距
 */
public class PaddingDrawableWrapper extends DrawableWrapper{

	public PaddingDrawableWrapper(Drawable wrapped) {
		super(wrapped);
	}

	@Override
	public boolean getPadding(Rect padding) {
		padding.set(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		return true;
	}
}
