package com.garbenor.waiqing.ui;

import android.animation.Animator;

/**
 * 空实现，按需覆盖
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener{

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
