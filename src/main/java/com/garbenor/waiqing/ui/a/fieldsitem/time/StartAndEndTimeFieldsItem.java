package com.garbenor.waiqing.ui.a.fieldsitem.time;

import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A start and end time field. Filling shows a start and an end row; both values (seconds) are kept as the start and end time of the DataContext under this field id
 * and sent as two params; display shows one row "start~end".
 */
public class StartAndEndTimeFieldsItem extends FieldsItem{
	
	/**
	 * The earliest time (ms) that can be chosen; 0 is no limit
	 */
	public interface MinTimeProvider extends ActivityBasePlugin{
		public long getMinTime(boolean isStartTime,long startTime,long endTime);
	}
	
	public interface MaxTimeProvider extends ActivityBasePlugin{
		public long getMaxTime(boolean isStartTime,long startTime,long endTime);
	}
	
	public static class SimpleMinTimeProvider implements MinTimeProvider{
		private long mTime;
		
		public SimpleMinTimeProvider(long time){
			mTime = time;
		}

		@Override
		public long getMinTime(boolean isStartTime, long startTime, long endTime) {
			return mTime;
		}
	}
	
	public static class SimpleMaxTimeProvider implements MaxTimeProvider{
		private long mTime;
		
		public SimpleMaxTimeProvider(long time){
			mTime = time;
		}

		@Override
		public long getMaxTime(boolean isStartTime, long startTime, long endTime) {
			return mTime;
		}
	}
	
	private String mStartHttpKey = "start_time";
	private String mEndHttpKey = "end_time";
	private String mStartName;
	private String mEndName;
	private boolean mHasTime;
	private SimpleDateFormat mHasTimeDateFormat;
	private SimpleDateFormat mNoTimeDateFormat;
	private MinTimeProvider mMinTimeProvider;
	private MaxTimeProvider mMaxTimeProvider;
	private boolean mCanEmptyOne;

	public StartAndEndTimeFieldsItem(String id) {
		super(id);
	}
	
	public StartAndEndTimeFieldsItem setHttpKey(String startKey,String endKey){
		mStartHttpKey = startKey;
		mEndHttpKey = endKey;
		return this;
	}
	
	protected String getStartHttpKey(){
		return mStartHttpKey;
	}
	
	protected String getEndHttpKey(){
		return mEndHttpKey;
	}
	
	public StartAndEndTimeFieldsItem setStartAndEndName(String startName,String endName){
		mStartName = startName;
		mEndName = endName;
		return this;
	}
	
	public String getStartName(){
		return mStartName == null ? WUtils.getString(R.string.start_time) : mStartName;
	}
	
	public String getEndName(){
		return mEndName == null ? WUtils.getString(R.string.end_time) : mEndName;
	}
	
	public StartAndEndTimeFieldsItem setHasTime(boolean hasTime){
		mHasTime = hasTime;
		return this;
	}
	
	public boolean hasTime(){
		return mHasTime;
	}
	
	public StartAndEndTimeFieldsItem setHasTimeDateFormat(SimpleDateFormat df){
		mHasTimeDateFormat = df;
		return this;
	}
	
	public StartAndEndTimeFieldsItem setNoTimeDateFormat(SimpleDateFormat df){
		mNoTimeDateFormat = df;
		return this;
	}
	
	public StartAndEndTimeFieldsItem setMinTime(long millis){
		return setMinTimeProvider(new SimpleMinTimeProvider(millis));
	}
	
	public StartAndEndTimeFieldsItem setMinTimeProvider(MinTimeProvider provider){
		mMinTimeProvider = provider;
		return this;
	}
	
	public StartAndEndTimeFieldsItem setMaxTimeProvider(MaxTimeProvider provider){
		mMaxTimeProvider = provider;
		return this;
	}
	
	/**
	 * Allows filling only the start or only the end
	 */
	public StartAndEndTimeFieldsItem setCanEmptyOne(boolean canEmptyOne){
		mCanEmptyOne = canEmptyOne;
		return this;
	}
	
