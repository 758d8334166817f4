/*
 * Shows one month as six Monday-first week rows inside the viewWeek child, and lets a vertical
 * drag collapse the grid to the selected week by making the week group's top padding and this
 * view's bottom padding negative. setDate must run before the other calls: it fills every day
 * cell, tags it with a DayInfo, hides weeks past the month and computes the collapsed paddings
 * from the selected row. handleTouchDown, handleTouchMove and handleTouchCancel move the paddings
 * with the finger, then snap them with a Scroller that run() steps on each animation frame. Day
 * clicks change mDate in place and recolor the cells through updateTextColor, and listeners
 * receive padding changes, collapse state and per-day and per-week hooks.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Runnable is the animation step this view posts to itself, and OnClickListener is installed on
 * every day cell by setDate.
 */
public class XMonthView extends LinearLayout implements Runnable,View.OnClickListener{
	
	/**
	 * Receives both paddings after every drag step and animation frame, and onViewChanged with the
	 * final state when an animation ends or collapse or expand is called with notify.
	 */
	public interface OnCollapseListener{
		public void onPaddingChanged(int paddingTop,int paddingBottom);
		
		public void onViewChanged(boolean collapsed);
	}
	
	/**
	 * Tag stored on each day cell under R.id.tvDay, holding that day's time in milliseconds;
	 * onClick and updateTextColor read it back, so cells must be filled by setDate before they are
	 * clicked or recolored.
	 */
	private static class DayInfo{
		public long mTime;
	}
	
	/**
	 * Called for each visible day cell after its text, colors and dot are set, so an
	 * implementation can override them.
	 */
	public static interface OnDayViewUpdater{
		public void onUpdateDayView(long time,View contentView);
	}
	
	/**
	 * Called once for each of the six week rows with the time of its first day, including rows
	 * that setDate then hides.
	 */
	public static interface OnWeekViewUpdater{
		public void onUpdateWeekView(long time,View contentView);
	}
	
	public static interface OnDayClickListener{
		public void onDayClicked(long time);
	}
	
	/**
	 * Scratch calendar shared by setDate, onClick and the expanded branch of updateTextColor; each
	 * overwrites it, so it carries nothing between calls.
	 */
	private Calendar mCalendarTemp = Calendar.getInstance();
	
	/**
	 * When false, touch events go straight to LinearLayout and canCollapse returns false.
	 */
	private boolean mCanCollapse = true;
	
	/**
	 * When false, setDate draws no selection or today background and clicks do not recolor cells.
	 */
	private boolean mShowSelect = true;
	
	private ViewGroup mWeekViewGroup;
	
	/**
	 * Gesture state: mHandleTouch is set once a drag is judged vertical, mCheckTouch while the
	 * direction is still undecided, and mIsInTouch between down and up, which blocks the snap
	 * animations.
	 */
	private float mDownX;
	private float mDownY;
	private boolean mHandleTouch;
	private boolean mCheckTouch;
	private boolean mIsInTouch;
	
	private int mTouchSlot;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	
	private float mLastY;
	
	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	
	private Date mDate;
	private int mNormalColor;
	private int mSelectColor;
	private int mNotInCurrentMonthColor;
	private int mTodayBg;
	private int mSelectBg;
	private int mDotBg;
	private int mDotSelectBg;
	 
	/**
	 * Paddings of the fully collapsed state, zero or negative, while expanded is 0 and 0; they
	 * follow the row of the selected day and are recomputed by setDate and the expanded branch of
	 * updateTextColor.
	 */
	private int mMinPaddingTop;
	private int mMinPaddingBottom;
	
	private OnCollapseListener mOnCollapseListener;
	private OnDayViewUpdater mOnDayViewUpdater;
	private OnWeekViewUpdater mOnWeekViewUpdater;
	private OnDayClickListener mOnDayClickListener;
	/**
	 * Days at or before this time are grayed, and clicks on days before its calendar day are
	 * ignored; it defaults to 0.
	 */
	private long mMinTime;
	
