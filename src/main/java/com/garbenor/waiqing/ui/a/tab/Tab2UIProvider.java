/*
 * Builds and styles the tab views for a SimpleTabAdapter and gives a TabLineIndicatorAnimator the
 * tab and line widths it needs to slide the underline. The adapter calls addTab for each tab, then
 * onTabInited, and then onTabChanged on each switch, which passes the current index to the
 * animator. The animator calls back into getLineWidth and getTabWidth, which read the adapter
 * stored by onTabInited, so neither works before it. The chained setters only affect tabs added
 * after they are called.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class Tab2UIProvider implements SimpleTabAdapter.TabUIProvider,
										TabLineIndicatorAnimator.TabViewProvider{
	
	private SimpleTabAdapter mTabAdapter;
	private TabLineIndicatorAnimator mTabLineAnimatorHelper;
	private boolean mIsMatchParent;
	private boolean mIsAddVericalLine;
	private ColorStateList mTabTextColor;
	
	public Tab2UIProvider setIsMatchParent(boolean is){
		mIsMatchParent = is;
		return this;
	}
	
	public Tab2UIProvider setIsAddVericalLine(boolean is){
		mIsAddVericalLine = is;
		return this;
	}
	
	public Tab2UIProvider setTabTextColor(ColorStateList csl){
		mTabTextColor = csl;
		return this;
	}

	@Override
	public void addTab(SimpleTabAdapter adapter, String tag, String name) {
		// Weighted tabs get width 0 and weight 1 so they share the row equally; otherwise each tab
		// wraps its text with 14dp on each side, which getTabWidth adds back as 28dp.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if(mIsMatchParent){
			ll.weight = 1;
			ll.width = 0;
		}else{
			ll.leftMargin = ll.rightMargin = WUtils.dipToPixel(14);
		}
		adapter.addTabView(tag, name, R.layout.common_tab2_textview,ll);
		TextView tv = null;
		TextView tvStick = null;
		if(mIsAddVericalLine){
			// Index getTabCount() - 1 is the view addTabView just appended; each tab exists in
			// both the normal and the sticky strip, so both copies are styled.
			tv = (TextView) adapter.getTabView(adapter.getTabCount() - 1);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_popout_line, 0, 0, 0);
			
			tvStick = (TextView) adapter.getStickyTabView(adapter.getTabCount() - 1);
			tvStick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_popout_line, 0, 0, 0);
		}
		if(mTabTextColor != null){
			// The views are fetched here only when the vertical-line branch has not already
			// fetched them.
			if(tv == null){
				tv = (TextView) adapter.getTabView(adapter.getTabCount() - 1);
				tvStick = (TextView) adapter.getStickyTabView(adapter.getTabCount() - 1);
			}
			tv.setTextColor(mTabTextColor);
			tvStick.setTextColor(mTabTextColor);
		}
	}

	@Override
	public void onTabInited(SimpleTabAdapter adapter) {
		mTabAdapter = adapter;
		mTabLineAnimatorHelper = new TabLineIndicatorAnimator(this);
		final int height = WUtils.dipToPixel(3);
		ImageView ivLine = (ImageView) adapter.getIndicatorView();
		ivLine.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView ivStickyLine = (ImageView) adapter.getStickyIndicatorView();
		ivStickyLine.setScaleType(ImageView.ScaleType.FIT_XY);
		WUtils.setViewLayoutParamsHeight(ivLine, height);
		WUtils.setViewLayoutParamsHeight(ivStickyLine, height);
		
		// One 3dp solid drawable is shared by both indicators, and FIT_XY stretches it to whatever
		// width the animator sets.
		ColorDrawable cd = new ColorDrawable(Color.rgb(0xdf, 0x4a, 0x29));
		cd.setBounds(0, 0, height, height);
		ivLine.setImageDrawable(cd);
		ivStickyLine.setImageDrawable(cd);
		mTabLineAnimatorHelper.addAnimatorView(ivLine).addAnimatorView(ivStickyLine);
	}

	@Override
	public void onTabChanged(SimpleTabAdapter adapter) {
		// The animator is created in onTabInited, so a tab change before that call has nothing to
		// drive.
		mTabLineAnimatorHelper.startAnimation(adapter.getCurrentTab());
	}

	@Override
	public void setText(View v, String text) {
		TextView tv = (TextView) v;
		tv.setText(text);
	}

	@Override
	public int getLineWidth(int index) {
		View tabView = mTabAdapter.getTabView(index);
		// An unmeasured view reports 0; equal-weight tabs then take an even share of the screen,
		// e.g. 1080 px over 4 tabs gives 270, and wrapped tabs are measured at their natural size.
		if(tabView.getMeasuredWidth() == 0){
			if(mIsMatchParent){
				return XApplication.getScreenWidth() / mTabAdapter.getTabCount();
			}else{
				tabView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			}
		}
		return tabView.getMeasuredWidth();
	}

	@Override
	public int getTabWidth(int index) {
		if(mIsMatchParent){
			return getLineWidth(index);
		}else{
			return getLineWidth(index) + WUtils.dipToPixel(28);
		}
	}
}
