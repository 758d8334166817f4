/*
 * Keeps a list of named time ranges and turns the chosen name into start and end times through
 * TimeUtils, capping the end at an optional maximum. A selection can come from the built-in
 * single-choice dialog, a tab button, an attached TimeMenuShower or direct calls. Each change
 * updates the title and then notifies the listener, or refreshes a PullToRefreshActivity. The
 * custom-date entry opens a chooser activity, whose result comes back through onActivityResult, or
 * hands off to a CustomTimeLaunchProvider. onAddHttpParam copies the current range into request
 * parameters under configurable keys.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.common.DatePickerDialogLauncher;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndTime2Activity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TimeMenuActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin,TabButtonClickActivityPlugin{
	
	private int mRequestCode_ChooseTime = 140;
	/**
	 * -1 means nothing is selected yet; onAttachActivity and showDialog then try to select index
	 * 0.
	 */
	private int mSelectIndex = -1;
	private List<String> mItems = new ArrayList<String>();
	private long mStartTime;
	private long mEndTime;
	
	/**
	 * Zero disables the cap, because checkMaxTime only clamps when this is positive.
	 */
	private long mMaxTime;
	/**
	 * Holds the title text as first read from the view, so each update rebuilds from it and the
	 * "(...)" suffixes never stack.
	 */
	private String mTitle;
	private boolean mAddHttpValues = true;
	private String mHttpKeyStartTime = "time_start";
	private String mHttpKeyEndTime = "time_end";
	/**
	 * When non-empty, onAddHttpParam sends only the start time under this key instead of the start
	 * and end pair.
	 */
	private String mOneHttpKey;
	
	private Class<?> mCustomChooseDateActivityCls = ChooseStartAndEndTime2Activity.class;
	
	private OnChooseTimeListener mListener;
	private OnTitleUpdateListener mTitleUpdateListener;
	
	private CustomTimeLaunchProvider mCustomTimeLaunchProvider;
	
	private TimeMenuShower mTimeMenuShower;
	
	public TimeMenuActivityPlugin(OnChooseTimeListener l){
		mListener = l;
	}
	
	@Override
	public void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// On a later attach a selection already exists, so only the title is refreshed, now that
		// the activity's title view can be reached.
		if(mSelectIndex == -1){
			setDefaultItemIndex(0);
		}else{
			updateTitle();
		}
	}
	
	public TimeMenuActivityPlugin setTimeMenuShower(TimeMenuShower shower){
		mTimeMenuShower = shower;
		// The shower is attached at once, so it reads the item list as it stands now; add items
		// with addChooseTime before this call.
		mTimeMenuShower.onAttachTimeMenuActivityPlugin(this);
		return this;
	}
	
	public TimeMenuActivityPlugin setOnTitleUpdateListener(OnTitleUpdateListener l){
		mTitleUpdateListener = l;
		return this;
	}
	
	public TimeMenuActivityPlugin setCustomTimeLaunchProvider(CustomTimeLaunchProvider provider){
		mCustomTimeLaunchProvider = provider;
		return this;
	}
	
	public TimeMenuActivityPlugin setOneHttpKey(String key){
		mOneHttpKey = key;
		return this;
	}
	
	public TimeMenuActivityPlugin setStartAndEndTimeHttpKey(String startTimekey,String endTimekey){
		mHttpKeyStartTime = startTimekey;
		mHttpKeyEndTime = endTimekey;
		return this;
	}
	
	public TimeMenuActivityPlugin addChooseTime(int resId){
		mItems.add(WUtils.getString(resId));
		return this;
	}
	
	public TimeMenuActivityPlugin setDefaultItemIndex(int index){
		// Selection and title change only if the index yields an item and TimeUtils can build a
		// range for it; otherwise all state stays as it was.
		String item = WUtils.getItem(index, mItems);
		if(item != null && updateTime(item)){
			mSelectIndex = index;
			updateTitle();
		}
		return this;
	}
	
	public TimeMenuActivityPlugin setDefaultItem(int resId){
		return setDefaultItem(WUtils.getString(resId));
	}
	
	public TimeMenuActivityPlugin setDefaultItem(String item){
		if(updateTime(item)){
			// The times are already updated, but the index is -1 if the label is not one of the
			// added items.
			mSelectIndex = mItems.indexOf(item);
			updateTitle();
		}
		return this;
	}
	
	public TimeMenuActivityPlugin setDefaultItem(long startTime,long endTime){
		// The given times are stored first; a preset name leads to setDefaultItem(name), which
		// rebuilds and caps the times from that name, while no name selects the custom-date entry
		// and keeps the given times.
		String name = TimeUtils.calculateTimeName(startTime, endTime);
		mStartTime = startTime;
		mEndTime = endTime;
		if(TextUtils.isEmpty(name)){
			mSelectIndex = mItems.indexOf(WUtils.getString(R.string.custom_date));
			updateTitle();
		}else{
			setDefaultItem(name);
		}
		return this;
	}
	
	public TimeMenuActivityPlugin setCustomChooseDateActivityClass(Class<?> cls){
		mCustomChooseDateActivityCls = cls;
		return this;
	}
	
	// stored in seconds, like the start and end times
	public TimeMenuActivityPlugin setMaxTime(long mill){
		// For example, 1,500,000,000,000 ms is stored as 1,500,000,000.
		mMaxTime = mill / 1000;
		return this;
	}
	
	public void setAddHttpValues(boolean add){
		mAddHttpValues = add;
	}
	
	public int getSelectIndex(){
		return mSelectIndex;
	}
	
	public List<String> getItems(){
		return Collections.unmodifiableList(mItems);
	}
	
	public long getStartTime(){
		return mStartTime;
	}
	
	public long getEndTime(){
		return mEndTime;
	}
	

	public void chooseTime(String item){
		// Uses the attached activity as the context and the item's position in the list, -1 if
		// absent.
		chooseTime(mActivity, item, mItems.indexOf(item));
	}
	
	public void chooseTime(final Activity context,String item,int index){

		// A preset is tried first; only when it cannot be resolved is the label compared with the
		// custom-date text, and any other unresolvable label is ignored.
		if(updateTime(item)){
			mSelectIndex = index;
			updateTitle();
			onTimeChoosed();
		}else if(item.equals(WUtils.getString(R.string.custom_date))){
			if(mCustomTimeLaunchProvider == null){
				final Bundle bundle = new Bundle();
				bundle.putString("title", WUtils.getString(R.string.custom_date));
				// Selection and times stay unchanged here; the chosen range arrives later in
				// onActivityResult under the same request code.
				SystemUtils.launchActivityForResult(context, mCustomChooseDateActivityCls, bundle, mRequestCode_ChooseTime);
			}else{
				// This branch passes the attached activity, not the context argument.
				mCustomTimeLaunchProvider.onLaunchCustomTime(mActivity, mStartTime, mEndTime);
			}
		}
	}
	
	public void showDialog(final Activity context){
		if(mItems.size() > 0){
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Gives the dialog a checked row; if index 0 cannot be resolved the index stays -1 and
			// no row is checked.
			if(mSelectIndex == -1){
				setDefaultItemIndex(0);
			}
			final String[] items = new String[mItems.size()];
			mItems.toArray(items);
			builder.setSingleChoiceItems(items, mSelectIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// The dialog is closed first, and the bounds check keeps which inside the
					// copied array.
					if(which >= 0 && which < items.length){
						String item = items[which];
						chooseTime(context, item, which);
					}
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	protected boolean updateTime(String item){
		DataContext dc = TimeUtils.buildStartAndEndTime(item);
		if(dc == null){
			return false;
		}
		
		// The results come from DataContext, and updateTime reports false, with nothing changed,
		// when TimeUtils returns null for the label.
		mStartTime = dc.getStartTime();
		mEndTime = dc.getEndTime();

		checkMaxTime();
		return true;
	}
	
	protected void checkMaxTime(){
		// Only the end is clamped: a max of 1000 turns an end of 1200 into 1000, and the start is
		// left as it is. setTime does not call this method.
		if(mMaxTime > 0 && mEndTime > mMaxTime){
			mEndTime = mMaxTime;
		}
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter tabAdapter,TabButtonAdapter.TabButtonInfo tbi) {
		// Handles only the tab whose id equals the choose_time text; returning false lets other
		// handlers take the click.
		if(tbi.getId().equals(WUtils.getString(R.string.choose_time))){
			showDialog(mActivity);
			return true;
		}
		return false;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> param) {
		if(mAddHttpValues){
			final long startTime = mStartTime;
			final long endTime = mEndTime;
			
			if(TextUtils.isEmpty(mOneHttpKey)){
				// Both zero is sent as two empty strings; any other range is sent as decimal
				// numbers.
				if(startTime == 0 && endTime == 0){
					param.put(mHttpKeyStartTime, "");
					param.put(mHttpKeyEndTime, "");
				}else{
					param.put(mHttpKeyStartTime, String.valueOf(startTime));
					param.put(mHttpKeyEndTime, String.valueOf(endTime));
				}
			}else{
				// With a single key the end time is not sent.
				param.put(mOneHttpKey, String.valueOf(startTime));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == mRequestCode_ChooseTime){
			if(resultCode == Activity.RESULT_OK){
				final DataContext dc = WUtils.getReturnDataContext(data);
				// The custom-date index is set here, and updateIndex is false so that setTime
				// keeps it instead of deriving an index from the returned range.
				mSelectIndex = mItems.indexOf(WUtils.getString(R.string.custom_date));
				setTime(dc.getStartTime(), dc.getEndTime(),false);
			}
		}
	}
	
	public void setTime(long startTime,long endTime){
		setTime(startTime, endTime, true);
	}
	
	/**
	 * With updateIndex, a range matching a preset selects that preset's index and any other range
	 * selects custom date, -1 if that label was never added.
	 */
	public void setTime(long startTime,long endTime,boolean updateIndex){
		if(updateIndex){
			String name = TimeUtils.calculateTimeName(startTime, endTime);
			if(TextUtils.isEmpty(name)){
				mSelectIndex = mItems.indexOf(WUtils.getString(R.string.custom_date));
			}else{
				mSelectIndex = mItems.indexOf(name);
			}
		}
		mStartTime = startTime;
		mEndTime = endTime;
		
		updateTitle();
		onTimeChoosed();
	}
	
	public void updateTitle(){
		// A title listener, such as a TimeMenuListViewShower, replaces the default of writing into
		// the activity's title view.
		if(mTitleUpdateListener == null){
			if(mActivity != null && mActivity.getBaseScreen() != null){
				updateTitle(mActivity.getBaseScreen().getTextViewTitle());
			}
		}else{
			String item = WUtils.getItem(mSelectIndex, mItems);
			mTitleUpdateListener.onUpdateTitle(this, item);
		}
	}
	
	public void updateTitle(TextView textView){
		if(textView != null){
			// For example, a base title "Orders" becomes "Orders(" plus the formatted start date
			// plus ")" for today or yesterday, "Orders(item)" for another preset, and plain
			// "Orders" for custom date or no selection.
			if(mTitle == null){
				mTitle = String.valueOf(textView.getText());
			}
			StringBuffer sf = new StringBuffer(mTitle);
			
			String item = WUtils.getItem(mSelectIndex, mItems);
			
			if(WUtils.getString(R.string.today).equals(item)
					|| WUtils.getString(R.string.yesterday).equals(item)){
				sf.append("(");
				sf.append(DateFormatUtils.format(mStartTime,DateFormatUtils.getBarsMd()));
				sf.append(")");
			}else if(!TextUtils.isEmpty(item)
					&& !WUtils.getString(R.string.custom_date).equals(item)){
				sf.append("(");
				sf.append(item);
				sf.append(")");
			}
			
			textView.setText(sf);
		}
	}

	protected void onTimeChoosed(){
		// A listener takes priority; only without one does a PullToRefreshActivity refresh, and
		// otherwise nothing happens.
		if(mListener != null){
			mListener.onTimeChoosed(mStartTime, mEndTime);
		}else if(mActivity != null && mActivity instanceof PullToRefreshActivity){
			((PullToRefreshActivity) mActivity).startRefresh();
		}
	}
	
	
	public static interface OnChooseTimeListener{
		public void onTimeChoosed(long startTime,long endTime);
	}
	
	public static interface OnTitleUpdateListener{
		public void onUpdateTitle(TimeMenuActivityPlugin plugin,String chooseMenuItem);
	}
	
	public static interface CustomTimeLaunchProvider{
		public void onLaunchCustomTime(Activity activity,long startTime,long endTime);
	}
	
	/**
	 * Opens a date picker starting at the current start time, multiplied by 1000 to go from
	 * seconds to milliseconds. Unlike the outer setMaxTime, this setMaxTime stores its value
	 * unchanged, and mMinTime is only set here through package access. Subclasses supply the
	 * date-chosen callback.
	 */
	public static abstract class ChooseDayCustomTimeLaunchProvider implements CustomTimeLaunchProvider,DatePickerDialogLauncher.OnDateChooseListener{
		
		long mMinTime;
		long mMaxTime;
		
		public ChooseDayCustomTimeLaunchProvider setMaxTime(long mill){
			mMaxTime = mill;
			return this;
		}
		
		@Override
		public void onLaunchCustomTime(Activity activity,long startTime,long endTime) {
			final DatePickerDialogLauncher launcher = new DatePickerDialogLauncher();
			launcher.setTime(startTime * 1000).setMaxTime(mMaxTime).setMinTime(mMinTime);
			launcher.setOnDateChooseListener(this);
			launcher.onLaunch(activity);
		}
		
	}
}