	public XMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XMonthView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * No AttributeSet is passed, so colors and drawables come from the theme's
	 * CalendarMonthWeekView attributes or else the defaults given here.
	 */
	private void init(){
		TypedArray ta = getContext().getTheme().obtainStyledAttributes(null, R.styleable
				.CalendarMonthWeekView, 0, 0);
		mNormalColor = ta.getColor(R.styleable.CalendarMonthWeekView_normalTextColor,
				getResources().getColor(R.color.normal_black));
		mSelectColor = ta.getColor(R.styleable.CalendarMonthWeekView_selectTextColor,
				getResources().getColor(R.color.white));
		mNotInCurrentMonthColor = ta.getColor(R.styleable
				.CalendarMonthWeekView_notInMonthColor,
				getResources().getColor(R.color.light_gray_for_hint));
		mTodayBg = ta.getResourceId(R.styleable.CalendarMonthWeekView_todayBg,
				R.drawable.calendar_today_bg);
		mSelectBg = ta.getResourceId(R.styleable.CalendarMonthWeekView_selectBg,
				R.drawable.calendar_status_bg_blue);
		mDotBg = ta.getResourceId(R.styleable.CalendarMonthWeekView_dotBg,
				R.drawable.calendar_today_red);
		mDotSelectBg = ta.getResourceId(R.styleable.CalendarMonthWeekView_dotSelectBg,
				R.drawable.calendar_status_bg_blue);
		ta.recycle();
	}
	
