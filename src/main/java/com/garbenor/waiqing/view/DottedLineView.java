package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.waiqing.utils.WUtils;

/**
 * A horizontal dashed line, 1dp high, in the divider gray.
 */
public class DottedLineView extends View{

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public DottedLineView(Context context) {
		this(context, null);
	}

	public DottedLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xffdddddd);
		mPaint.setStrokeWidth(Math.max(1, WUtils.dipToPixel(1)));
		float dash = WUtils.dipToPixel(3);
		mPaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setLineColor(int color){
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = Math.max(1, WUtils.dipToPixel(1)) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		mPath.reset();
		mPath.moveTo(getPaddingLeft(), y);
		mPath.lineTo(getWidth() - getPaddingRight(), y);
		canvas.drawPath(mPath, mPaint);
	}
}
