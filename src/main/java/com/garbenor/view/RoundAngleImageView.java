package com.garbenor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garbenor.library.R;

/**
 * An image view with rounded corners (roundWidth x roundHeight).
 */
public class RoundAngleImageView extends ImageView{

	private int mRoundWidth;
	private int mRoundHeight;
	private Path mPath = new Path();
	private RectF mRect = new RectF();
	
	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(attrs != null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			mRoundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, 0);
			mRoundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, 0);
			a.recycle();
		}
	}
	
	public void setRoundAngle(int round){
		mRoundWidth = round;
		mRoundHeight = round;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(mRoundWidth > 0 || mRoundHeight > 0){
			mRect.set(0, 0, getWidth(), getHeight());
			mPath.reset();
			mPath.addRoundRect(mRect, mRoundWidth, mRoundHeight, Path.Direction.CW);
			int save = canvas.save();
			canvas.clipPath(mPath);
			super.onDraw(canvas);
			canvas.restoreToCount(save);
		}else{
			super.onDraw(canvas);
		}
	}
}