	/**
	 * The week group, touch thresholds and Scroller are set only here, so the view must be
	 * inflated from a layout containing viewWeek before any date, touch or animation call.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mWeekViewGroup = (ViewGroup) findViewById(R.id.viewWeek);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mTouchSlot = vc.getScaledTouchSlop();
		mMinimumVelocity = vc.getScaledMinimumFlingVelocity();
		mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(getContext());
	}
	
	public void setCanCollapse(boolean canCollapse){
		mCanCollapse = canCollapse;
	}
	
	public void setShowSelect(boolean showSelect){
		mShowSelect = showSelect;
	}
	
	public void setOnCollapseListener(OnCollapseListener l){
		mOnCollapseListener = l;
	}
	
	public void setOnDayViewUpdater(OnDayViewUpdater updater){
		mOnDayViewUpdater = updater;
	}
	
	public void setOnWeekViewUpdater(OnWeekViewUpdater updater){
		mOnWeekViewUpdater = updater;
	}
	
	public void setOnDayClickListener(OnDayClickListener l){
		mOnDayClickListener = l;
	}
	
	public void setMinTime(long time){
		mMinTime = time;
	}
	
	/**
	 * Sets the dot of each cell from the month's first day onward from consecutive list entries,
	 * mDotBg for abnormal entries and mDotSelectBg otherwise; cells beyond the list keep their
	 * dot, so call this after setDate, which resets every dot.
	 */
	public void updateCircleMark(List<XCalendarMonthWeekView.CalendarRecordData> datalist){
		if(datalist == null)
			return ;
		if(datalist.isEmpty())
			return;
		
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		WUtils.setZeroClock(c);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// n ends as the number of leading previous-month cells in a Monday-first row: a month
		// starting on Wednesday gives DAY_OF_WEEK 4, so n is 2; Sunday gives 1, mapped to 8, so n
		// is 6.
		int n = c.get(Calendar.DAY_OF_WEEK);
		if(n == 1){
			n = 8;
		}
		c.add(Calendar.DAY_OF_MONTH, -n + 2);
		n -= 2;
		
		ViewGroup weekLayout = mWeekViewGroup;
		int size = datalist.size();
		int index = 0;
		
		// index keeps counting across next-month cells and hidden rows, so entry k lands on day
		// k+1 of the month while k is inside the month.
		for(int i = 0;i < 6;i++){
			ViewGroup parent = (ViewGroup) weekLayout.getChildAt(i);
			for(int j = 0;j < 7;j++){
				if(n > 0){
					--n;
					continue;
				}
				ImageView iv = (ImageView) parent.getChildAt(j).findViewById(R.id.ivDot);
				if(index < size){
					iv.setImageResource(datalist.get(index).is_abnormal ? mDotBg : mDotSelectBg);
				}
				++index;
			}
		}
	}
	
	
	/**
	 * Keeps the given Date itself; onClick later changes it through setTime, so the caller's
	 * object follows the user's picks.
	 */
	public void setDate(Date date){
		mDate = date;
		Calendar c = mCalendarTemp;
		// Today's year, month and day, taken from XApplication.getFixSystemTime, decide which cell
		// gets the today background.
		Calendar systemCalendar = DateUtils.ThreadLocalCalendar2.get();
		systemCalendar.setTimeInMillis(XApplication.getFixSystemTime());
		int sy = systemCalendar.get(Calendar.YEAR);
		int sm = systemCalendar.get(Calendar.MONTH);
		int sd = systemCalendar.get(Calendar.DAY_OF_MONTH);
		
		c.setTime(date);
		WUtils.setZeroClock(c);
		int isM = c.get(Calendar.MONTH);
		int isY = c.get(Calendar.YEAR);
		int isD = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Moves c back to the Monday on or before the 1st: Sunday is treated as 8, giving a step
		// of -6, and Monday gives 0.
		int n = c.get(Calendar.DAY_OF_WEEK);
		if(n == 1){
			n = 8;
		}
		c.add(Calendar.DAY_OF_MONTH, -n + 2);
		
		ViewGroup weekLayout = mWeekViewGroup;
		int selectWeek = 0;
		for(int i = 0;i < 6;i++){
			ViewGroup parent = (ViewGroup) weekLayout.getChildAt(i);
			
			int y = c.get( Calendar.YEAR);
			int m = c.get(Calendar.MONTH);
			if(mOnWeekViewUpdater != null){
				mOnWeekViewUpdater.onUpdateWeekView(c.getTimeInMillis(), parent);
			}
			// A row is shown only when its first day is not in a later month than the selected
			// one; rows only move forward in time, so once one is hidden every later row is too,
			// which the break in updateTextColor relies on.
			if(y < isY || (y == isY && m <= isM)){
				parent.setVisibility(View.VISIBLE);
				for(int j = 0;j < 7;j++){
					DayInfo di = new DayInfo();
					di.mTime = c.getTimeInMillis();
					View child = parent.getChildAt(j);
					child.setOnClickListener(this);
					TextView tv = (TextView) child.findViewById(R.id.tvDay);
					
					int day = c.get(Calendar.DAY_OF_MONTH);
					tv.setText(String.valueOf(day));

					// y and m are refreshed after each day, so previous- and next-month days
					// inside a shown row get the out-of-month color.
					boolean isM1 = y == isY && m == isM;
					if(isM1){
						tv.setTextColor(mNormalColor);
					}else{
						tv.setTextColor(mNotInCurrentMonthColor);
					}
					
					// Selection wins over today when both fall on the same cell.
					boolean isS = isM1 && isD == day;
					boolean isT = sy == y && sm == m && sd == day;
					if(mShowSelect){
						if(isS){
							tv.setBackgroundResource(mSelectBg);
							tv.setTextColor(mSelectColor);
						}else if(isT){
							tv.setBackgroundResource(mTodayBg);
						}else{
							tv.setBackgroundResource(0);
						}
					}else{
						tv.setBackgroundResource(0);
					}
					
					ImageView iv = (ImageView) child.findViewById(R.id.ivDot);
					iv.setImageResource(isS ? mDotSelectBg : mDotBg);
					
					if(isS){
						selectWeek = i;
					}
					child.setTag(R.id.tvDay,di);
					
					// Runs after the colors are set so it can gray days at or before mMinTime;
					// today's cell is exempt.
					checkMinTime(tv, di.mTime,isT);
					
					if(mOnDayViewUpdater != null){
						mOnDayViewUpdater.onUpdateDayView(c.getTimeInMillis(), child);
					}
					
					c.add(Calendar.DAY_OF_MONTH, 1);
					y = c.get( Calendar.YEAR);
					m = c.get(Calendar.MONTH);
				}
			}else{
				parent.setVisibility(View.GONE);
				// Hidden rows still advance a week so later rows stay aligned to their Mondays.
				c.add(Calendar.DAY_OF_MONTH, 7);
			}
		}
		
		// If the selected day is in row 2 the collapsed top is -80dp, shifting two rows up, and
		// the bottom is -120dp, removing the three rows below; the two always total -200dp, five
		// 40dp steps.
		mMinPaddingTop = calculateMinPaddingTop(selectWeek);
		mMinPaddingBottom = calculateMinPaddingBottom(selectWeek);
	}
	
