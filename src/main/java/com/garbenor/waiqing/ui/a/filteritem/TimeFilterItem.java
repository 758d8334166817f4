/*
 * Time-range filter for list screens, where a range comes either from a quick option such as today
 * or this week, or from a custom start and end picked in ChooseStartAndEndDateActivity. The chosen
 * range lives in a DataContext holding start and end times; onAddHttpParam writes it out under two
 * configurable keys and onBuildFilterData reads the same keys back into a DataContext. When "all"
 * is turned off, the item starts on a default quick option instead of being empty. Setters return
 * this so they can be chained while the filter is built.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndDateActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class TimeFilterItem extends SimpleFilterItem{

	/**
	 * Only stored here and read back through isChooseHour.
	 */
	private boolean mChooseHour;
	/**
	 * These keys serve both directions, written as request params and read back from value maps,
	 * so changing one pair changes both.
	 */
	private String mStartTimeHttpKey = "time_start";
	private String mEndTimeHttpKey = "time_end";
	private boolean mShowAll = true;
	/**
	 * Index among the quick options used as the starting range when "all" is hidden; 0, the first
	 * option added, unless set.
	 */
	private int mDefaultOtherIndex;
	
	private boolean mOneYear;
	
	public TimeFilterItem(String id, String name) {
		super(id, name);
			setLaunchClass(ChooseStartAndEndDateActivity.class);
		setBundle(new BundleBuilder().putLong("max_time", 0).build());
		
	}
	
	public TimeFilterItem(String id){
		this(id,id);
	}
	
	public TimeFilterItem setChooseHour(boolean b){
		mChooseHour = b;
		return this;
	}
	
	public boolean isChooseHour(){
		return mChooseHour;
	}
	
	public TimeFilterItem setTimeHttpKey(String startTime,String endTime){
		mStartTimeHttpKey = startTime;
		mEndTimeHttpKey = endTime;
		return this;
	}
	
	public TimeFilterItem addQuickOptionToday(){
		addOtherInfoItem(InfoItem.build("today", WUtils.getString(R.string.today)));
		return this;
	}
	
	public TimeFilterItem addQuickOptionYesterday(){
		addOtherInfoItem(InfoItem.build("yesterday", WUtils.getString(R.string.yesterday)));
		return this;
	}
	
	public TimeFilterItem addQuickOptionCurWeek(){
		addOtherInfoItem(InfoItem.build("curweek", WUtils.getString(R.string.this_week)));
		return this;
	}
	
	public TimeFilterItem addQuickOptionLastWeek(){
		addOtherInfoItem(InfoItem.build("last_week", WUtils.getString(R.string.last_week)));
		return this;
	}
	
	public TimeFilterItem addQuickOptionLastMonth(){
		addOtherInfoItem(InfoItem.build("last_month", WUtils.getString(R.string.last_month)));
		return this;
	}
	
	public TimeFilterItem addQuickOptionCurMonth(){
		addOtherInfoItem(InfoItem.build("curmonth", WUtils.getString(R.string.this_month)));
		return this;
	}
	
	public TimeFilterItem addQuickOptionCurQuarter(){
		addOtherInfoItem(InfoItem.build("curquarter", WUtils.getString(R.string.this_quarter)));
		return this;
	}
	
	public TimeFilterItem setShowAll(boolean show){
		mShowAll = show;
		return this;
	}
	
	/**
	 * 时间选项的"快捷日期选项"点击返回后需要调用这个方法
	 * 返回正常的日期数据
	 */
	public TimeFilterItem setTimeQuickOptionDataContextCreator(){
		// Quick-option ranges are computed from the option's display text, not its id; the id is
		// copied into dc.id so findOtherInfoById can later tell a quick option from a custom
		// range.
		setDataContextCreatorByOtherItem(new Creator<DataContext, InfoItem>() {

			@Override
			public DataContext createObject(InfoItem item) {
				DataContext dc = TimeUtils.buildStartAndEndTime(item.mName.toString());
				dc.id = item.getId();
				return dc;
			}
		});
		return this;
	}
	
	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter adapter) {
		// With quick options the generic option list is built; without them the style may draw its
		// own time item, and the generic list is the fallback when it returns false.
		if(getOtherInfoItems().size() > 0){
			super.onBuildFilterAdapter(findStyle, adapter);
		}else{
			if(!findStyle.onBuildTimeItem(this, adapter)){
				super.onBuildFilterAdapter(findStyle, adapter);
			}
		}
	}
	
	@Override
	public InfoItem createDefaultAllItem() {
		if(mShowAll){
			return super.createDefaultAllItem();
		}
		return null;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> hmParams) {
		DataContext dc = getCurrentFilterData();
		if(dc != null){
			// Start is sent whenever a range is set, even when it is 0, while an end of 0 or less
			// sends no end parameter.
			hmParams.put(mStartTimeHttpKey,String.valueOf(dc.getStartTime()));
			if(dc.getEndTime() > 0){
				hmParams.put(mEndTimeHttpKey,String.valueOf(dc.getEndTime()));
			}
		}
	}
	
	public TimeFilterItem setDefaultOtherIndex(int index){
		mDefaultOtherIndex = index;
		return this;
	}
	
	@Override
	public DataContext buildDefaultDataContext() {
		if(mShowAll){
			return super.buildDefaultDataContext();
		}else{
			// Without the "all" entry, the default range is the quick option at
			// mDefaultOtherIndex.
			return buildOtherDataContext(mDefaultOtherIndex);
		}
	}
	
	@Override
	protected void onAttachListActivity(BaseActivity activity) {
		super.onAttachListActivity(activity);
		// Without "all" the list starts on the default range, which the filter screen then marks.
		if(getCurrentFilterData() == null && !mShowAll){
			setCurrentFilterData(buildDefaultDataContext());
		}
	}
	
	@Override
	protected DataContext onBuildFilterData(HashMap<String, String> hmValues) {
		long start = SystemUtils.safeParseLong(hmValues.get(mStartTimeHttpKey));
		long end = SystemUtils.safeParseLong(hmValues.get(mEndTimeHttpKey));
		// If neither time is positive there is no range, and null is returned.
		if(start > 0 || end > 0){
			return new DataContext(getId(), getShowString(start,end)).setStartAndEndTime(start, end);
		}
		return null;
	}
	
	@Override
	protected void onCurrentFilterDataChanged(DataContext dataContext) {
		// A context that has a time but no display text gets its text built from the times before
		// the superclass sees it; one that already has text keeps it.
		if(dataContext != null && TextUtils.isEmpty(dataContext.showString) && 
				(dataContext.getStartTime() > 0 || dataContext.getEndTime() > 0)){
			dataContext.showString = getShowString(dataContext.getStartTime(), dataContext.getEndTime());
		}
		super.onCurrentFilterDataChanged(dataContext);
	}

	private String getShowString(long stime, long etime){
		return TimeUtils.getStartToEndTimeDesc(stime, etime);
	}
	
	/**
	 * Linear search over the quick options by id; null means no option matches, which is how a
	 * custom range is recognised.
	 */
	public InfoItem findOtherInfoById(String id){
		for(InfoItem item : getOtherInfoItems()){
			if(item.getId().equals(id)){
				return item;
			}
		}
		return null;
	}
	
	@Override
	protected void onLaunchChooseClass(Activity activity, InfoItem currentItem) {
		Class<? extends Activity> clazz = getLaunchClass();
		if(clazz != null){
			Bundle bundle = new Bundle();
			if(mBundle != null){
				bundle.putAll(mBundle);
			}
			bundle.putString("title", WUtils.getString(R.string.select)+getName());
			DataContext dataContext = getCurrentFilterData();
			// Only a custom range is passed to the picker as "data"; a quick-option range is left
			// out, so the picker opens without a preset.
			if(dataContext != null && findOtherInfoById(dataContext.id) == null){
				bundle.putSerializable("data", dataContext);
			}
			// Extras from onInitLaunchBundle, such as one_year, are added after the copied bundle
			// and the title, so a clashing key there wins.
			onInitLaunchBundle(bundle);
			SystemUtils.launchActivityForResult(
					activity, clazz,bundle, getActivityRequestCode());
		}
	}
	
	@Override
	public void onInitLaunchBundle(Bundle bundle) {
		super.onInitLaunchBundle(bundle);
		// Tells the picker whether the one-year setting is on; false unless setOneYear was called.
		bundle.putBoolean("one_year", mOneYear);
	}
	
	public TimeFilterItem setOneYear(boolean bOneYear){
		mOneYear = bOneYear;
		return this;
	}
}
