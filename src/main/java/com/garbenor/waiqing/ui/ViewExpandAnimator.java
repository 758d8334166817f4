package com.garbenor.waiqing.ui;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Expands/collapses the height from its current value to the target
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
	 * The target is the content's height at the given width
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
