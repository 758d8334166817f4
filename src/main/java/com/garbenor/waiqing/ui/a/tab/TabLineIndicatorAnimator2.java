/*
 * Slides an indicator line under the selected tab using the tab children's on-screen rectangles
 * instead of summed widths. getTabRect turns a tab's global left edge into an offset from the
 * indicator's parent, the LineProvider supplies the line width, and setIndicatorInfo applies both
 * to every registered view. The first call places the line at once; later calls animate for 200
 * ms. SimpleLineProvider measures the TextView with id tv inside each tab child.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class TabLineIndicatorAnimator2 implements TabIndicatorAnimator{
	
	private ViewGroup mTabWidget;
	private List<View> mAnimatorViews = new ArrayList<View>();
	private int mCurWidth;
	private float mCurX;
	private int mLastTab = -1;
	private View mViewIndicator;
	private LineProvider mLineProvider;
	/**
	 * Global left edge of the indicator's parent, cached by the first getTabRect call; -1 means it
	 * has not been read yet.
	 */
	private int mIndicatorLeft = -1;
	/**
	 * Reused by getTabRect, so each call overwrites the rectangle returned by the previous one.
	 */
	private Rect mRect = new Rect();
	
	 public interface LineProvider{
		 public int getLineWidth(int index);
	 }
	
	public static class SimpleLineProvider implements LineProvider{

		private ViewGroup mTabWidget;
		private int mTextViewId = R.id.tv;
		
		public SimpleLineProvider(ViewGroup tabWidget){
			mTabWidget = tabWidget;
		}
		
		@Override
		public int getLineWidth(int index) {
			TextView mTv = (TextView) mTabWidget.getChildAt(index).findViewById(mTextViewId);
			// Text that has not been laid out reports width 0, so it is measured unconstrained to
			// get its natural width.
			if(mTv.getMeasuredWidth() == 0){
				mTv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			}
			return mTv.getMeasuredWidth();
		}
		
	}
	
	public TabLineIndicatorAnimator2(ViewGroup tabWidget,View indicatorView,LineProvider l){
		mTabWidget = tabWidget;
		mViewIndicator = indicatorView;
		addAnimatorView(mViewIndicator);
		mLineProvider = l;
	}
	
	public TabLineIndicatorAnimator2 addAnimatorView(View view){
		mAnimatorViews.add(view);
		return this;
	}
	
	public void startAnimation(int currentTab){
		if(mLastTab == -1){
			Rect r = getTabRect(currentTab);
			float targetX = r.left - mIndicatorLeft;
			final int endWidth = mLineProvider.getLineWidth(currentTab);
			targetX +=  (r.width() - endWidth) / 2;
			
			setIndicatorInfo(targetX, endWidth);
		}else{
			final float startX = mCurX;
			float targetX = 0;
			Rect r = getTabRect(currentTab);
			targetX = r.left - mIndicatorLeft;
			final int endWidth = mLineProvider.getLineWidth(currentTab);
			targetX +=  (r.width() - endWidth) / 2;
			final int startWidth = mCurWidth;
			ValueAnimator anim = ValueAnimator.ofFloat(startX, targetX).setDuration(200);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float x = (Float)animation.getAnimatedValue();
					int width = startWidth - (int)(WUtils.getValueAnimatorStartPercetage(animation) * (startWidth - endWidth));
					setIndicatorInfo(x,width);
				}
			});
			anim.start();
		}
		mLastTab = currentTab;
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
	
	private Rect getTabRect(int index){
		if(mIndicatorLeft == -1){
			((View)mViewIndicator.getParent()).getGlobalVisibleRect(mRect);
			mIndicatorLeft = mRect.left;
		}
		View view = mTabWidget.getChildAt(index);
		view.getGlobalVisibleRect(mRect);
		return mRect;
	}
}
