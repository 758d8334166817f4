package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garbenor.core.XApplication;

/**
 * Wraps another drawable (may be null); subclasses draw over it
 */
public class DrawableWrapper extends Drawable{
	
	protected Drawable mWrappedDrawable;
	protected int mPaddingLeft,mPaddingTop,mPaddingRight,mPaddingBottom;
	private int mIntrinsicWidth = -1;
	private int mIntrinsicHeight = -1;
	
	public DrawableWrapper(Drawable wrapped){
		mWrappedDrawable = wrapped;
	}
	
	public DrawableWrapper setWrappedDrawable(Drawable wrapped){
		mWrappedDrawable = wrapped;
		if(wrapped != null){
			onBoundsChange(getBounds());
		}
		invalidateSelf();
		return this;
	}
	
	public DrawableWrapper setWrappedDrawable(int resId){
		return setWrappedDrawable(XApplication.getApplication().getResources().getDrawable(resId));
	}
	
	public Drawable getWrappedDrawable(){
		return mWrappedDrawable;
	}
	
	public DrawableWrapper setPadding(int padding){
		return setPadding(padding, padding, padding, padding);
	}
	
	public DrawableWrapper setPadding(int left,int top,int right,int bottom){
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		invalidateSelf();
		return this;
	}
	
	public DrawableWrapper setIntrinsicWidth(int width){
		mIntrinsicWidth = width;
		return this;
	}
	
	public DrawableWrapper setIntrinsicHeight(int height){
		mIntrinsicHeight = height;
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		if(mWrappedDrawable != null){
			mWrappedDrawable.draw(canvas);
		}
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		if(mWrappedDrawable != null){
			mWrappedDrawable.setBounds(bounds);
		}
	}
	
	@Override
	protected boolean onStateChange(int[] state) {
		return mWrappedDrawable != null && mWrappedDrawable.setState(state);
	}
	
	@Override
	public boolean isStateful() {
		return mWrappedDrawable != null && mWrappedDrawable.isStateful();
	}
	
	@Override
	public int getIntrinsicWidth() {
		if(mIntrinsicWidth >= 0){
			return mIntrinsicWidth;
		}
		return mWrappedDrawable == null ? -1 : mWrappedDrawable.getIntrinsicWidth();
	}
	
	@Override
	public int getIntrinsicHeight() {
		if(mIntrinsicHeight >= 0){
			return mIntrinsicHeight;
		}
		return mWrappedDrawable == null ? -1 : mWrappedDrawable.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		if(mWrappedDrawable != null){
			mWrappedDrawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if(mWrappedDrawable != null){
			mWrappedDrawable.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {
		return mWrappedDrawable == null ? PixelFormat.TRANSPARENT : mWrappedDrawable.getOpacity();
	}
}
