package com.garbenor.waiqing.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garbenor.utils.SystemUtils;

import it.sephiroth.android.library.widget.HListView;

/**
 * The frame of a list screen: its own children (the content) in the middle, a head view behind
 * their top, and bottom views and the tab button bar below them.
 */
public class XScreenView extends LinearLayout{
	
	public static class XScreenLayoutParams extends LinearLayout.LayoutParams{
		public XScreenLayoutParams(int width, int height) {
			super(width, height);
		}
	}
	
	private View mHeadView;
	private HListView mTabButtonView;
	
	public XScreenView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
	
	public XScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
	
	/**
	 * Replaces the head view.
	 */
	public void setHeadView(View view,XScreenLayoutParams lp){
		if(mHeadView != null){
			removeView(mHeadView);
		}
		mHeadView = view;
		addView(view, 0, lp);
	}
	
	/**
	 * The content starts at the head's top, over it (the head takes no room of its own).
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mHeadView != null){
			measureChild(mHeadView, widthMeasureSpec, heightMeasureSpec);
			((LayoutParams) mHeadView.getLayoutParams()).bottomMargin = -mHeadView.getMeasuredHeight();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Adds a view under the content, above the tab button bar, topSpace pixels below what is
	 * above it.
	 */
	public void addBottomView(View view,int topSpace,XScreenLayoutParams lp){
		lp.topMargin = topSpace;
		int index = mTabButtonView == null ? getChildCount() : indexOfChild(mTabButtonView);
		addView(view, index, lp);
	}
	
	/**
	 * The bar of the screen's tab buttons, at the bottom, made once.
	 */
	public HListView addTabButtonView(){
		if(mTabButtonView == null){
			mTabButtonView = new HListView(getContext());
			addView(mTabButtonView, new XScreenLayoutParams(LayoutParams.MATCH_PARENT, 
					SystemUtils.dipToPixel(getContext(), 50)));
		}
		return mTabButtonView;
	}
}
