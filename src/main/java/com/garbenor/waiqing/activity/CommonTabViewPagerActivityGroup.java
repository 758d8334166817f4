/*
 * Builds a tab strip above a view pager of child activities. Each added tab intent gets a
 * clickable title view, given equal weight in the tab row, and a thin indicator bar slides under
 * the selected title. Clicking a title moves the pager to that title's index in the row. Selecting
 * a page marks its title as selected, animates the indicator and, if configured, swaps the
 * indicator image by tab id. The indicator animator is created lazily on the first pre-draw that
 * has more than one page, and the tab ids also serve as the title text and as the keys of the
 * title map.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.tab.SimpleTabIndicatorAnimator;
import com.garbenor.waiqing.ui.a.tab.TabIndicatorAnimator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ViewPagerEx;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class CommonTabViewPagerActivityGroup extends XViewPagerActivityGroup 
															implements ViewTreeObserver.OnPreDrawListener{
	
	protected ImageView mImageViewIndicator;
	protected LinearLayout mTabWidget;
	protected View mViewBottomLine;
	protected ColorStateList	mTabTextColor;
	protected View	mTabtitle;
	
	private TabIndicatorAnimator mTabIndicatorAnimator;
	/**
	 * Optional per-tab indicator images. Once any entry exists, every page change sets the
	 * indicator image, falling back to the default id for tabs that have no entry.
	 */
	private HashMap<String, Integer> mMapTabIdToIndicatorResId;
	private int	mTabIndicatorDefaultResId;
	
	/**
	 * Filled by addTabWidget and keyed by tab id. It lets initViewPager resize all titles and lets
	 * getTitleTextView find a title by its string.
	 */
	private HashMap<String, TextView> mMapIdToTitleTextView = new HashMap<String, TextView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInitTabStyle();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.common_tab_viewpager;
	}
	
	protected void onInitTabStyle(){
		mTabtitle = (FrameLayout)findViewById(R.id.tab);
		mTabtitle.setBackgroundColor(Color.WHITE);
		mTabWidget = (LinearLayout)findViewById(R.id.viewTab);
		// This listener lets onPreDraw build the indicator animator once the tab row has a
		// measured width.
		mTabWidget.getViewTreeObserver().addOnPreDrawListener(this);
		mTabTextColor = getResources().getColorStateList(R.color.common_tab_selectcolor);
		mImageViewIndicator = (ImageView)findViewById(R.id.ivIndicator);
		mViewBottomLine = findViewById(R.id.viewBottomLine);
		// The indicator is drawn as a plain bar: no image, the selected-state color of the tab
		// text colors (0 if there is none), at least 36dp wide and 2dp high.
		mImageViewIndicator.setImageResource(0);
		mImageViewIndicator.setBackgroundColor(mTabTextColor.getColorForState(new int[]{
				android.R.attr.state_selected}, 0));
		mImageViewIndicator.setMinimumWidth(WUtils.dipToPixel(36));
		WUtils.setViewLayoutParamsHeight(mImageViewIndicator, WUtils.dipToPixel(2));
	}
	
	public void setTabIndicatorAnimator(TabIndicatorAnimator tabIndicatorAnimator){
		mTabIndicatorAnimator = tabIndicatorAnimator;
	}
	
	public void setTabIndicatorResId(String id,int resId){
		// The map is created on first use; a later call with the same id replaces the earlier
		// resource id.
		if(mMapTabIdToIndicatorResId == null){
			mMapTabIdToIndicatorResId = new HashMap<String, Integer>();
		}
		mMapTabIdToIndicatorResId.put(id, resId);
	}
	
	public void setTitleTabWidth(int width){
		// The tab row and the indicator container get the same width, so the per-tab step of the
		// animator matches the title positions.
		WUtils.setViewLayoutParamsWidth(mTabWidget, width);
		WUtils.setViewLayoutParamsWidth(findViewById(R.id.viewIndicator), width);
		View viewTabBg = findViewById(R.id.viewTabBg);
		if(viewTabBg != null){
			viewTabBg.setPadding(0, 0, 0, 0);
		}
	}
	
	@Override
	protected void initViewPager(){
		int pos = getPageCount();
		// With zero or one page the tab strip is hidden and any titles already added are set to
		// 20sp text.
		if(pos == 1 || pos == 0){
			mTabtitle.setVisibility(View.GONE);
			for(TextView tv : mMapIdToTitleTextView.values()){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
		}else{
			mTabtitle.setVisibility(View.VISIBLE);
		}
		super.initViewPager();
		((ViewPagerEx)mViewPager).setUseDisallowInterceptTouch(false);
	}
	
	@Override
	protected void onTabIntentAdded(String id, Intent intent) {
		super.onTabIntentAdded(id, intent);
		// Titles are appended in the order the intents arrive; onClick and onPageSelected treat a
		// title's child index as its page index.
		addTabWidget(id);
	}

	@Override
	public boolean onPreDraw() {
		// This runs on every pre-draw until an animator exists; one set through
		// setTabIndicatorAnimator skips it. For example, a row measured at 720 px with 3 pages
		// gives a 240 px step per tab. Returning true lets the draw go ahead.
		if(mTabIndicatorAnimator == null){
			final int pageCount = getPageCount();
			if(pageCount > 1){
				mTabIndicatorAnimator = new SimpleTabIndicatorAnimator(mImageViewIndicator, 
								mTabWidget.getMeasuredWidth()/pageCount);
				mTabIndicatorAnimator.startAnimation(getCurrentPos());
			}
		}
		return true;
	}

	@Override
	protected void onInitTabIntent(String id,Intent intent) {
		super.onInitTabIntent(id,intent);
		// Child activities are told not to show their own title, since this group supplies the
		// tabs.
		intent.putExtra("hastitle", false);
	}

	@Override
	public boolean isDirectLoad() {
		return true;
	}
	
	public void addTabWidget(String id){
		View view = SystemUtils.inflate(this, R.layout.common_viewpager_title_tab);
		TextView tvTitle = (TextView)view.findViewById(R.id.tv);
		tvTitle.setText(id);
		tvTitle.setTextColor(mTabTextColor);
		view.setOnClickListener(this);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT,1f);
		
		mTabWidget.addView(view,param);
		mMapIdToTitleTextView.put(id, tvTitle);
	}
	
	public Activity getActivity(String id){
		return getActivity(indexOfPositionById(id));
	}
	
	public int indexOfPositionById(String id){
		// Returns -1 when no tab has this id.
		return mTitles.indexOf(id);
	}
	
	public View getTitleTabView(int position){
		// ViewGroup.getChildAt returns null for an index outside the row, which
		// getTitleTextViewByIndex turns into a null result.
		return mTabWidget.getChildAt(position);
	}
	
	public TextView getTitleTextViewByIndex(int index){
		View view = getTitleTabView(index);
		if(view != null){
			return (TextView)view.findViewById(R.id.tv);
		}
		return null;
	}
	
	public TextView getTitleTextView(int id){
		// The argument is a string resource, so only titles whose id equals that resolved text are
		// found.
		return mMapIdToTitleTextView.get(getString(id));
	}
	
	public String getCurrentTabId(){
		return WUtils.getItem(getCurrentPos(), mTitles);
	}

	@Override
	public void onPageSelected(int pos) {
		// The indicator starts moving before the base handling runs, and the selected state of the
		// titles is then set so that only the title at pos is selected.
		if(mTabIndicatorAnimator != null){
			mTabIndicatorAnimator.startAnimation(pos);
		}
		super.onPageSelected(pos);
		final int itemCount = mTabWidget.getChildCount();
		for(int i=0;i<itemCount;++i){
			View child = mTabWidget.getChildAt(i);
			if(i == pos){
				child.setSelected(true);
			}else{
				child.setSelected(false);
			}
		}
		// Image swapping only happens after setTabIndicatorResId has been called at least once.
		if(mMapTabIdToIndicatorResId != null){
			Integer resId = mMapTabIdToIndicatorResId.get(getCurrentTabId());
			if(resId == null){
				mImageViewIndicator.setImageResource(mTabIndicatorDefaultResId);
			}else{
				mImageViewIndicator.setImageResource(resId);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(mViewPager != null){
			// indexOfChild gives -1 for a view that is not in the tab row, so such clicks are
			// ignored. Skipping the current page avoids a redundant page change.
			int pos = mTabWidget.indexOfChild(v);
			if(pos >= 0 && mViewPager.getCurrentItem() != pos){
				mViewPager.setCurrentItem(pos);
			}
		}
	}

	@Override
	public boolean isAddBackView() {
		return true;
	}
}
