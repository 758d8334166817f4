/*
 * Moves and resizes the registered indicator views so a line sits centered under the selected tab.
 * The position is the sum of the provider's tab widths before the target index plus the offset
 * that centers the provider's line width inside the target tab. The first call places the views at
 * once; later calls animate position and width over 200 ms.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class TabLineIndicatorAnimator implements TabIndicatorAnimator{
	
	private TabViewProvider mTabViewProvider;
	private List<View> mAnimatorViews = new ArrayList<View>();
	private int mCurWidth;
	private float mCurX;
	private int mLastTabIndex = -1;
	
	
	public interface TabViewProvider{
		public int getLineWidth(int index);
		public int getTabWidth(int index);
	}
	
	public TabLineIndicatorAnimator(TabViewProvider tabViewProvider){
		mTabViewProvider = tabViewProvider;
	}
	
	public TabLineIndicatorAnimator addAnimatorView(View view){
		mAnimatorViews.add(view);
		return this;
	}
	
	public void startAnimation(int currentTab){
		// With no earlier selection the line snaps into place. Example: tab widths 100 and 120
		// with a line width of 80 for tab 1 give 100 + (120 - 80) / 2 = 120.
		if(mLastTabIndex == -1){
			float targetX = 0;
			for(int i = 0;i<currentTab;++i){
				targetX += mTabViewProvider.getTabWidth(i);
			}
			final int endWidth = mTabViewProvider.getLineWidth(currentTab);
			targetX +=  (mTabViewProvider.getTabWidth(currentTab) - endWidth) / 2;
			
			setIndicatorInfo(targetX, mTabViewProvider.getLineWidth(currentTab));
		}else{
			final float startX = mCurX;
			float targetX = 0;
			for(int i = 0;i<currentTab;++i){
				targetX += mTabViewProvider.getTabWidth(i);
			}
			final int endWidth = mTabViewProvider.getLineWidth(currentTab);
			targetX +=  (mTabViewProvider.getTabWidth(currentTab) - endWidth) / 2;
			final int startWidth = mCurWidth;
			ValueAnimator anim = ValueAnimator.ofFloat(startX, targetX).setDuration(200);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float x = (Float)animation.getAnimatedValue();
					// Width moves linearly from the old to the new value by the fraction WUtils
					// reports; going from 100 to 60 at a fraction of 0.5 gives 100 - 20 = 80.
					int width = startWidth - (int)(WUtils.getValueAnimatorStartPercetage(animation) * (startWidth - endWidth));
					setIndicatorInfo(x,width);
				}
			});
			anim.start();
		}
		mLastTabIndex = currentTab;
	}
	
	private void setIndicatorInfo(float x,int width){
		mCurX = x;
		mCurWidth = width;
		for(View v : mAnimatorViews){
			WUtils.setViewLayoutParamsWidth(v, width);
			ViewHelper.setTranslationX(v, x);
			v.requestLayout();
		}
	}
	
}
