package com.garbenor.waiqing.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 高度从当前值展开/收起到目标高度
 */
public class ViewExpandAnimator {
	
	private View mView;
	private int mToHeight;
	private long mDuration = 300;
	private boolean mWrapContentOnAnimEnd;
	
	public ViewExpandAnimator(View view){
		mView = view;
	}
	
	public ViewExpandAnimator setToHeightFromLayoutParams(int height){
		mToHeight = height;
		return this;
	}
	
	/**
	 * 目标高度为指定宽度下内容的高度
	 */
	public ViewExpandAnimator setToMeasureHeight(int width){
		mView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mToHeight = mView.getMeasuredHeight();
		return this;
	}
	
	public ViewExpandAnimator setWrapContentOnAnimEnd(){
		mWrapContentOnAnimEnd = true;
		return this;
	}
	
	public ViewExpandAnimator setDuration(long duration){
		mDuration = duration;
		return this;
	}
	
	public void start(){
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		int from = lp != null && lp.height >= 0 ? lp.height : mView.getHeight();
		ValueAnimator animator = ValueAnimator.ofInt(from, mToHeight);
		animator.setDuration(mDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeight((Integer)animation.getAnimatedValue());
			}
		});
		animator.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationEnd(Animator animation) {
				setHeight(mWrapContentOnAnimEnd ? ViewGroup.LayoutParams.WRAP_CONTENT : mToHeight);
			}
		});
		animator.start();
	}
	
	private void setHeight(int height){
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		if(lp != null){
			lp.height = height;
			mView.setLayoutParams(lp);
		}
	}
}