	public int calculateMinPaddingTop(int position){
		return 0 - SystemUtils.dipToPixel(getContext(), 40) * position;
	}
	
	public int calculateMinPaddingBottom(int position){
		return 0 - SystemUtils.dipToPixel(getContext(), 40) * (5 - position);
	}
	
	/**
	 * Days before the start of mMinTime's day are ignored entirely, with no recolor and no
	 * callback.
	 */
	@Override
	public void onClick(View v) {
		DayInfo di = (DayInfo) v.getTag(R.id.tvDay);
		
		Calendar minC = DateUtils.ThreadLocalCalendar.get();
		minC.setTimeInMillis(mMinTime);
		WUtils.setZeroClock(minC);
		if(di.mTime >= minC.getTimeInMillis()){
			mCalendarTemp.setTime(mDate);
			minC.setTimeInMillis(di.mTime);
			if(mCalendarTemp.get(Calendar.YEAR) == minC.get(Calendar.YEAR)
					&& mCalendarTemp.get(Calendar.MONTH) == minC.get(Calendar.MONTH)){
				mDate.setTime(di.mTime);
			}else{
				// A neighbouring month's cell keeps its day number but stays in the displayed
				// month: with mDate in March, February 27 becomes March 27 and April 2 becomes
				// March 2; Calendar.add clamps, so January 31 shown in a February grid becomes
				// February's last day.
				if(mCalendarTemp.compareTo(minC) > 0){
					minC.add(Calendar.MONTH, 1);
					mDate.setTime(minC.getTimeInMillis());
				}else{
					minC.add(Calendar.MONTH, -1);
					mDate.setTime(minC.getTimeInMillis());
				}
			}
			if(mShowSelect){
				updateTextColor(isCollapse());
			}
			// The listener gets the clicked cell's time, not the adjusted mDate.
			if(mOnDayClickListener != null){
				mOnDayClickListener.onDayClicked(di.mTime);
			}
		}
	}
	
	public int getMinPaddingTop(){
		return mMinPaddingTop;
	}
	
	public int getMinPaddingBottom(){
		return mMinPaddingBottom;
	}
	
	/**
	 * Needs setDate first, since mDate is set nowhere else.
	 */
	public long getTime(){
        return mDate.getTime();
    }
	
