/*
 * Places a TextView at the bottom-right corner and paints a second string around it on two lines.
 * The first line spans the full width, the second stops short of the TextView, and any overflow is
 * cut with "...". Callers set all values through the chained setters. onMeasure then copies the
 * inner values into the TextView and prepares the paint, and onDraw splits the surround text using
 * a fixed width per character. Only setTextSurround invalidates, so the other setters take effect
 * at the next measure pass.
 */
package com.garbenor.waiqing.dynamic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.waiqing.utils.WUtils;

@SuppressWarnings("unused")
public class NestedTextView extends RelativeLayout {

	private TextView mTextView;//右侧文本
	private int mWidth;//控件宽度
	private int mHeight;//控件高度
	private int mLine1Max;//第一行最大容纳
	private int mLine2Max;//第二行最大容纳
	private int mTvWidth;//右侧文字宽
	private int mTvHeight;//文字高
	private int mRadiusText;//文字小点的半径
	
	private String mTextSurround;//环绕文字
	private String mTextInner;
	
	private int mTextSizeSurround;//环绕文字大小
	private int mTextSizeInner;
	private int mTextColorSurround;//环绕文字颜色
	private int mTextColorInner;
	private Drawable mDrawableRightInner;
	
	private Paint mPaint = new Paint();//环绕文字画笔
	private Path mPath = new Path();//路径
	
	private boolean mWrapContent;//控件高度是否为wrap_content
	
	public NestedTextView(Context context) {
		this(context, null, 0);
	}

	public NestedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Reads android:layout_height from the XML attributes and treats a missing value as
	 * wrap_content, so onMeasure knows whether it must set its own height.
	 */
	public NestedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextView = new TextView(getContext());
		mTextView.setCompoundDrawablePadding(WUtils.dipToPixel(4));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mTextView.setLayoutParams(params);
		addView(mTextView);
		
		int[] att = {android.R.attr.layout_height};
		TypedArray a = getContext().obtainStyledAttributes(attrs, att);
		int height = a.getLayoutDimension(0, LayoutParams.WRAP_CONTENT);
		if (height == LayoutParams.WRAP_CONTENT) {
			mWrapContent = true;
		} else {
			mWrapContent = false;
		}
		// ViewGroups skip onDraw by default, so without this the surround text would not be
		// painted.
		setWillNotDraw(false);
		a.recycle();
	}
	
	public NestedTextView setTextSizeInner(int textSize){
		mTextSizeInner = textSize;
		return this;
	}
	
	public NestedTextView setTextColorInner(int textColor){
		mTextColorInner = textColor;
		return this;
	}
	
	public NestedTextView setDrawableRightInner(Drawable drawable){
		mDrawableRightInner = drawable;
		return this;
	}
	
	public NestedTextView setTextInner(String text){
		mTextInner = text;
		return this;
	}

	public NestedTextView setTextSizeSurround(int textSize){
		mTextSizeSurround = textSize;
		return this;
	}
	
	public NestedTextView setTextColorSurround(int textColor){
		mTextColorSurround = textColor;
		return this;
	}

	public NestedTextView setTextSurround(String text){
		mTextSurround = text;
		invalidate();
		return this;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mTextView.setText(mTextInner);
		mTextView.setTextColor(mTextColorInner);
		// TextView.setTextSize(float) treats the value as sp, while the surround size below goes
		// to Paint as raw pixels.
		mTextView.setTextSize(mTextSizeInner);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableRightInner, null);
		
		// These read the child's size from the most recent measure pass, because super.onMeasure,
		// which measures it again, runs only at the end of this method.
		mTvWidth = mTextView.getMeasuredWidth();
		mTvHeight = mTextView.getMeasuredHeight();
		mRadiusText = mTextSizeSurround / 2;//半径为字体大小的一半
		
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(mTextColorSurround);
		mPaint.setTextSize(mTextSizeSurround);
		if(mWrapContent){//如果控件高度设置为wrap_content
			// Six radii fit two text lines, whose baselines sit at 2r and 5r. With a 28px surround
			// size, r is 14 and the height becomes 84px.
			mHeight = mRadiusText*6;
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = mHeight;
			setLayoutParams(params);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		
		mLine1Max = mWidth / mTextSizeSurround;
		mLine2Max = (mWidth - mTvWidth) / mTextSizeSurround;
		
		mPath.reset();
		// The vOffset of one radius passed to drawTextOnPath puts each baseline one radius below
		// its path.
		mPath.moveTo(0, mRadiusText);
		mPath.lineTo(mWidth - mRadiusText, mRadiusText);
		if(mTextSurround.length() >= mLine1Max){//文字超过一行
			canvas.drawTextOnPath(mTextSurround.substring(0, mLine1Max), mPath, 0, mRadiusText, mPaint);
			mPath.reset();
			mPath.moveTo(0, 4*mRadiusText);
			mPath.lineTo(mWidth - mTvWidth - mRadiusText, 4*mRadiusText);
			if(mTextSurround.length() > mLine1Max + mLine2Max){//文字长度太长
				canvas.drawTextOnPath(mTextSurround.substring(mLine1Max, mLine1Max + mLine2Max-1) + "...", mPath, 0, mRadiusText, mPaint);
			}else{//够两行或者刚刚好
				canvas.drawTextOnPath(mTextSurround.substring(mLine1Max, mTextSurround.length()), mPath, 0, mRadiusText, mPaint);
			}
		}else{
			canvas.drawTextOnPath(mTextSurround, mPath, 0, mRadiusText, mPaint);
		}
	}
	
}
