package com.garbenor.waiqing.ui.report.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.waiqing.ui.report.scan.camera.CameraManager;

/**
 * Darkens the preview around the framing rect, where the code is aimed, and outlines it.
 */
public final class ViewfinderView extends View{
	
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public ViewfinderView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ViewfinderView(Context context){
		this(context, null);
	}
	
	public void drawViewfinder(){
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager cm = CameraManager.get();
		if(cm == null){
			return;
		}
		Rect frame = cm.getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, mPaint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, mPaint);
		canvas.drawRect(0, frame.bottom + 1, width, height, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xff00c000);
		mPaint.setStrokeWidth(2);
		canvas.drawRect(frame, mPaint);
	}
}