	/**
	 * A fill screen takes the start and end time from the record
	 */
	public StartAndEndTimeFieldsItem setFillValuesDataContextCreator(){
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys p) {
				return buildFillDataContext(p.getLongValue(mStartHttpKey), p.getLongValue(mEndHttpKey));
			}
		});
		return this;
	}
	
	/**
	 * A display screen takes the start and end time from the record
	 */
	public StartAndEndTimeFieldsItem setDetailValuesDataContextCreator(){
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys p) {
				return buildDetailDataContext(p.getLongValue(mStartHttpKey), p.getLongValue(mEndHttpKey));
			}
		});
		return this;
	}
	
	protected SimpleDateFormat getDateFormat(){
		if(mHasTime){
			return mHasTimeDateFormat == null ? DateFormatUtils.getBarsYMdHm() : mHasTimeDateFormat;
		}
		return mNoTimeDateFormat == null ? DateFormatUtils.getBarsYMd() : mNoTimeDateFormat;
	}
	
	/**
	 * @param time in seconds
	 */
	protected String formatTime(long time){
		return time <= 0 ? "" : getDateFormat().format(new Date(time * 1000));
	}
	
	protected DataContext buildFillDataContext(long start,long end){
		String text = formatTime(start) + "~" + formatTime(end);
		return new DataContext(text, text).setStartAndEndTime(start, end);
	}
	
	protected DataContext buildDetailDataContext(long start,long end){
		String text = formatTime(start) + "~" + formatTime(end);
		return new DataContext(text, text).setStartAndEndTime(start, end);
	}
	
	protected String getStartItemId(){
		return getId() + "-start";
	}
	
	protected String getEndItemId(){
		return getId() + "-end";
	}
	
	/**
	 * The value of the start or end row: its time (seconds) as id, the formatted time as text
	 */
	protected DataContext buildRowDataContext(DataContext dc,boolean isStart){
		long time = isStart ? dc.getStartTime() : dc.getEndTime();
		return time <= 0 ? null : new DataContext(String.valueOf(time), formatTime(time));
	}
	
	/**
	 * The field id holds start and end (no row of its own, it is sent); the rows "id-start" and "id-end" show and hold each time.
	 */
	@Override
	public void onBuildFillItem(final FillActivity activity, InfoItemAdapter adapter) {
		final String startId = getStartItemId();
		final String endId = getEndItemId();
		final boolean rowCanEmpty = isCanEmpty() || mCanEmptyOne;
		new FillActivity.FillItemBuilder(getId(), new FillActivity.FillInfoBuilder()
				.canEmpty(!mCanEmptyOne || isCanEmpty())
				.httpProvider(new FillActivity.FillDataContextHttpValueProvider() {
					@Override
					public void onBuildFillHttpValue(String id, DataContext dc, Propertys dest) {
						onBuildHttpValue(dc, dest);
					}
				})
				.idPlugin(new EmptyChecker()))
			.build(activity);
		new FillActivity.FillItemBuilder(InfoItem.build(startId, getStartName()).setCanFill(), getFillInfoBuilder()
				.canEmpty(rowCanEmpty)
				.launchProvider(new TimeLaunchProvider(true)))
			.build(adapter, activity);
		new FillActivity.FillItemBuilder(InfoItem.build(endId, getEndName()).setCanFill())
			.canEmpty(rowCanEmpty)
			.launchProvider(new TimeLaunchProvider(false))
			.build(adapter, activity);
		activity.addIgoneDraftId(startId);
		activity.addIgoneDraftId(endId);
		activity.registerIdPlugin(getId(), new FillActivity.SetDataContextIdPlugin() {
			@Override
			public void onHandleFindResult(String id, DataContext dc) {
				activity.setDataContextUpdateUI(startId, buildRowDataContext(dc, true));
				activity.setDataContextUpdateUI(endId, buildRowDataContext(dc, false));
			}
		});
	}
	
	protected void onBuildHttpValue(DataContext dc,Propertys dest){
		dest.put(mStartHttpKey, dc.getStartTime());
		dest.put(mEndHttpKey, dc.getEndTime());
	}
	
	@Override
	protected void onBuildDetailItems(DetailActivity activity, List<InfoItem> outList) {
		super.onBuildDetailItems(activity, outList);
		for(InfoItem item : outList){
			if(item.mViewProvider == null){
				item.viewProvider(activity.getItemUIType().getStartAndEndTimeItemViewProvider());
			}
		}
	}
	
	/**
	 * Chooses the start or end time
	 */
	protected void chooseTime(final FillActivity activity,final boolean isStart){
		DataContext old = activity.getDataContext(getId());
		final long start = old == null ? 0 : old.getStartTime();
		final long end = old == null ? 0 : old.getEndTime();
		long cur = (isStart ? start : end) * 1000;
		long min = mMinTimeProvider == null ? 0 : mMinTimeProvider.getMinTime(isStart, start * 1000, end * 1000);
		long max = mMaxTimeProvider == null ? 0 : mMaxTimeProvider.getMaxTime(isStart, start * 1000, end * 1000);
		if(!isStart && start > 0 && start * 1000 > min){
			min = start * 1000;
		}
		if(isStart && end > 0 && (max <= 0 || end * 1000 < max)){
			max = end * 1000;
		}
		if(cur <= 0){
			cur = XApplication.getFixSystemTime();
			if(max > 0 && cur > max){
				cur = max;
			}
			if(min > 0 && cur < min){
				cur = min;
			}
		}
		ChooseTimeInfoItemLaunchProvider.chooseTime(activity, cur, min, max, true, mHasTime, 
				new ChooseTimeInfoItemLaunchProvider.OnTimeChooseListener() {
			@Override
			public void onTimeChoosed(long millis) {
				long time = millis / 1000;
				if(!mHasTime){
					time = isStart ? WUtils.getDayZeroClockMillis(millis) / 1000 : WUtils.getDayLastSecond(millis);
				}
				onTimeChoosedEx(activity, isStart, isStart ? time : start, isStart ? end : time);
			}
		});
	}
	
	protected void onTimeChoosedEx(FillActivity activity,boolean isStart,long start,long end){
		activity.setDataContextFromChoose(getId(), buildFillDataContext(start, end));
	}
	
	private class TimeLaunchProvider implements FillActivity.InfoItemLaunchProvider{
		
		boolean mIsStart;
		
		TimeLaunchProvider(boolean isStart){
			mIsStart = isStart;
		}

		@Override
		public void onLaunch(FillActivity.InfoItemLaunchInfo launchInfo, InfoItem infoItem, View childView,
				FillActivity activity) {
			chooseTime(activity, mIsStart);
		}
	}
	
	private class EmptyChecker implements DataContextEmptyChecker{
		@Override
		public boolean onCheckEmpty(DataContext dc) {
			if(dc == null){
				return true;
			}
			if(mCanEmptyOne){
				return dc.getStartTime() == 0 && dc.getEndTime() == 0;
			}
			return dc.getStartTime() == 0 || dc.getEndTime() == 0;
		}
	}
}
