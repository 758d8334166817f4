package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.garbenor.utils.SystemUtils;

/**
 * The radar shown while subordinates are being located: ripples in the main colour spread from the
 * centre, the pointer turns over the radar background, and the centre button shows the progress.
 * Children (the marker view, the stop button) are drawn over it.
 */
public class RippleLoadingView extends FrameLayout{

	private static final long FRAME = 30;
	private static final long RIPPLE_PERIOD = 2000;
	private static final long TURN_PERIOD = 2000;

	private Drawable mRadarBg;
	private Drawable mRadarPointer;
	private Drawable mRadarBtn;
	private Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mProgress;
	private boolean mAnimating;
	private long mStartTime;

	private Runnable mFrameRunnable = new Runnable() {
		@Override
		public void run() {
			if(mAnimating){
				invalidate();
				postDelayed(this, FRAME);
			}
		}
	};

	public RippleLoadingView(Context context, LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute attribute) {
		super(context);
		setWillNotDraw(false);
		mRadarBg = getDrawable(attribute.radar_bg);
		mRadarPointer = getDrawable(attribute.radar_pointer);
		mRadarBtn = getDrawable(attribute.radar_btn);
		mRipplePaint.setStyle(Paint.Style.FILL);
		mRipplePaint.setColor(attribute.mainColor);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(SystemUtils.dipToPixel(context, 16));
	}

	private Drawable getDrawable(int resId){
		return resId == 0 ? null : getResources().getDrawable(resId);
	}

	public void setProgress(int progress){
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void startAnimate(){
		mStartTime = System.currentTimeMillis();
		if(!mAnimating){
			mAnimating = true;
			post(mFrameRunnable);
		}
	}

	public void stopAnimate(){
		mAnimating = false;
		removeCallbacks(mFrameRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimate();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		long elapsed = System.currentTimeMillis() - mStartTime;
		int radarRadius = mRadarBg != null ? mRadarBg.getIntrinsicWidth() / 2 : Math.min(cx, cy) / 2;
		int maxRadius = Math.min(cx, cy);
		if(mAnimating){
			// two ripples half a period apart, fading as they grow
			for(int i = 0; i < 2; ++i){
				float f = ((elapsed + i * RIPPLE_PERIOD / 2) % RIPPLE_PERIOD) / (float)RIPPLE_PERIOD;
				mRipplePaint.setAlpha((int)(120 * (1 - f)));
				canvas.drawCircle(cx, cy, radarRadius + (maxRadius - radarRadius) * f, mRipplePaint);
			}
		}
		drawCentered(canvas, mRadarBg, cx, cy, 0);
		drawCentered(canvas, mRadarPointer, cx, cy, mAnimating ? (elapsed % TURN_PERIOD) * 360f / TURN_PERIOD : 0);
		drawCentered(canvas, mRadarBtn, cx, cy, 0);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		canvas.drawText(mProgress + "%", cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
	}

	private static void drawCentered(Canvas canvas, Drawable d, int cx, int cy, float degrees){
		if(d == null){
			return;
		}
		int w = d.getIntrinsicWidth() / 2;
		int h = d.getIntrinsicHeight() / 2;
		d.setBounds(cx - w, cy - h, cx + w, cy + h);
		canvas.save();
		canvas.rotate(degrees, cx, cy);
		d.draw(canvas);
		canvas.restore();
	}
}
