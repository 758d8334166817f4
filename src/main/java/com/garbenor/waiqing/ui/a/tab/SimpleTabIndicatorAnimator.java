package com.garbenor.waiqing.ui.a.tab;

import android.view.View;
import android.view.ViewGroup;

/**
 * Slides an indicator view between equal tab slots: it is one slot wide and moves to
 * slot width x tab index (animated after the first move).
 */
public class SimpleTabIndicatorAnimator implements TabIndicatorAnimator{

	private View mIndicator;
	private int mSlotWidth;
	private boolean mInited;

	public SimpleTabIndicatorAnimator(View indicator,int slotWidth){
		mIndicator = indicator;
		mSlotWidth = slotWidth;
		ViewGroup.LayoutParams lp = indicator.getLayoutParams();
		if(lp != null && slotWidth > 0){
			lp.width = slotWidth;
			indicator.setLayoutParams(lp);
		}
	}

	@Override
	public void startAnimation(int currentTab) {
		float x = mSlotWidth * currentTab;
		if(!mInited){
			mInited = true;
			mIndicator.setTranslationX(x);
		}else{
			mIndicator.animate().translationX(x).setDuration(200).start();
		}
	}
}
