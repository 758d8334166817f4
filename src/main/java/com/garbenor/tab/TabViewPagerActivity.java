package com.garbenor.tab;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows child activities as the pages of a view pager under a strip of tabs. Tabs are added with
 * {@link #addTab(String, Intent)}, then {@link #initViewPager()} shows them.
 */
public class TabViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	/**
	 * The strip of tab titles.
	 */
	public static class TabLayout{
		private LinearLayout mContentView;
		
		TabLayout(Context context){
			mContentView = new LinearLayout(context);
			mContentView.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		public View getContentView(){
			return mContentView;
		}
	}
	
	protected BaseScreen	mScreen;
	/**
	 * The title's back button; its clicks go to {@link #onClick(View)}.
	 */
	protected View			mViewBack;
	protected ViewPager		mViewPager;
	protected List<String>	mTitles = new ArrayList<String>();
	protected List<Intent>	mIntents = new ArrayList<Intent>();
	
	private LocalActivityManager mLocalActivityManager;
	private TabLayout		mTabLayout;
	private boolean			mCanScroll = true;
	private int				mInitIndex = -1;
	private int				mTabSerial;
	private List<String>	mPageIds = new ArrayList<String>();
	private HashMap<View, String> mMapViewToPageId = new HashMap<View, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreen = getBaseScreen();
		mViewBack = mScreen.getButtonBack();
		if(mViewBack != null){
			mViewBack.setOnClickListener(this);
		}
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTabLayout = new TabLayout(this);
		float density = getResources().getDisplayMetrics().density;
		root.addView(mTabLayout.getContentView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)(44 * density)));
		mViewPager = new ViewPager(this){
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return mCanScroll && super.onInterceptTouchEvent(ev);
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				return mCanScroll && super.onTouchEvent(ev);
			}
		};
		mViewPager.setId(View.generateViewId());
		mViewPager.setOnPageChangeListener(this);
		root.addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if(getBaseScreen() instanceof ActivityScreen && ((ActivityScreen)getBaseScreen()).getContentView() != null){
			((ActivityScreen)getBaseScreen()).getContentView().addView(root, 
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}else{
			addContentView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}
	
	public String getFunctionId(){
		return getIntent().getStringExtra("fun_id");
	}
	
	public TabLayout getTabLayout(){
		return mTabLayout;
	}
	
	public int getTabCount(){
		return mIntents.size();
	}
	
	public int getCurrentPos(){
		return mViewPager.getCurrentItem();
	}
	
	public void setCanScroll(boolean canScroll){
		mCanScroll = canScroll;
	}
	
	/**
	 * Whether the activity of a page that leaves the pager's window is destroyed.
	 */
	public boolean isDestroyItem(){
		return true;
	}
	
	public void addTab(String title, Intent intent){
		// A page's screen gets the function of the tabs (as XViewPagerActivityGroup's pages do).
		if(intent.getStringExtra("fun_id") == null && getFunctionId() != null){
			intent.putExtra("fun_id", getFunctionId());
		}
		mTitles.add(title);
		mIntents.add(intent);
		mPageIds.add("tab" + (mTabSerial++));
		TextView tv = new TextView(this);
		tv.setText(title);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setOnClickListener(mTabClickListener);
		((LinearLayout)mTabLayout.getContentView()).addView(tv, 
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}
	
	/**
	 * Removes the tabs and their activities.
	 */
	public void removeAllTab(){
		for(String id : mPageIds){
			mLocalActivityManager.destroyActivity(id, true);
		}
		mPageIds.clear();
		mTitles.clear();
		mIntents.clear();
		((LinearLayout)mTabLayout.getContentView()).removeAllViews();
	}
	
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = ((LinearLayout)mTabLayout.getContentView()).indexOfChild(v);
			if(index >= 0){
				mViewPager.setCurrentItem(index);
			}
		}
	};
	
	/**
	 * Shows the tabs, at the given page.
	 */
	protected void initViewPager(int index){
		mInitIndex = index;
		initViewPager();
	}
	
	/**
	 * Shows the tabs, at the page of the intent's "page" extra unless one is given.
	 */
	protected void initViewPager(){
		int index = mInitIndex >= 0 ? mInitIndex : getIntent().getIntExtra("page", 0);
		mInitIndex = -1;
		if(mViewPager.getAdapter() == null){
			mViewPager.setAdapter(new ActivityPagerAdapter());
		}else{
			mViewPager.getAdapter().notifyDataSetChanged();
		}
		if(index >= 0 && index < getTabCount()){
			mViewPager.setCurrentItem(index, false);
		}
		updateTabs(mViewPager.getCurrentItem());
		onViewPagerInited();
	}
	
	protected void onViewPagerInited(){
	}
	
	public Activity getCurrentActivity(){
		int pos = mViewPager.getCurrentItem();
		if(pos >= 0 && pos < mPageIds.size()){
			return mLocalActivityManager.getActivity(mPageIds.get(pos));
		}
		return null;
	}
	
	/**
	 * Destroys the activities of all pages but the current one.
	 */
	public void removeAllActivityExcludeCurrentPage(){
		int current = mViewPager.getCurrentItem();
		for(int i = 0; i < mPageIds.size(); i++){
			if(i != current){
				String id = mPageIds.get(i);
				mLocalActivityManager.destroyActivity(id, true);
				mPageIds.set(i, "tab" + (mTabSerial++));
			}
		}
		mViewPager.getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * A tab was chosen (by its title or by swiping).
	 */
	public void onTabSelected(int position){
		if(mViewPager.getCurrentItem() != position){
			mViewPager.setCurrentItem(position);
		}
	}
	
	private void updateTabs(int position){
		LinearLayout tabs = (LinearLayout)mTabLayout.getContentView();
		for(int i = 0; i < tabs.getChildCount(); i++){
			tabs.getChildAt(i).setSelected(i == position);
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateTabs(position);
		onTabSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onClick(View v) {
		if(v == mViewBack){
			onBackPressed();
		}
	}
	
	/**
	 * The title is the tabs': its right button acts for the shown page (a page has no title of its own).
	 */
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		Activity page = getCurrentActivity();
		if(page instanceof BaseActivity){
			try{
				java.lang.reflect.Method m = BaseActivity.class.getDeclaredMethod("onTitleRightButtonClicked", View.class);
				m.setAccessible(true);
				m.invoke(page, v);
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}
	}
	
	private class ActivityPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mIntents.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String id = mPageIds.get(position);
			View view = mLocalActivityManager.startActivity(id, mIntents.get(position)).getDecorView();
			if(view.getParent() != null){
				((ViewGroup)view.getParent()).removeView(view);
			}
			container.addView(view);
			mMapViewToPageId.put(view, id);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
			String id = mMapViewToPageId.remove(object);
			if(isDestroyItem() && mPageIds.contains(id)){
				mLocalActivityManager.destroyActivity(id, true);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * A page keeps its place while its activity does.
		 */
		@Override
		public int getItemPosition(Object object) {
			int index = mPageIds.indexOf(mMapViewToPageId.get(object));
			return index >= 0 ? index : POSITION_NONE;
		}
	}
}