	/**
	 * Down is only recorded, not intercepted, so day cells still get their clicks; a move is taken
	 * from the children once handleTouchMove judges the drag vertical, and the rest of the gesture
	 * then arrives in onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(mCanCollapse){
			int action = ev.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				handleTouchDown(ev);
			}else if(action == MotionEvent.ACTION_MOVE){
				if(handleTouchMove(ev)){
					return true;
				}
			}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
				handleTouchCancel(ev);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Reached when no child consumed the down or after interception; returning true on down keeps
	 * the following events coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mCanCollapse){
			int action = event.getAction();
			
			if(action == MotionEvent.ACTION_DOWN){
				return handleTouchDown(event);
			}else if(action == MotionEvent.ACTION_MOVE){
				return handleTouchMove(event);
			}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
				handleTouchCancel(event);
			}
		}
		return super.onTouchEvent(event);
	}
	
	public boolean handleTouchDown(MotionEvent event){
		float x = event.getX();
		float y =  event.getY();
		mDownX = x;
		mDownY = y;
		mLastY = y;
		mHandleTouch = false;
		mCheckTouch = true;
		mIsInTouch = true;
		// Stops any running snap so the finger takes over from the current paddings.
		mScroller.forceFinished(true);

		// The tracker is recycled when each gesture ends, so a new one is usually obtained here.
		if(mVelocityTracker == null){
			mVelocityTracker = VelocityTracker.obtain();
		}else{
			mVelocityTracker.clear();
		}
		
		mVelocityTracker.addMovement(event);
		return true;
	}
	
	public boolean handleTouchMove(MotionEvent event){
		boolean handled = false;
		
		final float x = event.getX();
		final float y = event.getY();
		mVelocityTracker.addMovement(event);
		// Each move shifts both paddings by the vertical delta, downward only while a padding is
		// below zero and upward only while it is above its collapsed value; with a top of -60 and
		// a move of +25 the top becomes -35.
		if(mHandleTouch){
			float dy = y - mLastY;
			
			if(dy > 0){
				int curPaddingTop = mWeekViewGroup.getPaddingTop();
				if(curPaddingTop < 0){
					curPaddingTop += dy;
				}
				int curPaddingBottom = getCurPaddingBottom();
				if(curPaddingBottom < 0){
					curPaddingBottom += dy;
				}
				setPadding(curPaddingTop,curPaddingBottom);
				if(mOnCollapseListener != null){
					mOnCollapseListener.onPaddingChanged(curPaddingTop, curPaddingBottom);
				}
			}else{
				int curPaddingTop = mWeekViewGroup.getPaddingTop();
				if(curPaddingTop > mMinPaddingTop){
					curPaddingTop += dy;
				}
				int curPaddingBottom = getCurPaddingBottom();
				if(curPaddingBottom > mMinPaddingBottom){
					curPaddingBottom += dy;
				}
				setPadding(curPaddingTop,curPaddingBottom);
				if(mOnCollapseListener != null){
					mOnCollapseListener.onPaddingChanged(curPaddingTop, curPaddingBottom);
				}
			}
				
				handled = true;
		}else if(mCheckTouch){
			float dy = Math.abs(y - mDownY);
			float dx = Math.abs(x - mDownX);
			// Direction is decided once motion exceeds the touch slop; a horizontal lead, or a
			// tie, ends checking for the whole gesture so horizontal swipes pass through.
			if(dy > mTouchSlot || dx > mTouchSlot){
				if(dy > Math.abs(x - mDownX)){
					mHandleTouch = true;
					handled = true;
				}else{
					mCheckTouch = false;
				}
			}
		}
		// Updated on every move so dy is always the delta since the previous event.
		mLastY = y;
		return handled;
	}
	
	public void handleTouchCancel(MotionEvent event){
		// Cleared first because collapseWithAnim and expandWithAnim refuse to start while it is
		// set.
		mIsInTouch = false;
		if(mHandleTouch){
			// A fling faster than the system minimum, in pixels per second, decides by direction:
			// downward expands, upward collapses.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			if(Math.abs(mVelocityTracker.getYVelocity()) > mMinimumVelocity){
				if(mVelocityTracker.getYVelocity() > 0){
					expandWithAnim();
				}else{
					collapseWithAnim();
				}
			}else{
				//expand more than half,collapse otherwise
				boolean log = false;
				// With mMinPaddingTop at -80, a top of -50 collapses and -30 expands; the bottom
				// is checked only when the top is not negative, which covers the first row, whose
				// collapsed top is 0.
				int curPaddingBottom = getCurPaddingBottom();
				int curPaddingTop = mWeekViewGroup.getPaddingTop();
				if(curPaddingTop < 0){
					if(curPaddingTop < mMinPaddingTop / 2){
						log = true;
					}
				}else if(curPaddingBottom < 0 && curPaddingBottom < mMinPaddingBottom / 2){
					log = true;
				}
				if(log){
					collapseWithAnim();
				}else{
					expandWithAnim();
				}
			}
			
			
		}
		// Released at the end of every gesture; handleTouchDown obtains a fresh one.
		if(mVelocityTracker != null){
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
	
	//没有动画的collapse
	public void collapse(boolean notify){
		// Colors are refreshed in collapsed style even when the paddings are already collapsed and
		// nothing else changes.
		updateTextColor(true);
		if(canCollapse()){
			setPadding(mMinPaddingTop,mMinPaddingBottom);
			if(notify && mOnCollapseListener != null){
				mOnCollapseListener.onViewChanged(true);
				mOnCollapseListener.onPaddingChanged(mMinPaddingTop,mMinPaddingBottom);
			}
		}
	}
	
	// top padding goes to the week group, bottom padding to this view
	protected void setPadding(int top,int bottom){
		mWeekViewGroup.setPadding(0, top,0,0);
		setPadding(0, 0, 0, bottom);
	}
	
	public void collapseWithAnim(){
		// The Scroller's x carries the top padding and y the bottom padding, from current to
		// collapsed values; run() applies them frame by frame.
		if(canCollapse() && !mIsInTouch){
			mScroller.startScroll(mWeekViewGroup.getPaddingTop(), getCurPaddingBottom(),
					mMinPaddingTop - mWeekViewGroup.getPaddingTop(), mMinPaddingBottom - getCurPaddingBottom());
			
			ViewCompat.postOnAnimation(this, this);
		}
	}
	
	/**
	 * False when collapsing is disabled or both paddings already equal the collapsed values.
	 */
	protected boolean canCollapse(){
		return mCanCollapse && (mWeekViewGroup.getPaddingTop() != mMinPaddingTop
				|| getCurPaddingBottom() != mMinPaddingBottom);
	}
	
