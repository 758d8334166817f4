/*
 * Lays out visible children in one horizontally centred row unless default LinearLayout behaviour
 * is switched on. onMeasure widens narrow children to a 60dp minimum, with their content centred
 * in the extra width. It picks a gap of up to 25dp, or gives every child an equal width with a
 * 10dp gap when their natural widths overflow. onLayout reads the gap, the per-child padding map
 * and the edge offsets left by onMeasure, so it relies on a measure pass having run first.
 */
package com.garbenor.waiqing.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * 不改变背景<br>
 */
public class TitleTabWidgetView extends LinearLayout{
	
	private int mChildMinWidth;
	private int mChildSpace;
	private int mLeftOffset;
	private int mRightOffset;
	/**
	 * Maps each widened child to the padding added on each side; layout subtracts it from the gaps
	 * so that spacing runs between content edges.
	 */
	private HashMap<View, Integer> mMapViewToSpaceWidth = new HashMap<View, Integer>();
	
	private boolean mUseDefaultLayout;

	public TitleTabWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleTabWidgetView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		mChildMinWidth = WUtils.dipToPixel(60);
		mChildSpace = WUtils.dipToPixel(25);
	}
	
	/**
	 * When true, LinearLayout's own measure and layout are used.
	 */
	public void setUseDefaultLayout(boolean use){
		mUseDefaultLayout = use;
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mUseDefaultLayout){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
			final int childCount = getChildCount();
			
			mLeftOffset = 0;
			mRightOffset = 0;
			// Restored every pass, because an earlier pass may have shrunk it.
			mChildSpace = WUtils.dipToPixel(25);
			mMapViewToSpaceWidth.clear();
			int totalChildWidth = 0;
			int visibleChildCount = 0;
			for(int i = 0;i < childCount;++i){
				View v = getChildAt(i);
				if(v.getVisibility() != GONE){
					v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
					totalChildWidth += v.getMeasuredWidth();
					// Reset for every visible child, so a wide child that follows a narrow one
					// clears the right offset.
					mRightOffset = 0;
					if(v.getMeasuredWidth() < mChildMinWidth){
						// Only the first and last visible children set the edge offsets used to
						// re-centre the row.
						if(visibleChildCount == 0){
							mLeftOffset = (mChildMinWidth - v.getMeasuredWidth()) / 2;
						}else{
							mRightOffset = (mChildMinWidth - v.getMeasuredWidth()) / 2;
						}
						mMapViewToSpaceWidth.put(v, (mChildMinWidth - v.getMeasuredWidth()) / 2);
						// For example, a 40px child with a 120px minimum becomes exactly 120px and
						// stores 40px of padding per side.
						v.measure(MeasureSpec.makeMeasureSpec(mChildMinWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), MeasureSpec.EXACTLY));
					}
					visibleChildCount++;
				}
			}
			if(visibleChildCount > 1){
				// Overflow gives equal widths: for example, 3 children in 600px with a 20px gap
				// get (600 - 40) / 3 = 186px each.
				if(totalChildWidth > getMeasuredWidth()){
					mMapViewToSpaceWidth.clear();
					mLeftOffset = mRightOffset = 0;
					mChildSpace = WUtils.dipToPixel(10);
					final int averageWidth = (getMeasuredWidth() - mChildSpace * (visibleChildCount - 1)) / visibleChildCount; 
					for(int i = 0;i < childCount;++i){
						View v = getChildAt(i);
						if(v.getVisibility() != GONE){
							v.measure(MeasureSpec.makeMeasureSpec(averageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), MeasureSpec.EXACTLY));
						}
					}
				}else{
					// The leftover width is split across the gaps, and the smaller of that and
					// 25dp is used; for example, 150px left over with 4 children gives 50px.
					int space = (getMeasuredWidth() - totalChildWidth) / (visibleChildCount - 1);
					if(space < mChildSpace){
						mChildSpace = space;
					}
				}
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(mUseDefaultLayout){
			super.onLayout(changed, l, t, r, b);
		}else{
			final int childCount = getChildCount();
			// 计算边距
			int totalChildWidth = 0;
			View preView = null;
			for(int i = 0;i < childCount;++i){
				View v = getChildAt(i);
				if(v.getVisibility() == GONE){
					continue;
				}
				totalChildWidth += v.getMeasuredWidth();
				if(preView != null){
					totalChildWidth += mChildSpace - getViewSpace(preView) - getViewSpace(v);
				}
				preView = v;
			}
			// The row's total width, including gaps, is centred in the parent and then nudged by
			// half the edge-padding difference.
			int offsetX = (r - l - totalChildWidth) / 2 + mRightOffset / 2 - mLeftOffset / 2;
			preView = null;
			for(int i = 0;i < childCount;++i){
				View v = getChildAt(i);
				if(v.getVisibility() == GONE){
					continue;
				}
				if(preView != null){
					offsetX += mChildSpace - getViewSpace(preView) - getViewSpace(v);
				}
				preView = v;
				int ri = offsetX + v.getMeasuredWidth();
				// Children sit at the top with their measured height.
				v.layout(offsetX, 0, ri, v.getMeasuredHeight());
				offsetX = ri;
			}
		}
	}
	
	private int getViewSpace(View view){
		Integer w = mMapViewToSpaceWidth.get(view);
		if(w == null){
			return 0;
		}
		return w;
	}
}
