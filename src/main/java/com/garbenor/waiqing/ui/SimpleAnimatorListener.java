package com.garbenor.waiqing.ui;

import com.nineoldandroids.animation.Animator;

/**
 * Empty implementation; override what is needed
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
