/*
 * Hosts tabbed child pages for subordinate locations; the tabs come from a BaseLocusTabManager map
 * of title string ids to activity classes. An optional BaseLocusTabBuildListener, the first one
 * WQApplication holds, may take over each setup step or supply the search intent, and otherwise
 * subclasses fill the protected onPrePare hooks. Located subordinates are stored per tab key in
 * BaseSubordinateLocationDataManager, and a floating tip plugin holds the search selection and
 * HTTP parameters. Page selection and data-count changes go to the tab manager and the tip, and
 * loading start and stop are relayed to child pages.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.ui.a.tab.TabLineIndicatorAnimator2;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class BaseLocusTabActivity extends TitleTabViewPagerActivityGroup implements ActivityBasePlugin,
		BaseLocusTabDataListener, LookSubordinatePlugin.LookSubordinateLocationListener, LookSubordinatePlugin.SearchSubordinateHttpParamsListener, LookSubordinatePlugin.LookSubordinateViewAnimateListener, MapViewMarkerDetailPlugin.MapViewMarkerDetailViewMarginTopCalculate{
	
	/**
	 * Receives page selection and data-count events. The tab manager is added first and the tip
	 * last, so they are called in that order.
	 */
	protected List<BaseLocusTabPageListener> mPageSelectedListeners;
	private BaseLocusTabManager childActivityManager;
	/**
	 * False between startLoadingProgressAnimate and stopLoadingProgressAnimate; during that time
	 * onClick lets only the back view through.
	 */
	private boolean canClick = true;
	
	protected BaseSubordinateLocationDataManager mSubordinateLocationManager;

	protected LocusTabFloatViewTipPlugin searchtip;
	protected BaseLocusTabBuildListener listener = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first registered build listener is used. With none, listener stays null and
		// every default step runs.
		Collection<?> listeners = WQApplication.getManagers(BaseLocusTabBuildListener.class);
		if (listeners.size() > 0) {
			listener = (BaseLocusTabBuildListener) listeners.iterator().next();
		}
		
		mViewTitleRight = WUtils.addImageButtonInRight(getBaseScreen(), R.drawable.nav2_btn_search, mTabTitle);
		mViewTitleRight.setOnClickListener(this);

		mPageSelectedListeners = new ArrayList<BaseLocusTabPageListener>();
		childActivityManager = createLocusTabManager();
		mPageSelectedListeners.add(childActivityManager);
		//准备页面
		if (listener == null || !listener.interruptPrePareLocusTab(this, childActivityManager)) {
			onPrePareLocusTabManager(childActivityManager);
		}
		// Each map key is a string resource id used as the tab title, and tabs are added in the
		// map's iteration order.
		Iterator<Entry<Integer, Class<? extends Activity>>> iterator = childActivityManager.returnChildActivity().entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, Class<? extends Activity>> entry = iterator.next();
			addTab(entry.getKey(), entry.getValue());
		}
		
		// Runs after all tabs exist. Then every tab gets a data change with count 0 before any
		// data has loaded.
		childActivityManager.onInitTabTitleHandler();
		Iterator<Entry<Integer, Class<? extends Activity>>> iterator2 = childActivityManager.returnChildActivity().entrySet().iterator();
		while (iterator2.hasNext()) {
			Entry<Integer, Class<? extends Activity>> entry = iterator2.next();
			notifyActivityDataChanged(entry.getKey(), 0);
		}
		
		//准备数据
		mSubordinateLocationManager = new BaseSubordinateLocationDataManager(this);
		//准备各应该准备的数据
		if (listener == null || !listener.interruptpRrepareSubordinateLocationDataManager(this, mSubordinateLocationManager)) {
			onPrePareSubordinateLocationManager(mSubordinateLocationManager);
		}
		// The tab indicator line is at least 36 dp wide and 2 dp tall.
		mImageViewIndicator.setMinimumWidth(WUtils.dipToPixel(36));
		WUtils.setViewLayoutParamsHeight(mImageViewIndicator, WUtils.dipToPixel(2));
		setTabIndicatorAnimator(new TabLineIndicatorAnimator2(mTabWidget, mImageViewIndicator, new TabLineIndicatorAnimator2.SimpleLineProvider(mTabWidget)));
		initViewPager();
		
		//处理tip
		if (listener != null) {
			// A tip from the build listener takes priority. If the listener returns null, or there
			// is no listener, the overridable factory builds the tip.
			searchtip = listener.interruptCreateSubordinateViewTip(this, mSubordinateLocationManager);
		}
		if (searchtip == null) {
			searchtip = createSearchSubordinateViewTipPlugin();
		}
		if(listener == null || !listener.interruptSubordinateViewTipHandler(this, searchtip)){
			onPrePareSubordinateViewTipHandler(searchtip);
		}
		// The tip is attached by hand here rather than registered as a plugin, and it joins the
		// page listeners after the tab manager.
		searchtip.onAttachActivity(this);
		mPageSelectedListeners.add(searchtip);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mAddBackButton = false; 
		baseAttribute.mActivityLayoutId = R.layout.locus_realtimereview_activity;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the stored locations after the base teardown.
		mSubordinateLocationManager.clear();
	}
	
	protected BaseLocusTabManager createLocusTabManager(){
		return new BaseLocusTabManager(this, mImageViewIndicator);
	}
	
	protected LocusTabFloatViewTipPlugin createSearchSubordinateViewTipPlugin(){
		return new LocusTabFloatViewTipPlugin(this.mSubordinateLocationManager);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		for (BaseLocusTabPageListener baseLocusTabPageListener : mPageSelectedListeners) {
			baseLocusTabPageListener.onPageSelected(childActivityManager.returnChildActivity().get(position), position);
		}
		
		// Besides the listeners, every created child page that implements BaseLocusTabPageListener
		// gets the same event. Pages are found by the tag string of their title resource, and
		// uncreated pages come back null and are skipped.
		Iterator<Entry<Integer, Class<? extends Activity>>> iterator = childActivityManager.returnChildActivity().entrySet().iterator();
		while(iterator.hasNext()){
			Entry<Integer, Class<? extends Activity>> ss = iterator.next();
			Activity activity =  getActivity(getString(ss.getKey()));
			if (activity != null) {
				if (activity instanceof BaseLocusTabPageListener) {
					((BaseLocusTabPageListener)activity).onPageSelected(childActivityManager.returnChildActivity().get(position), position);
				}
			}
		}
	}

	/**
	 * Called with a tab key and that tab's item count, and only forwards both to the listeners.
	 */
	protected void notifyActivityDataChanged(Integer localActivity,int count){
		for (BaseLocusTabPageListener baseLocusTabPageListener : mPageSelectedListeners) {
			baseLocusTabPageListener.onPageDataChanged(localActivity, count);
		}
	}
	
	@Override
	public void locatedSubordinate(LookSubordinatePlugin.SubordinateLocation subordinateLocation) {
		mSubordinateLocationManager.addSubordinateLocation(subordinateLocation);
	}
	
	@Override
	public void addHttpParams(RequestParams requestParams) {
		searchtip.addHttpParams(requestParams);
	}

	@Override
	public void startLoadingProgressAnimate() {
		// A new load first empties the stored locations of every tab, lets the tip decide whether
		// to hide, and blocks clicks. Then it tells each child page that loading started.
		Iterator<Entry<Integer, Class<? extends Activity>>> iterator = childActivityManager.returnChildActivity().entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, Class<? extends Activity>> entry = iterator.next();
			mSubordinateLocationManager.cleanSubordinateLocation(entry.getKey());
		}
		searchtip.checkNeedHide();
		canClick = false;
		cleanListViewData();
	}

	@Override
	public void stopLoadingProgressAnimate() {
		// Refreshes the tip for the current page, allows clicks again and tells each child page
		// that loading stopped.
		searchtip.onPageSelected(childActivityManager.returnChildActivity().get(getCurrentPos()), getCurrentPos());
		canClick = true;
		showListViewDataFromParentActivity();
	}
	
	@Override
	public int calculateMargintop() {
		// Returns 0 before onCreate has created the tip.
		if (searchtip == null) {
			return 0;
		}
		return searchtip.topMargin();
	}
	
	@Override
	public void onClick(View v) {
		if (canClick || mViewBack == v) {
			super.onClick(v);
		}
	}
	
	public List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(int index) {
		return mSubordinateLocationManager.getSubordinateLocation(index);
	}
	
	@Override
	public List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(String activityName) {
		// Resolves the name with Class.forName and returns the locations stored under the matching
		// tab's key. An unknown class name prints its stack trace and the loop goes on, and with
		// no match the result is an empty list.
		Iterator<Entry<Integer, Class<? extends Activity>>> iterator = childActivityManager.returnChildActivity().entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, Class<? extends Activity>> entry = iterator.next();
			try {
				if (entry.getValue().equals(Class.forName(activityName))) {
					return getSubordinateLocation(entry.getKey());
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Empty by default, so subclasses fill the manager here unless a build listener intercepted
	 * this step.
	 */
	protected void onPrePareLocusTabManager(BaseLocusTabManager baseLocusTabManager){
	}
	
	protected void onPrePareSubordinateLocationManager(BaseSubordinateLocationDataManager baseSubordinateLocationDataManager){
	}
	
	protected void onPrePareSubordinateViewTipHandler(LocusTabFloatViewTipPlugin locusTabFloatViewTipPlugin){
	}
	
	/**
	 * getActivity may return null for pages not created yet, and instanceof is false for null, so
	 * those pages are skipped.
	 */
	protected void cleanListViewData(){
		for (int i = 0; i < getPageCount(); i++) {
			Activity activity = getActivity(i);
			if (activity instanceof LookSubordinatePlugin.LookSubordinateViewAnimateListener) {
				((LookSubordinatePlugin.LookSubordinateViewAnimateListener)activity).startLoadingProgressAnimate();
			}
		}
	}
	
	protected void showListViewDataFromParentActivity(){
		for (int i = 0; i < getPageCount(); i++) {
			Activity activity = getActivity(i);
			if (activity instanceof LookSubordinatePlugin.LookSubordinateViewAnimateListener) {
				((LookSubordinatePlugin.LookSubordinateViewAnimateListener)activity).stopLoadingProgressAnimate();
			}
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		Intent intent = null;
		// A non-null intent from the build listener replaces the default
		// LocationSubordinateActivity launch, which has department selection enabled and a search
		// title. Either way, the tip's current selection is sent in a DataContext under 'data',
		// and the tip's request code lets onActivityResult route the answer back to it.
		if (this.listener != null) {
			intent = this.listener.interruptSetLunchActivityIntent(this);
		}
		if (intent == null) {
			intent = new Intent(this, LocationSubordinateActivity.class);
			intent.putExtra("departselect", true);
			intent.putExtra("name", getString(R.string.locus_realtimereview_searchlocationsubordinate));
		}
		DataContext dataContext = new DataContext("");
		dataContext.setItem(searchtip.getSelectusers());
		intent.putExtra("data", dataContext );
		startActivityForResult(intent, searchtip.getRequestCode());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is passed on to the tip.
		searchtip.onActivityResult(requestCode, resultCode, data);
	}

	public interface BaseLocusTabPageListener {
		public void onPageSelected(Integer pageClz,int pos);
		public void onPageDataChanged(Integer pageClz, int count);
	}

	/**
	 * Each boolean method that returns true skips the matching default hook in onCreate. The two
	 * methods that return objects may return null to keep the default intent or tip.
	 */
	public interface BaseLocusTabBuildListener extends AppBaseListener{
		/**
		 * 通过而外设置的listener获取intent,如果返回null则不做处理
		 */
		public Intent interruptSetLunchActivityIntent(Activity activity);
		/**
		 * 拦截通过而外设置的listener处理准备日志要统计的页面
		 * @param baseLocusTabManager
		 * @return 表示是否拦截后面注册的处理方法
		 */
		public boolean interruptPrePareLocusTab(BaseLocusTabActivity baseLocusTabActivity,BaseLocusTabManager baseLocusTabManager);
		/**
		 * 拦截通过而外设置的listener处理准备数据
		 * @param baseSubordinateLocationDataManager
		 * @return 表示是否拦截后面注册的处理方法
		 */
		public boolean interruptpRrepareSubordinateLocationDataManager(BaseLocusTabActivity baseLocusTabActivity,BaseSubordinateLocationDataManager baseSubordinateLocationDataManager);
		/**
		 * 创建通知
		 * @param baseLocusTabActivity
		 * @param baseSubordinateLocationDataManager
		 */
		public LocusTabFloatViewTipPlugin interruptCreateSubordinateViewTip(BaseLocusTabActivity baseLocusTabActivity,BaseSubordinateLocationDataManager baseSubordinateLocationDataManager);
		/**
		 * 拦截SubordinateViewTip处理逻辑
		 * @param baseLocusTabActivity
		 * @param locusTabFloatViewTipPlugin
		 */
		public boolean interruptSubordinateViewTipHandler(BaseLocusTabActivity baseLocusTabActivity,LocusTabFloatViewTipPlugin locusTabFloatViewTipPlugin);
	}
}