	protected int getCurPaddingBottom(){
		return getPaddingBottom();
	}
	
	/**
	 * Expanded means both paddings are zero; when already there nothing happens, including no
	 * notification.
	 */
	public void expand(boolean notify){
		if(canExpand()){
			setPadding(0,0);
			if(notify && mOnCollapseListener != null){
				mOnCollapseListener.onViewChanged(false);
				mOnCollapseListener.onPaddingChanged(0, 0);
			}
		}
	}
	
	public void expandWithAnim(){
		if(canExpand() && !mIsInTouch){
			mScroller.startScroll(mWeekViewGroup.getPaddingTop(), getCurPaddingBottom(),
					0 - mWeekViewGroup.getPaddingTop(), 0 - getCurPaddingBottom());
			
			ViewCompat.postOnAnimation(this, this);
		}
	}
	
	/**
	 * Unlike canCollapse, this ignores mCanCollapse.
	 */
	protected boolean canExpand(){
		return getCurPaddingBottom() != 0 || mWeekViewGroup.getPaddingTop() != 0;
	}
	
	/**
	 * Any negative padding counts as collapsed, including a partly dragged state.
	 */
	public boolean isCollapse(){
		return mWeekViewGroup.getPaddingTop() < 0 || getCurPaddingBottom() < 0;
	}
	
