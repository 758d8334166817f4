/*
 * A ViewPager calendar with 200 pages, each inflating an XMonthView that shows one week when
 * collapsed or one month when expanded. Each page's date is the anchor time mMiddlePageTime
 * shifted by the page's distance from the middle page. Month views call back into this class for
 * collapse changes, day clicks and day or week cell updates, and it passes those on to listeners
 * registered through PluginHelper or single setters. Selecting a page, clicking a day or setting
 * the time goes through notifyTimeChange, which updates the optional date TextView and informs
 * OnTimeChooseListeners. resetAdapter re-anchors and rebuilds every page around the middle, and
 * runs on collapse changes and when either end page is reached.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.waiqing.view.XMonthView.OnDayClickListener;
import com.garbenor.waiqing.view.XMonthView.OnDayViewUpdater;
import com.garbenor.waiqing.view.XMonthView.OnWeekViewUpdater;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.PluginHelper;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XCalendarMonthWeekView extends ViewPager 
					implements XMonthView.OnCollapseListener,XMonthView.OnDayViewUpdater,
					XMonthView.OnWeekViewUpdater ,
					XMonthView.OnDayClickListener{
	
	/**
	 * Pixel height of an expanded month, set from 240dp in init; updateHeight adds the current
	 * page's paddings to it.
	 */
	private int mMonthHeight;
	/**
	 * Anchor time: page 100 shows this time, and page p shows it shifted by p - 100 weeks or
	 * months.
	 */
	private long mMiddlePageTime = XApplication.getFixSystemTime();
	/**
	 * Chooses both the page step (week or month) and whether new pages are collapsed or expanded.
	 */
	private boolean mIsCollapse = true;
	private boolean mCanCollapse = true;
	private boolean mShowSelect = true;
	/**
	 * Start of the minimum day, handed to each month view as it is built; it stays zero until
	 * setMinTime is called.
	 */
	private long mMinTime;
	
	private TextView mDateTextView;

	private CommonPagerAdapter mAdapter;
	private PluginHelper<Object> mPluginHelper = new PluginHelper<Object>();
	private MyOnPageChangeListener mMyOnPageChangeListener;
	private OnDayClickListener mOnDayClickListener;
	private OnPageChangeListener mOnPageChangeListener;
	private OnWeekViewUpdater mOnWeekViewUpdater;
	/**
	 * Outer key is a yyyyMM month string, and the inner map's values become that month's circle
	 * marks. Callers fill it through getSchemeData and then call updateXMonthView to show the
	 * marks.
	 */
	private Map<String,Map<String,CalendarRecordData>> schemeData= new HashMap<String, Map<String,CalendarRecordData>>();

	public static class CalendarRecordData{
		public boolean is_abnormal;
		public String day;
		public String day_html;
	}
	public XCalendarMonthWeekView(Context context) {
		super(context);
		
		init();
	}

	public XCalendarMonthWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public Map<String,Map<String,CalendarRecordData>> getSchemeData(){
		return schemeData;
	}
	/**
	 * The internal page listener is registered after the first centring, so that move sends no
	 * time notification.
	 */
	public void init(){
		
		setAdapter(mAdapter = new MyPagerAdapter());
		setCurrentItem(mAdapter.getCount() / 2, false);
		
		mMonthHeight = WUtils.dipToPixel(240);
		
		super.setOnPageChangeListener(mMyOnPageChangeListener = new MyOnPageChangeListener());
	}
	
	/**
	 * The text view is filled at once with the year and month of the current page.
	 */
	public XCalendarMonthWeekView setDateTextView(TextView textView){
		mDateTextView = textView;
		updateDate();
		return this;
	}
	
	/**
	 * These three add methods share one PluginHelper, and dispatch selects listeners by interface
	 * type through getManagers.
	 */
	public XCalendarMonthWeekView addOnTimeChooseListener(OnTimeChooseListener listener){
		mPluginHelper.addManager(listener);
		return this;
	}
	public XCalendarMonthWeekView addOnCollapseChangeListener(OnCollapseChangeListener listener){
		mPluginHelper.addManager(listener);
		return this;
	}

	public XCalendarMonthWeekView addOnDayViewUpdater(OnDayViewUpdater listener){
		mPluginHelper.addManager(listener);
		return this;
	}
	
	public XCalendarMonthWeekView setOnWeekViewUpdater(OnWeekViewUpdater listener){
		mOnWeekViewUpdater = listener;
		return this;
	}
	
	public XCalendarMonthWeekView setOnDayClickListener(OnDayClickListener listener){
		mOnDayClickListener = listener;
		return this;
	}
	
	/**
	 * Stored as the start of that day. Only getView hands it to month views, so pages already
	 * built keep their old value until the adapter is rebuilt.
	 */
	public XCalendarMonthWeekView setMinTime(long time){
		mMinTime = WUtils.getDayZeroClockMillis(time);
		return this;
	}
	public long getMinTime(){
		return mMinTime;
	}
	
	/**
	 * Overridden so that an outside listener is stored and forwarded by MyOnPageChangeListener
	 * instead of replacing the internal one.
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}
	
	/**
	 * Rebuilds all pages around the current page's time in the new mode.
	 */
	public void setIsCollapse(boolean collapse){
		mIsCollapse = collapse;
		resetAdapter();
		
	}
	/**
	 * Like mShowSelect, this is read only in getView, so it applies to pages built afterwards.
	 */
	public void setCanCollapse(boolean canCollapse){
		mCanCollapse = canCollapse;
	}
	public void setShowSelect(boolean showSelect){
		mShowSelect = showSelect;
	}
	
	@Override
	public void onViewChanged(boolean collapse) {
		mIsCollapse = collapse;
		resetAdapter();
		
		for(OnCollapseChangeListener l : mPluginHelper.getManagers(OnCollapseChangeListener.class)){
			l.onCollapseChanged(collapse);
		}
	}
	
	@Override
	public void onUpdateDayView(long time, View dayView) {
		for(OnDayViewUpdater l : mPluginHelper.getManagers(OnDayViewUpdater.class)){
			l.onUpdateDayView(time, dayView);
		}
	}
	
	@Override
	public void onUpdateWeekView(long time, View weekView) {
		if(mOnWeekViewUpdater != null){
			mOnWeekViewUpdater.onUpdateWeekView(time, weekView);
		}
	}
	
	@Override
	public void onDayClicked(long time) {
		if(mOnDayClickListener == null){
			Calendar dayCalendar = DateUtils.ThreadLocalCalendar.get();
			dayCalendar.setTimeInMillis(time);
			Calendar curCalendar = DateUtils.ThreadLocalCalendar2.get();
			curCalendar.setTimeInMillis(getCurrentTime());
			if(curCalendar.get(Calendar.YEAR) == dayCalendar.get(Calendar.YEAR)
							&&curCalendar.get(Calendar.MONTH) == dayCalendar.get(Calendar.MONTH)){
				XMonthView pre = (XMonthView) mAdapter.findViewFromPos(getCurrentItem() - 1);
				if(pre != null){
					if(mIsCollapse){
						dayCalendar.add(Calendar.WEEK_OF_YEAR, -1);
					}else{
						dayCalendar.add(Calendar.MONTH, -1);
					}
					setDate(pre, dayCalendar.getTimeInMillis());
				}
				XMonthView next = (XMonthView) mAdapter.findViewFromPos(getCurrentItem() + 1);
				if(next != null){
					dayCalendar.setTimeInMillis(time);
					if(mIsCollapse){
						dayCalendar.add(Calendar.WEEK_OF_YEAR, 1);
					}else{
						dayCalendar.add(Calendar.MONTH, 1);
					}
					setDate(next, dayCalendar.getTimeInMillis());
				}
				
				dayCalendar.setTimeInMillis(time);
				curCalendar.setTimeInMillis(time);
				// Moves the anchor so the current page maps to the clicked day, so pages rebuilt
				// later stay aligned with the selection.
				curCalendar.add(mIsCollapse ? Calendar.WEEK_OF_YEAR : Calendar.MONTH,
						mAdapter.getCount() / 2 - getCurrentItem());
				// For example, on page 102 in month mode the anchor becomes the clicked day minus
				// two months, so rebuilding page 102 gives 100 + 2 months and lands on the clicked
				// month again.
				mMiddlePageTime = curCalendar.getTimeInMillis();
				notifyTimeChange(time);
			}else{
				
				if(mIsCollapse){
					resetAdapter(time);
					notifyTimeChange(time);
				}else{
					// Clicked day is before the current page's time: the previous page takes the
					// clicked day and the next page the day two months later, then the pager
					// animates back one page. The time notification then comes from
					// onPageSelected, not directly.
					if(curCalendar.compareTo(dayCalendar) > 0){
						
						XMonthView pre = (XMonthView) mAdapter.findViewFromPos(getCurrentItem() - 1);
						if(pre != null){
							setDate(pre,time);
						}
						XMonthView next = (XMonthView) mAdapter.findViewFromPos(getCurrentItem() + 1);
						if(next != null){
							dayCalendar.add(Calendar.MONTH, 2);
							setDate(next, dayCalendar.getTimeInMillis());
						}
						
						setCurrentItem(getCurrentItem() - 1, true);
					}else{
						XMonthView next = (XMonthView) mAdapter.findViewFromPos(getCurrentItem() + 1);
						if(next != null){
							next.setDate(new Date(time));
							next.updateCircleMark(getCalendarList(time));
						}
						XMonthView pre = (XMonthView) mAdapter.findViewFromPos(getCurrentItem() - 1);
						if(pre != null){
							dayCalendar.add(Calendar.MONTH, -2);
							setDate(pre, dayCalendar.getTimeInMillis());
						}
						
						setCurrentItem(getCurrentItem() + 1, true);
					}
				}
				
			}
		}else{
			mOnDayClickListener.onDayClicked(time);
		}
	}
	/**
	 * Re-dates a page, reloads its circle marks and applies the current mode without animation.
	 */
	protected void setDate(XMonthView monthView,long time){
		monthView.setDate(new Date(time));
		monthView.updateCircleMark(getCalendarList(time));
		if(mIsCollapse){
			monthView.collapse(false);
		}else{
			monthView.expand(false);
		}
	}
	
	@Override
	public void onPaddingChanged(int top, int bottom) {
		updateHeight(top, bottom);
	}
	
	private void resetAdapter(){
		resetAdapter(getCurrentTime());
	}
	
	/**
	 * Refreshes the current page and its two neighbours from their own times, for example after
	 * schemeData changes. In collapsed mode each page is also collapsed again.
	 */
	public void updateXMonthView() {
		if(mIsCollapse) {
			XMonthView nowView = (XMonthView) mAdapter.findViewFromPos(getCurrentItem());
			if(nowView != null){
				setDate(nowView,nowView.getTime());
			}
			
			XMonthView preView = (XMonthView) mAdapter.findViewFromPos(getCurrentItem() - 1);
			if(preView != null){
				setDate(preView,preView.getTime());
			}
			
			XMonthView nextView = (XMonthView) mAdapter.findViewFromPos(getCurrentItem() + 1);
			if(nextView != null){
				setDate(nextView,nextView.getTime());
			}
		}else {
			XMonthView nowView = (XMonthView) mAdapter.findViewFromPos(getCurrentItem());
			if(nowView != null){
				nowView.setDate(new Date(nowView.getTime()));
				nowView.updateCircleMark(getCalendarList(nowView.getTime()));
			}
			
			XMonthView preView = (XMonthView) mAdapter.findViewFromPos(getCurrentItem() - 1);
			if(preView != null){
				preView.setDate(new Date(preView.getTime()));
				preView.updateCircleMark(getCalendarList(preView.getTime()));
			}
			
			XMonthView nextView = (XMonthView) mAdapter.findViewFromPos(getCurrentItem() + 1);
			if(nextView != null){
				nextView.setDate(new Date(nextView.getTime()));
				nextView.updateCircleMark(getCalendarList(nextView.getTime()));
			}
		}
	}
	
	public void resetAdapter(long time){
		mMiddlePageTime = time;
		// Detaching and reattaching the same adapter makes the ViewPager drop its pages and
		// rebuild them from the new anchor.
		setAdapter(null);
		setAdapter(mAdapter);
		// re-centre on the middle page without firing the page-change callbacks
		super.setOnPageChangeListener(null);
		setCurrentItem(mAdapter.getCount() / 2, false);
		super.setOnPageChangeListener(mMyOnPageChangeListener);
	}
	
	public void updateHeight(int top,int bottom){
		// For example, 240dp in pixels plus the top and bottom paddings of a collapsed week;
		// expanded pages pass zeros.
		WUtils.setViewLayoutParamsHeight(this, mMonthHeight + top + bottom);
	}
	
	public void updateDate(){
		updateDate(getCurrentTime());
	}
	
	/**
	 * Falls back to the anchor while the current page's view has not been created yet.
	 */
	public long getCurrentTime(){
		View selectView = mAdapter.findViewFromPos(getCurrentItem());
		if(selectView != null){
			return ((XMonthView)selectView).getTime();
		}
		return mMiddlePageTime;
	}
	
	/**
	 * Jumps to the given time, rebuilds the pages and notifies listeners, the same as a user
	 * selection.
	 */
	public void setCurrentTime(long time){
		resetAdapter(time);
		notifyTimeChange(time);
	}
	
	protected void notifyTimeChange(long time){
		updateDate(time);
		
		for(OnTimeChooseListener l : mPluginHelper.getManagers(OnTimeChooseListener.class)){
			l.onTimeChoosed(time);
		}
	}
	
	public void updateDate(long time){
		if(mDateTextView != null){
			// The formatter is given seconds, hence the division by 1000.
			String month = DateFormatUtils.format(time/1000, DateFormatUtils.getYM());
			mDateTextView.setText(month);
		}
	}
	/**
	 * Returns null when the month has no scheme data, otherwise a new list of that month's
	 * records.
	 */
	private List<CalendarRecordData> getCalendarList(long mills){
		String month = DateFormatUtils.format(mills/1000, DateFormatUtils.getDateFormat("yyyyMM"));
		if(schemeData.containsKey(month)){
			List<CalendarRecordData> list = new ArrayList<CalendarRecordData>();
			list.addAll(schemeData.get(month).values());
			return list;
		}
		return null;
	}
	
	private class MyPagerAdapter extends CommonPagerAdapter{

		@Override
		public int getCount() {
			// The middle is page 100. onPageSelected re-centres at either end, so swiping has no
			// limit in practice.
			return 200;
		}

		@Override
		protected View getView(View convertView, int position, ViewGroup parent) {
			View view = SystemUtils.inflate(parent.getContext(),
					R.layout.xcalendar_month_view);
			XMonthView monthView = (XMonthView) view;
			
			monthView.setOnCollapseListener(XCalendarMonthWeekView.this);
			monthView.setOnDayViewUpdater(XCalendarMonthWeekView.this);
			monthView.setOnDayClickListener(XCalendarMonthWeekView.this);
			monthView.setOnWeekViewUpdater(XCalendarMonthWeekView.this);
			monthView.setShowSelect(XCalendarMonthWeekView.this.mShowSelect);
			monthView.setCanCollapse(XCalendarMonthWeekView.this.mCanCollapse);
			monthView.setMinTime(mMinTime);
			
			Calendar calendar = DateUtils.ThreadLocalCalendar.get();
			calendar.setTimeInMillis(mMiddlePageTime);
			if(mIsCollapse){
				calendar.add(Calendar.WEEK_OF_YEAR, position - getCount()/2);
			}else{
				calendar.add(Calendar.MONTH, position - getCount()/2);
			}
			
			monthView.setDate(calendar.getTime());
			monthView.updateCircleMark(getCalendarList(calendar.getTimeInMillis()));
			// Only the page at the current index resizes the pager, so neighbours built off-screen
			// do not change its height.
			boolean isCurrent = getCurrentItem() == position;
			
			if(mIsCollapse){
				monthView.collapse(false);
				if(isCurrent){
					updateHeight(monthView.getMinPaddingTop(), monthView.getMinPaddingBottom());
				}
			}else{
				monthView.expand(false);
				if(isCurrent){
					updateHeight(0, 0);
				}
			}
			
			return view;
		}
		
	}
	
	private class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			if(mOnPageChangeListener != null){
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if(mOnPageChangeListener != null){
				mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Notifies first. At an end page, resetAdapter then uses that page's time as the new
			// anchor and re-centres on it.
			notifyTimeChange(getCurrentTime());
			if(position == 0 || position == mAdapter.getCount() - 1){
				resetAdapter();
			}
			if(mOnPageChangeListener != null){
				mOnPageChangeListener.onPageSelected(position);
			}
		}
		
	}
	
	/**
	 * Told of each chosen time in milliseconds through notifyTimeChange.
	 */
	public static interface OnTimeChooseListener{
		public void onTimeChoosed(long time);
	}
	
	/**
	 * Told after a month view's collapse or expand has rebuilt the pages.
	 */
	public static interface OnCollapseChangeListener{
		public void onCollapseChanged(boolean collapse);
	}
}
