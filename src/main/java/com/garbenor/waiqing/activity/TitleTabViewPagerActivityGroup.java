/*
 * Hosts pager pages behind a row of title tabs that replace the normal title bar. onCreate reads
 * TitleTab theme attributes for the tab text color, background, shadow padding and indicator
 * drawable. Each tab intent the base class adds gets a weighted tab view through addTabWidget. On
 * the first pre-draw with pages present, the indicator animator is created and placed. After that,
 * page selection and tab clicks keep the pager, the selected tab and the indicator in step. Child
 * pages send their title-right buttons into this group's title through a plugin added to every tab
 * intent.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Creator;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.baseui.TitleTabWidgetView;
import com.garbenor.waiqing.ui.a.tab.TabIndicatorAnimator;
import com.garbenor.waiqing.ui.a.tab.TabLineIndicatorAnimator2;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ViewPagerEx;
import com.garbenor.waiqing.view.drawable.DrawableWrapper;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class TitleTabViewPagerActivityGroup extends XViewPagerActivityGroup implements ViewTreeObserver.OnPreDrawListener{
	
	protected FrameLayout mTabTitle;
	protected LinearLayout mTabWidget;
	protected View mImageViewIndicator;
	/**
	 * Maps each tab label to its TextView; filled in addTabWidget and used for single-tab styling
	 * and lookups.
	 */
	private HashMap<String, TextView> mMapIdToTitleTextView = new HashMap<String, TextView>();
	/**
	 * Makes onPreDraw set up the indicator only once, and makes onPageSelected ignore the animator
	 * until then.
	 */
	private boolean mTabIndicatorInited;
	private ColorStateList mTabTextColor;
	private TabIndicatorAnimator mTabIndicatorAnimator;
	/**
	 * Optional per-tab indicator drawables, created on first use; tabs without an entry fall back
	 * to mTabIndicatorDefaultResId.
	 */
	private HashMap<String, Integer> mMapTabIdToIndicatorResId;
	private int mTabIndicatorDefaultResId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout tab = (FrameLayout) findViewById(R.id.tab);
		if(isAddBackView()){
			View backView = WUtils.addBackView(getBaseScreen(), tab);
			// Measuring with UNSPECIFIED gives the back view's natural width, used as equal left
			// and right padding so the tab background stays centred.
			backView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			
			View viewTabBg = findViewById(R.id.viewTabBg);
			if(viewTabBg!=null){
				viewTabBg.setPadding(backView.getMeasuredWidth(), 0, backView.getMeasuredWidth(), 0);
			}
		}
		
		mTabTitle = tab;
		// Title-right views requested by the group itself go to the right edge of the tab title
		// with the image-button margins.
		getBaseScreen().setViewTitleRightParentProvider(new Creator<Void, View>() {
			
			@Override
			public Void createObject(View v) {
				BaseScreen screen = getBaseScreen();
                FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				lpParams.rightMargin = screen.getTitleRightImageButtonRightMargin();
				lpParams.topMargin = screen.getTitleRightImageButtonTopMargin();
				mTabTitle.addView(v, lpParams);
				return null;
			}
		});
		
		mTabWidget = (LinearLayout) findViewById(R.id.viewTab);
		// Indicator setup is deferred to pre-draw, when the tab views have been laid out.
		mTabWidget.getViewTreeObserver().addOnPreDrawListener(this);
		
		TypedArray a = getTheme().obtainStyledAttributes(null, R.styleable.TitleTab, 0, 0);
		ColorStateList color = a.getColorStateList(R.styleable.TitleTab_tabTextColor);
		if(color == null){
			color = getResources().getColorStateList(R.color.title_tab_selector);
		}
		// The theme value wins, otherwise title_tab_shadow_height; a positive value pads the
		// bottom of the indicator container by that many pixels.
		int tabBgShadow = a.getDimensionPixelSize(R.styleable.TitleTab_tabBgShadow,
				getResources().getDimensionPixelSize(R.dimen.title_tab_shadow_height));
		if(tabBgShadow > 0){
			findViewById(R.id.viewIndicator).setPadding(0, 0, 0, tabBgShadow);
		}
		mTabTextColor = color;
		
		// Without a themed background a default drawable is used. A themed background may get a
		// bottom-line drawable painted over it.
		Drawable drawableBg = a.getDrawable(R.styleable.TitleTab_tabBg);
		if(drawableBg == null){
			drawableBg = getResources().getDrawable(R.drawable.nav_bg_red);
		}else{
			int bottomLineBgId = a.getResourceId(R.styleable.TitleTab_tabBottomLineBg, 0);
			if(bottomLineBgId != 0){
				final Drawable lineDrawable = getResources().getDrawable(bottomLineBgId);
				drawableBg = new DrawableWrapper(drawableBg){
					@Override
					public void draw(Canvas canvas) {
						super.draw(canvas);
						lineDrawable.draw(canvas);
					}
					
					@Override
					protected void onBoundsChange(Rect bounds) {
						super.onBoundsChange(bounds);
						// The line keeps its intrinsic height and is pinned to the bottom edge;
						// for bounds with bottom 100 and a 2 px line, it spans 98 to 100.
						lineDrawable.setBounds(bounds.left, bounds.bottom - lineDrawable.getIntrinsicHeight(),
								bounds.right, bounds.bottom);
					}
				};
			}
		}
		onSetTitleBackground(drawableBg);
		
		mImageViewIndicator = (ImageView) findViewById(R.id.ivIndicator);
		int indicatorResId = a.getResourceId(R.styleable.TitleTab_tabIndicatorBg, R.drawable.title_tab_indicator_line_blue);
		mTabIndicatorDefaultResId = indicatorResId;
		mImageViewIndicator.setBackgroundResource(indicatorResId);
		// Hidden until initViewPager finds more than one page.
		mImageViewIndicator.setVisibility(View.GONE);
		
		// Recycled only after every attribute has been read.
		a.recycle();
	}
	
	public void setTabIndicatorAnimator(TabIndicatorAnimator tabIndicatorAnimator){
		mTabIndicatorAnimator = tabIndicatorAnimator;
	}
	
	public void setTabIndicatorResId(String tab,int resId){
		if(mMapTabIdToIndicatorResId == null){
			mMapTabIdToIndicatorResId = new HashMap<String, Integer>();
		}
		mMapTabIdToIndicatorResId.put(tab, resId);
	}
	
	public void setUseDefaultLayout(){
		if(mTabWidget instanceof TitleTabWidgetView){
			((TitleTabWidgetView)mTabWidget).setUseDefaultLayout(true);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_viewpager_titletab;
		baseAttribute.mHasTitle = false;
	}
	
	protected void onSetTitleBackground(Drawable drawable){
		View viewTabBg = findViewById(R.id.viewTabBg);
		if(viewTabBg!=null){
			WUtils.setViewBackground(viewTabBg, drawable);
		}
	}
	
	public boolean isAddBackView(){
		return true;
	}
	
	@Override
	protected void initViewPager() {
		// With one page there is no indicator, and the labels grow to 20sp with an optional
		// override color; with zero pages the indicator is only hidden. This styling runs before
		// the base pager setup.
		final int count = getPageCount();
		if(count > 1){
			mImageViewIndicator.setVisibility(View.VISIBLE);
		}else{
    		mImageViewIndicator.setVisibility(View.GONE);
			if(count == 1){
				for(TextView tv : mMapIdToTitleTextView.values()){
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					
                    int res = getSingleTabTextColorResId();
                    if(res != 0){
                        tv.setTextColor(getResources().getColor(res));
                    }
				}
			}
    	}
		
		super.initViewPager();
		
		((ViewPagerEx)mViewPager).setUseDisallowInterceptTouch(false);
	}
	
	public int getSingleTabTextColorResId(){
	    return 0;
	}
	
	@Override
	protected void onTabIntentAdded(String id, Intent intent) {
		super.onTabIntentAdded(id, intent);
		addTabWidget(id);
	}
	
	@Override
	public boolean onPreDraw() {
		// Runs on every draw but acts only once, the first time the pager exists with at least one
		// page. With a single page the flag is still set, but no animator is created or started.
		if(!mTabIndicatorInited){
			if(mViewPager != null){
				final int count = getPageCount();
				if(count > 0){
					mTabIndicatorInited = true;
					
					if(mTabIndicatorAnimator == null && count > 1){
						mTabIndicatorAnimator = new TabLineIndicatorAnimator2(mTabWidget, mImageViewIndicator,
								new TabLineIndicatorAnimator2.SimpleLineProvider(mTabWidget));
					}
					if(mTabIndicatorAnimator != null && count > 1){
						mTabIndicatorAnimator.startAnimation(getCurrentPos());
					}
				}
			}
		}
		// Returning true lets the draw proceed.
		return true;
	}
	
	@Override
	protected void onInitTabIntent(String id, Intent intent) {
		super.onInitTabIntent(id, intent);
		// Pages run without their own title, and the plugin redirects their title-right views into
		// this group's tab title.
		intent.putExtra("hastitle", false);
		SystemUtils.addPluginClassName(intent, TitleRightViewParentProviderPlugin.class);
		// A page is about the group's record (TaskDetailTabActivity's summary list reads the task "id").
		if(!intent.hasExtra("id") && getIntent().hasExtra("id")){
			intent.putExtra("id", getIntent().getStringExtra("id"));
		}
	}
	
	public void hideTitleTab(){
		mTabTitle.setVisibility(View.GONE);
	}
	
	public void showTitleTab(){
		mTabTitle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Added to each page intent; before the page builds its screen, it registers itself as the
	 * title-right parent, so the page's views reach addViewInTitleRight on the parent group.
	 */
	private static class TitleRightViewParentProviderPlugin extends ActivityPlugin<BaseActivity> 
				implements Creator<Void, View>, BaseActivity.BaseScreenPreCreatePlugin{
		@Override
		public Void createObject(View v) {
			((TitleTabViewPagerActivityGroup)mActivity.getParent()).addViewInTitleRight(v,mActivity);
			return null;
		}
		
		@Override
		public void onBaseScreenPreCreate(BaseScreen baseScreen) {
			baseScreen.setViewTitleRightParentProvider(this);
		}
	}
	
	/**
	 * Places a page's title-right view at the right of the shared tab title with the text-button
	 * margins, then passes it with the owning page to manageTitleRightButton.
	 */
	public View addViewInTitleRight(View v,Activity activity){
		FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		lpParams.rightMargin = getBaseScreen().getTitleRightTextButtonRightMargin();
		lpParams.topMargin = getBaseScreen().getTitleRightTextButtonTopMargin();
		mTabTitle.addView(v, lpParams);
		
		manageTitleRightButton(v,activity);
		return v;
	}
	
	public void addTabWidget(String name){
        View v = SystemUtils.inflate(this, R.layout.viewpager_title_tab);
        TextView tv = (TextView) v.findViewById(R.id.tv);
        tv.setText(name);
        tv.setTextColor(mTabTextColor);
        
        v.setOnClickListener(this);
        
        // Zero width with weight 1 gives every tab an equal share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        mTabWidget.addView(v, params);
        // The label doubles as the map key, so a duplicate name overwrites the earlier entry.
        mMapIdToTitleTextView.put(name, tv);
	}
	
	public Activity getActivity(String string){
		return getActivity(indexOfPositionById(string));
	}
	
	public int indexOfPositionById(String id){
	    return mTitles.indexOf(id);
	}
	
	public View getTitleTabView(int position){
        return mTabWidget.getChildAt(position);
	}
	
	public TextView getTitleTextViewByIndex(int position){
		View view = getTitleTabView(position);
		// Null when there is no tab view at that position.
		return view == null ? null : (TextView)view.findViewById(R.id.tv);
	}
	
	public TextView getTitleTextView(int stringResId){
		// Looks up by the string's text, since tabs are keyed by their label.
		return getTitleTextView(getString(stringResId));
	}
	
	public TextView getTitleTextView(String id){
		return mMapIdToTitleTextView.get(id);
	}

	public String getCurrentTabId() {
        return WUtils.getItem(getCurrentPos(), mTitles);
	}
	
	@Override
	public boolean isDirectLoad(){
		return false;
	}
	
	@Override
	public void onPageSelected(int position) {
		// The animator runs only after onPreDraw has set it up, so earlier selections do not
		// animate.
		if(mTabIndicatorAnimator!=null && mTabIndicatorInited){
			mTabIndicatorAnimator.startAnimation(position);
		}
		
		super.onPageSelected(position);
		
		WUtils.changeChildSelected(mTabWidget, position);
		
		// Once any per-tab drawable has been set, each selection re-picks the indicator: the
		// current tab's own drawable, or the default.
		if(mMapTabIdToIndicatorResId != null){
			Integer numRes = mMapTabIdToIndicatorResId.get(getCurrentTabId());
			if(numRes == null){
				mImageViewIndicator.setBackgroundResource(mTabIndicatorDefaultResId);
			}else{
				mImageViewIndicator.setBackgroundResource(numRes);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(mViewPager != null){
			// indexOfChild gives -1 for a view outside the tab row, and a click on the current tab
			// is ignored.
			int index = mTabWidget.indexOfChild(v);
			if(index >= 0 && mViewPager.getCurrentItem() != index){
				mViewPager.setCurrentItem(index);
			}
		}
	}
}
