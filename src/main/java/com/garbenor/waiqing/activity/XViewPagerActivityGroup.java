package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Listener;
import com.garbenor.waiqing.view.ViewPagerEx;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of child screens, one for each added tab (a title and an intent). With isDirectLoad
 * every page's screen starts when the pager is built, else when the page is first shown. A view
 * that a page puts in the title bar (manageTitleRightButton) shows only while the page is current.
 * The pager opens at the page of the intent's "page" extra.
 */
public abstract class XViewPagerActivityGroup extends XActivityGroup implements ViewPager.OnPageChangeListener{
	
	protected ViewPager mViewPager;
	protected List<String> mTitles = new ArrayList<String>();
	protected List<Intent> mIntents = new ArrayList<Intent>();
	protected PagerAdapter mAdapter;
	
	private boolean mCanScroll = true;
	private List<Listener<Intent>> mIntentInitListeners;
	private final Map<View, Activity> mTitleRightButtons = new HashMap<View, Activity>();
	private final Map<Integer, ViewGroup> mPages = new HashMap<Integer, ViewGroup>();
	
	public XViewPagerActivityGroup(){
	}
	
	public XViewPagerActivityGroup(boolean continueTransValue){
		super(continueTransValue);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_viewpager;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View vp = findViewById(R.id.vp);
		if(vp instanceof ViewPager){
			mViewPager = (ViewPager)vp;
		}else{
			mViewPager = new ViewPagerEx(this);
			mViewPager.setId(R.id.vp);
			ViewGroup content = (ViewGroup)findViewById(android.R.id.content);
			ViewGroup screenRoot = (ViewGroup)content.getChildAt(0);
			ViewGroup contentFrame = (ViewGroup)screenRoot.getChildAt(screenRoot.getChildCount() - 1);
			ViewGroup layoutRoot = contentFrame.getChildCount() > 0 && contentFrame.getChildAt(0) instanceof ViewGroup 
					? (ViewGroup)contentFrame.getChildAt(0) : contentFrame;
			if(layoutRoot instanceof LinearLayout){
				layoutRoot.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}else{
				layoutRoot.addView(mViewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !mCanScroll;
			}
		});
	}
	
	/**
	 * Every page's screen starts when the pager is built.
	 */
	public boolean isDirectLoad(){
		return true;
	}
	
	public boolean isAddBackView(){
		return true;
	}
	
	public void setCanScroll(boolean canScroll){
		mCanScroll = canScroll;
	}
	
	public void addIntentInitListener(Listener<Intent> listener){
		if(mIntentInitListeners == null){
			mIntentInitListeners = new ArrayList<Listener<Intent>>();
		}
		mIntentInitListeners.add(listener);
	}
	
	// ---- tabs
	
	public void addTab(String title,Intent intent){
		onInitTabIntent(title, intent);
		mTitles.add(title);
		mIntents.add(intent);
		onTabIntentAdded(title, intent);
	}
	
	public void addTab(int titleId,Intent intent){
		addTab(getString(titleId), intent);
	}
	
	public void addTab(int titleId,Class<?> cls){
		addTab(getString(titleId), new Intent(this, cls));
	}
	
	public void addTab(Integer titleId,Class<?> cls){
		addTab(titleId.intValue(), cls);
	}
	