	/**
	 * Recolors each visible cell against mDate, checking selected day, then today, then the rest;
	 * the collapsed branch paints all shown days in the normal color and skips checkMinTime, while
	 * the expanded branch grays days outside mDate's month and at or before mMinTime.
	 */
	protected void updateTextColor(boolean collapse){
		long time = getTime();
		
		if(collapse){
			ViewGroup parent = mWeekViewGroup;
			for(int i = 0;i < 6;i++){
				ViewGroup parent1 = (ViewGroup) parent.getChildAt(i);
				// Hidden rows are only ever trailing, so the first one ends the walk.
				if(parent1.getVisibility() != View.VISIBLE){
					break;
				}
				
				for(int j = 0;j < 7;j++){
					View child = parent1.getChildAt(j);
					DayInfo di = (DayInfo) child.getTag(R.id.tvDay);
					TextView tv = (TextView) child.findViewById(R.id.tvDay);
					ImageView iv = (ImageView) child.findViewById(R.id.ivDot);
					boolean isS = DateUtils.isDateDayEqual(di.mTime, time);
					boolean isT = DateUtils.isDateDayEqual(XApplication.getFixSystemTime(), di.mTime);
					
					if(isS){
						tv.setBackgroundResource(mSelectBg);
						tv.setTextColor(mSelectColor);
						iv.setImageResource(mDotSelectBg);
					}else if(isT){
						tv.setBackgroundResource(mTodayBg);
						tv.setTextColor(mNormalColor);
						iv.setImageResource(mDotBg);
					}else{
						tv.setBackgroundResource(0);
						tv.setTextColor(mNormalColor);
						iv.setImageResource(mDotBg);
					}
					if(mOnDayViewUpdater != null){
						mOnDayViewUpdater.onUpdateDayView(di.mTime, child);
					}
				}
			}
		}else{
			Calendar c = mCalendarTemp;
			ViewGroup parent = mWeekViewGroup;
			for(int i = 0;i < 6;i++){
				ViewGroup parent1 = (ViewGroup) parent.getChildAt(i);
				if(parent1.getVisibility() != View.VISIBLE){
					break;
				}
				
				for(int j = 0;j < 7;j++){
					View child = parent1.getChildAt(j);
					DayInfo di = (DayInfo) child.getTag(R.id.tvDay);
					TextView tv = (TextView) child.findViewById(R.id.tvDay);
					ImageView iv = (ImageView) child.findViewById(R.id.ivDot);
					boolean isS = DateUtils.isDateDayEqual(di.mTime, time);
					boolean isT = DateUtils.isDateDayEqual(XApplication.getFixSystemTime(), di.mTime);
					if(isS){
						tv.setBackgroundResource(mSelectBg);
						tv.setTextColor(mSelectColor);
						iv.setImageResource(mDotSelectBg);
					}else if(isT){
						tv.setBackgroundResource(mTodayBg);
						tv.setTextColor(mNormalColor);
						iv.setImageResource(mDotBg);
					}else{
						c.setTimeInMillis(di.mTime);
						Calendar c1 = DateUtils.ThreadLocalCalendar.get();
						c1.setTimeInMillis(time);
						if(c.get(Calendar.YEAR) == c1.get(Calendar.YEAR)
								&& c.get(Calendar.MONTH) == c1.get(Calendar.MONTH)){
							tv.setTextColor(mNormalColor);
						}else{
							tv.setTextColor(mNotInCurrentMonthColor);
						}
						tv.setBackgroundResource(0);
						iv.setImageResource(mDotBg);
					}
					
					// Selecting a day in another row moves the collapsed target to that row.
					if(isS){
						mMinPaddingTop = calculateMinPaddingTop(i);
						mMinPaddingBottom = calculateMinPaddingBottom(i);
					}
					checkMinTime(tv, di.mTime,isT);
					
					if(mOnDayViewUpdater != null){
						mOnDayViewUpdater.onUpdateDayView(di.mTime, child);
					}
				}
			}
		}
	}
	
	/**
	 * Only ever sets the out-of-month color and never restores one, so callers set the normal
	 * color first.
	 */
	protected void checkMinTime(TextView tvDay,long time,boolean isToday){
		if(isToday == false){
			if(time <= mMinTime){
				tvDay.setTextColor(mNotInCurrentMonthColor);
			}
		}
	}
			
	/**
	 * One animation frame: applies the Scroller's current x as top and y as bottom padding and
	 * reposts itself until the scroll ends.
	 */
	@Override
	public void run() {
		if(mScroller.computeScrollOffset()){
			setPadding(mScroller.getCurrX(),mScroller.getCurrY());
			if(mOnCollapseListener != null){
				mOnCollapseListener.onPaddingChanged(mScroller.getCurrX(), mScroller.getCurrY());
			}
			ViewCompat.postOnAnimation(this, this);
		}else{
			// The days are recolored for the state in which the animation finished.
			boolean collapsed = isCollapse();
			updateTextColor(collapsed);
			if(mOnCollapseListener != null){
				mOnCollapseListener.onViewChanged(collapsed);
			}
		}
	}
	
}
