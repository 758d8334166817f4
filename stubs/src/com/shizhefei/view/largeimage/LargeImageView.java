// Stand-in for LargeImageView (not on Maven Central): shows one image fitted into the view, centred and
// multiplied by a scale; reports double taps to its listener.
package com.shizhefei.view.largeimage;

import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

public class LargeImageView extends View {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();
	private final GestureDetector mGestureDetector;
	private Bitmap mBitmap;
	private float mScale = 1f;
	private OnDoubleClickListener mOnDoubleClickListener;

	public LargeImageView(Context context) {
		this(context, null);
	}

	public LargeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return mOnDoubleClickListener != null && mOnDoubleClickListener.onDoubleClick(LargeImageView.this, e);
			}
		});
	}

	public void setImage(BitmapDecoderFactory factory) {
		try {
			mBitmap = factory.made();
		} catch (IOException e) {
			mBitmap = null;
		}
		invalidate();
	}

	public void setScale(float scale) {
		mScale = scale;
		invalidate();
	}

	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		mOnDoubleClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isEnabled() && mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float fit = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		float s = fit * mScale;
		mMatrix.setScale(s, s);
		mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * s) / 2, (getHeight() - mBitmap.getHeight() * s) / 2);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
	}

	public interface OnDoubleClickListener {
		boolean onDoubleClick(LargeImageView view, MotionEvent event);
	}

	public interface CriticalScaleValueHook {
		float getMaxScale(LargeImageView largeImageView, int originalImageWidth, int originalImageHeight, float imageAndViewRatio);

		float getMinScale(LargeImageView largeImageView, int originalImageWidth, int originalImageHeight, float imageAndViewRatio);
	}
}
