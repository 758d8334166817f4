package com.garbenor.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.garbenor.core.XApplication;

/**
 * Makes marker icons from a view (drawn at its wanted size), a drawable resource or a bitmap.
 */
public class XBitmapDescriptorFactory {

	public static XBitmapDescriptor fromView(View view){
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int w = Math.max(1, view.getMeasuredWidth());
		int h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return new XBitmapDescriptor(bmp);
	}

	public static XBitmapDescriptor fromResource(int resId){
		Drawable d = XApplication.getApplication().getResources().getDrawable(resId);
		int w = Math.max(1, d.getIntrinsicWidth());
		int h = Math.max(1, d.getIntrinsicHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(bmp));
		return new XBitmapDescriptor(bmp);
	}

	public static XBitmapDescriptor fromBitmap(Bitmap bitmap){
		return new XBitmapDescriptor(bitmap);
	}
}