	/**
	 * A page's screen gets the function and the values this screen was started with (its own
	 * intent's values win).
	 */
	protected void onInitTabIntent(String id,Intent intent){
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if(intent.getExtras() != null){
				extras.putAll(intent.getExtras());
			}
			intent.replaceExtras(extras);
		}
		if(TextUtils.isEmpty(intent.getStringExtra("fun_id"))){
			intent.putExtra("fun_id", getFunctionId());
		}
		if(mIntentInitListeners != null){
			for(Listener<Intent> l : mIntentInitListeners){
				l.onListenCallback(intent);
			}
		}
	}
	
	protected void onTabIntentAdded(String id,Intent intent){
	}
	
	protected String getActivityId(int position){
		return mTitles.get(position) + position;
	}
	
	public int getPageCount(){
		return mIntents.size();
	}
	
	public Intent getIntent(int position){
		if(position < 0 || position >= mIntents.size()){
			return null;
		}
		return mIntents.get(position);
	}
	
	public int getCurrentPos(){
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}
	
	public Activity getActivity(int position){
		if(position < 0 || position >= getPageCount()){
			return null;
		}
		return getLocalActivityManager().getActivity(getActivityId(position));
	}
	
	@Override
	public Activity getCurrentActivity() {
		return getActivity(getCurrentPos());
	}
	
	/**
	 * The id of a tab is its title: the intent's screen takes the place of that tab's page.
	 */
	@Override
	public View replaceActivity(String id, Intent intent){
		int pos = mTitles.indexOf(id);
		if(pos < 0){
			return super.replaceActivity(id, intent);
		}
		onInitTabIntent(id, intent);
		mIntents.set(pos, intent);
		getLocalActivityManager().destroyActivity(getActivityId(pos), true);
		ViewGroup page = mPages.get(pos);
		if(page == null){
			return getPageView(pos);
		}
		page.removeAllViews();
		attachPage(page, pos);
		return page.getChildAt(0);
	}
	
	private View getPageView(int position){
		String id = getActivityId(position);
		Activity a = getLocalActivityManager().getActivity(id);
		if(a != null){
			return a.getWindow().getDecorView();
		}
		return startChildActivity(id, mIntents.get(position));
	}
	
	protected void initViewPager(){
		mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mIntents.size();
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ViewGroup page = mPages.get(position);
				if(page == null){
					page = new android.widget.FrameLayout(XViewPagerActivityGroup.this);
					mPages.put(position, page);
				}
				if(page.getParent() == null){
					container.addView(page);
				}
				if(page.getChildCount() == 0 && (isDirectLoad() || position == getCurrentPos())){
					attachPage(page, position);
				}
				return page;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
			}
			
			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				ViewGroup page = (ViewGroup)object;
				if(page.getChildCount() == 0){
					attachPage(page, position);
				}
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(getIntent().getIntExtra("page", 0), false);
		mViewPager.setOffscreenPageLimit(Math.max(1, getPageCount()));
		mViewPager.setOnPageChangeListener(this);
		onViewPagerInited();
		onPageSelected(getCurrentPos());
	}
	
	/**
	 * Closes the screens of all pages but the current one; each starts again, its intent passed
	 * through the init listeners again (e.g. new filter values), when it is next shown.
	 */
	public void removeAllActivityExcludeCurrentPage(){
		int current = getCurrentPos();
		for(int i = 0; i < getPageCount(); ++i){
			if(i != current){
				getLocalActivityManager().destroyActivity(getActivityId(i), true);
				ViewGroup page = mPages.get(i);
				if(page != null){
					page.removeAllViews();
				}
				if(mIntentInitListeners != null){
					for(Listener<Intent> l : mIntentInitListeners){
						l.onListenCallback(mIntents.get(i));
					}
				}
			}
		}
	}
	
	private void attachPage(ViewGroup page,int position){
		View v = getPageView(position);
		if(v.getParent() instanceof ViewGroup){
			((ViewGroup)v.getParent()).removeView(v);
		}
		page.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	protected void onViewPagerInited(){
	}
	
	/**
	 * The view, put in the title bar by the page's screen, shows only while that page is current.
	 */
	public void manageTitleRightButton(View v,Activity activity){
		mTitleRightButtons.put(v, activity);
		v.setVisibility(activity == getCurrentActivity() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Activity current = getActivity(position);
		for(Map.Entry<View, Activity> e : mTitleRightButtons.entrySet()){
			e.getKey().setVisibility(e.getValue() == current ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
