package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.waiqing.utils.WUtils;

/**
 * A round gauge filled with a moving wave up to a percentage (0-100), with the percentage written
 * in the middle unless hidden. The wave moves between onResume and onPause.
 */
public class WaveView extends View implements Runnable{

	private Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();
	private Path mClip = new Path();
	private int mPercent;
	private boolean mHiddenPercent;
	private float mPhase;
	private boolean mRunning;

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWavePaint.setColor(0xff4fa6ef);
		mWavePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor(0x334fa6ef);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(WUtils.dipToPixel(24));
	}

	public void setPercent(int percent){
		mPercent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public int getPercent(){
		return mPercent;
	}

	public void setHiddenPercent(boolean hidden){
		mHiddenPercent = hidden;
		invalidate();
	}

	public void onResume(){
		if(!mRunning){
			mRunning = true;
			post(this);
		}
	}

	public void onPause(){
		mRunning = false;
		removeCallbacks(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onPause();
	}

	@Override
	public void run() {
		if(mRunning){
			mPhase += 0.15f;
			if(mPhase > Math.PI * 2){
				mPhase -= (float)(Math.PI * 2);
			}
			invalidate();
			postDelayed(this, 40);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int def = WUtils.dipToPixel(150);
		int w = resolveSize(def, widthMeasureSpec);
		int h = resolveSize(def, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		float r = Math.min(w, h) / 2f;
		float cx = w / 2f, cy = h / 2f;
		canvas.drawCircle(cx, cy, r, mCirclePaint);

		canvas.save();
		mClip.reset();
		mClip.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.clipPath(mClip);
		float level = cy + r - 2 * r * mPercent / 100f;
		float amp = mPercent == 0 || mPercent == 100 ? 0 : r * 0.08f;
		mPath.reset();
		mPath.moveTo(cx - r, cy + r);
		for(float x = cx - r; x <= cx + r; x += 4){
			float y = level + (float)(amp * Math.sin((x - cx + r) / (2 * r) * 2 * Math.PI + mPhase));
			mPath.lineTo(x, y);
		}
		mPath.lineTo(cx + r, cy + r);
		mPath.close();
		canvas.drawPath(mPath, mWavePaint);
		canvas.restore();

		if(!mHiddenPercent){
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			canvas.drawText(mPercent + "%", cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
		}
	}
}
