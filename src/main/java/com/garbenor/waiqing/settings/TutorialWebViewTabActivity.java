/*
 * Shows a list of tutorial steps as a swipeable pager of web-view pages, with a dot indicator and
 * previous and next buttons. The steps arrive through the intent wrapped in a serializable
 * HashMap. onCreate unwraps them before base setup, adds one WebViewActivity tab per step, and
 * then sets up the indicator and pager. Swipes seen in dispatchTouchEvent, button clicks and
 * onPageSelected all keep the indicator on the pager's current item.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.XViewPagerActivityGroup;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.view.ViewPagerEx;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TutorialWebViewTabActivity extends XViewPagerActivityGroup{

	/**
	 * Key of the map that wraps the step list; the list itself is stored under MAP_LIST.
	 */
	public static final String EXTRA_DETAIL_LIST = "detail_list";
	public static final String EXTRA_INIT_PAGE = "page";
	public static final String EXTRA_TITLE = "title";
	
	public static final String MAP_LIST = "list";
	
	@ViewInject(idString = "indicator")
	TutorialPageIndicator mPageIndicator;
	@ViewInject(click = "onClick", idString = "iv_previous")
	ImageView mImageViewPrevious;
	@ViewInject(click = "onClick", idString = "iv_next")
	ImageView mImageViewNext;
	@ViewInject(idString = "rl_indicator")
	RelativeLayout mRelativeLayoutIndicator;
	@ViewInject(idString = "rl_container")
	RelativeLayout mRelativeLayoutContainer;
	
	private List<SafetyDetail> mDetailList = new ArrayList<>();
	private int mInitPage = 0;
	/**
	 * Touch position at ACTION_DOWN and at the latest move, compared on ACTION_UP to detect a
	 * swipe.
	 */
	private float mFirstX, mFirstY, currentX, currentY;
	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the extras first so the step list and title are set before base setup runs.
		receiveIntent();
		super.onCreate(savedInstanceState);
		// Injects the annotated views; the indicator setup below depends on them.
		FinalActivity.initInjectedView(this);
		
		// One tab per step, titled with the step's title and kept in list order.
		for(SafetyDetail item : mDetailList){
			addTab(item.title, createTab(item));
		}
		
		initView();
	}
	
	public static Intent createIntent(Activity activity, List<SafetyDetail> detailList, int page, String title){
		Intent intent = new Intent(activity, TutorialWebViewTabActivity.class);
		// The list is wrapped in a HashMap, which is Serializable, so it fits in one extra;
		// receiveIntent unwraps it.
		HashMap<String, List<SafetyDetail>> map = new HashMap<>();
		map.put(MAP_LIST, detailList);
		intent.putExtra(EXTRA_DETAIL_LIST, map);
		intent.putExtra(EXTRA_INIT_PAGE, page);
		intent.putExtra(EXTRA_TITLE, title);
		return intent;
	}
	
	private Intent createTab(SafetyDetail item){
		Intent intent = new Intent(this, WebViewActivity.class);
		Bundle bundle = WebViewActivity.buildLaunchBundle(item.content, item.title, true, false);
		intent.putExtras(bundle);
		return intent;
	}
	
	@SuppressWarnings("unchecked")
	private void receiveIntent(){
		HashMap<String, List<SafetyDetail>> map = (HashMap<String, List<SafetyDetail>>) getIntent().getSerializableExtra(EXTRA_DETAIL_LIST);
		// A missing map or list leaves the list empty, so no tabs are added.
		if(map != null){
			List<SafetyDetail> tempList = map.get(MAP_LIST);
			if(tempList != null){
				mDetailList.addAll(tempList);
			}
		}
		mInitPage = getIntent().getIntExtra(EXTRA_INIT_PAGE, 0);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Swipe tracking sees each event first, and the event is still passed on, so the pager and
		// page receive it; onTouch's result is ignored.
		onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mFirstX = event.getX();
			mFirstY = event.getY();
			currentX = mFirstX;
			currentY = mFirstY;
			return true;
		}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			currentX = event.getX();
			currentY = event.getY();
			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A left swipe moves forward. E.g. down at x=300 and up at x=200 gives -100, which is
			// below -50; with vertical drift under 150 the page advances unless it is already the
			// last one.
			if (this.currentX - this.mFirstX < -50 && Math.abs(this.currentY - this.mFirstY) < 150) {
				int index = mViewPager.getCurrentItem();
				if (index < getPageCount() - 1) {
					mPageIndicator.setPageCurrent(index + 1);
					mViewPager.setCurrentItem(index + 1);
				}
			} else if (this.currentX - this.mFirstX > 50 && Math.abs(this.currentY - this.mFirstY) < 150) {
				int index = mViewPager.getCurrentItem();
				if (index > 0) {
					mPageIndicator.setPageCurrent(index - 1);
					mViewPager.setCurrentItem(index - 1);
				}
			}
			return false;
		}
		return false;
	}
	
	private void initView(){
		initIndicator();
		initViewPager();
	}
	
	private void initIndicator() {
		mPageIndicator.setSelectColor(getResources().getColor(R.color.white));
		mPageIndicator.setNormalColor(getResources().getColor(R.color.white));
		mPageIndicator.setPageCount(mDetailList.size());
		mPageIndicator.setPageCurrent(mInitPage);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		// A title bar is shown only when a non-empty title was passed; TutorialTabActivity passes
		// null, so its pages have none.
		if(!TextUtils.isEmpty(mTitle)){
			attribute.mHasTitle = true;
			attribute.mTitleText = mTitle;
		}else{
			attribute.mHasTitle = false;
		}
		attribute.mActivityLayoutId = R.layout.setting_activity_viewpager_tutorial;
	}
	
	@Override
	protected void initViewPager() {
		// Hides the indicator row when there is only one page.
		if(getPageCount() == 1){
			mRelativeLayoutIndicator.setVisibility(View.GONE);
		}else{
			mRelativeLayoutIndicator.setVisibility(View.VISIBLE);
		}
		super.initViewPager();
		ViewPagerEx viewpager = (ViewPagerEx) mViewPager;
		viewpager.setUseDisallowInterceptTouch(false);
	}
	
	@Override
	protected void onInitTabIntent(String id, Intent intent) {
		super.onInitTabIntent(id, intent);
		// Each child page is told not to show its own title.
		intent.putExtra("hastitle", false);
	}
	
	@Override
	protected String getActivityId(int position) {
		return String.valueOf(position);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		mPageIndicator.setPageCurrent(position);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// The buttons move one page, with the same bounds checks as swipes.
		if(R.id.iv_previous == id){
			int index = mViewPager.getCurrentItem();
			if(index > 0){
				mPageIndicator.setPageCurrent(index - 1);
				mViewPager.setCurrentItem(index - 1);
			}
		}else if(R.id.iv_next == id){
			int index = mViewPager.getCurrentItem();
			if (index < getPageCount() - 1) {
				mPageIndicator.setPageCurrent(index + 1);
				mViewPager.setCurrentItem(index + 1);
			}
		}
	}
	
	@Override
	public boolean isDirectLoad() {
		return true;
	}
}
