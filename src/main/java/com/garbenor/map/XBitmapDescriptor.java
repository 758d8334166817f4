package com.garbenor.map;

import android.graphics.Bitmap;

/**
 * A marker icon: the bitmap that the map view draws at the marker's point.
 */
public class XBitmapDescriptor {
	private final Bitmap mBitmap;

	public XBitmapDescriptor(Bitmap bitmap){
		mBitmap = bitmap;
	}

	public Bitmap getBitmap(){
		return mBitmap;
	}

	public int getWidth(){
		return mBitmap == null ? 0 : mBitmap.getWidth();
	}

	public int getHeight(){
		return mBitmap == null ? 0 : mBitmap.getHeight();
	}
}
