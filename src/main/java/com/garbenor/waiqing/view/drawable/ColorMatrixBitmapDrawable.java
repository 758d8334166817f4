package com.garbenor.waiqing.view.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;

import com.garbenor.core.XApplication;

/**
 * Tints a bitmap in the colour (keeping its alpha)
 */
public class ColorMatrixBitmapDrawable extends BitmapDrawable{

	public ColorMatrixBitmapDrawable(int resId,int color) {
		this(BitmapFactory.decodeResource(XApplication.getApplication().getResources(), resId), color);
	}
	
	public ColorMatrixBitmapDrawable(Bitmap bitmap,int color) {
		super(XApplication.getApplication().getResources(), bitmap);
		ColorMatrix cm = new ColorMatrix(new float[]{
				0, 0, 0, 0, Color.red(color),
				0, 0, 0, 0, Color.green(color),
				0, 0, 0, 0, Color.blue(color),
				0, 0, 0, Color.alpha(color) / 255f, 0});
		setColorFilter(new ColorMatrixColorFilter(cm));
	}
}
