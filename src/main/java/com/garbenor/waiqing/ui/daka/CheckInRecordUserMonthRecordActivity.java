/*
 * Shows one user's attendance for a chosen month as a statistic selector section above a
 * day-by-day table. The month comes from the date bar, the user id from the launch intent, and the
 * selected statistic type from an HTTP-parameter plugin. All three feed the
 * "/attendance/monthusers" event. GetRunner runs the request and also returns a clock-in type
 * computed from the rows. onEventRunEnd then fills both adapters or clears them. Clicks on a row
 * name, a cell or a leave view all open the detail screen for that day through launchDayDetail.
 */
package com.garbenor.waiqing.ui.daka;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.AdapterEmptyChecker;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.table.TableAdapter;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CheckInRecordUserMonthRecordActivity extends PullToRefreshActivity 
	implements ChooseYMDateBar.OnChooseDateListener,View.OnClickListener{
	
	private SectionAdapter						mSectionAdapter;
	private CircleItemAdapter					mStatisticItemAdapter;
	private TableAdapter						mTableAdapter;
	private UserDakaTableAdapter				mUserDakaTableAdapter;
	private ChooseYMDateBar 					mChooseDateBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsHideViewFirstLoad(true);
		super.onCreate(savedInstanceState);
		
		TabButtonAdapter tababtnadpter = WUtils.initBottomTabUI(this);
		findViewById(R.id.xscreen_view).setBackgroundColor(getResources().getColor(R.color.bg_color_version2));
		// This activity is passed as the listener, so picking a month calls onDateChanged.
		mChooseDateBar = new ChooseYMDateBar().setIsLimit(true).create(this, tababtnadpter, this);
		
		// The same code string is used by pushEventRefresh and checked in onEventRunEnd. All three
		// must match or results are never applied.
		mEventManager.registerEventRunner("/attendance/monthusers", 
				new GetRunner("/attendance/monthusers", UserRecordDetail.class));
		// The checker keeps this reference and calls getCount on it, so onCreateAdapter must
		// already have set mTableAdapter by this point.
		mPullToRefreshPlugin.setAdapterEmptyChecker(
	    		new UserMonthAdapterEmptyChecker(mTableAdapter, null).setIsTable(true));
		updateTitle();
		registerPlugin(new HttpParamActivityPlugin(){
			
			@Override
			public void onAddHttpParam(HashMap<String, String> hashValues) {
				// Adds the selected statistic's type to each request. With no selection the
				// request carries no "type" key.
				CircleItem item = mStatisticItemAdapter.getSelectItem();
				if(item != null){
					hashValues.put("type", String.valueOf(item.type));
				}
			}
		});
		setNoResultText(getString(R.string.no_result_prefix)+getString(R.string.check_work_record));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	/**
	 * The "id" key is read by buildHttpValues as the uid, and "name" is read by updateTitle.
	 */
	public static Bundle buildLaunchBundle(String userid,String username,long time){
		Bundle bundle = new Bundle();
		bundle.putString("name", username);
		bundle.putLong("time", time);
		bundle.putString("id", userid);
		return bundle;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		// The statistic adapter is built against the section adapter. The table is added after it,
		// so the statistics come first and the table second.
		mStatisticItemAdapter = DakaUtils.createDakaInfoStatisticAdapter(mSectionAdapter,
				CheckInRecordUserMonthRecordActivity.this);
		mTableAdapter = new TableAdapter(mUserDakaTableAdapter = new UserDakaTableAdapter());
		
		mSectionAdapter.addSection(mTableAdapter);
		return mSectionAdapter;
	}

	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh("/attendance/monthusers", new Object[]{buildHttpValues()});
	}
	
	public HashMap<String, String> buildHttpValues(){
		HashMap<String, String> hash = new HashMap<String, String>();
		// The uid goes in first, then plugin-supplied parameters such as "type" are merged into
		// the same map.
		hash.put("uid", getIntent().getStringExtra("id"));
		WUtils.buildHttpValuesByPlugin(this, hash);
		return hash;
	}

	@Override
	public void onDateChanged(long time) {
		// Clears the selection so that onEventRunEnd picks the "all" item for the new month
		// instead of keeping the old filter.
		mStatisticItemAdapter.setSelectItem(null);
		startRefreshCancelPre();
		updateTitle();
	}
	
	public void updateTitle(){
		// getChooseTime is in milliseconds and is divided by 1000 because DateFormatUtils.format
		// receives seconds here.
		mTextViewTitle.setText(getString(R.string.daka_user_month_record_title,
				getIntent().getStringExtra("name"),
				DateFormatUtils.format(mChooseDateBar.getChooseTime()/1000, DateFormatUtils.getYM())));
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag != null){
			// A DakaItem tag marks a table cell, whose day record sits in the R.id.viewBg tag set
			// by onUpdateDakaItem. A UserDakaInfo tag marks a row-name view.
			if(tag instanceof ClockInInfo.DakaItem){
				Object objTag = v.getTag(R.id.viewBg);
				if(objTag != null && objTag instanceof UserDakaInfo){
					launchDayDetail((UserDakaInfo) objTag);
				}
			}else if(tag instanceof UserDakaInfo){
				launchDayDetail((UserDakaInfo) tag);
			}
		}
	}
	
	private void launchDayDetail(UserDakaInfo userDakaInfo){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mChooseDateBar.getChooseTime());
		// Keeps the chosen month and swaps in the record's day. For a chosen month of March and a
		// day of "15", this gives March 15 at the same time of day. A parsed 0 makes the lenient
		// Calendar roll back to the last day of February.
		calendar.set(Calendar.DAY_OF_MONTH, SystemUtils.safeParseInt(userDakaInfo.day));
		CheckInRecordDetailActivity.launch(this, calendar.getTimeInMillis()/1000);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if("/attendance/monthusers".equals(event.getStringCode())){
			if(event.isSuccess()){
				mSectionAdapter.setIsShow(true);
				UserRecordDetail detail = event.findReturnParam(UserRecordDetail.class);
				
				// If the first statistic has a type above 0, a synthetic type-0 "all" entry is put
				// in front. If it already has type 0, that entry is reused as "all". If none is
				// returned, nothing is inserted and the selection may stay null.
				CircleItem all = WUtils.getItem(0, detail.stat);
				if(all != null && all.type > 0){
					all = new CircleItem();
					all.type = 0;
					all.name = getString(R.string.daka_all_detail);
					detail.stat.add(0, all);
				}
				
				mStatisticItemAdapter.replaceAll(detail.stat);
				// A selection that survives a pull-to-refresh is kept, so only a date change
				// (which clears it) resets it to "all".
				if(mStatisticItemAdapter.getSelectItem() == null){
					mStatisticItemAdapter.setSelectItem(all);
				}
				
				// The String return param is the clock-in type that GetRunner added after the
				// request.
				mUserDakaTableAdapter.mClockinType = event.findReturnParam(String.class);
				mUserDakaTableAdapter.replaceAll(detail.list);
				checkNoResult();
			}else{
				try {
					// A failure that is not an XHttpException throws ClassCastException here,
					// which is caught and printed. Only error id 80004 clears the data and hides
					// the section; other failures leave the previous month's data shown.
					XHttpException exception = (XHttpException) event.getFailException();
					if(exception.getErrorId() == 80004){
						mStatisticItemAdapter.clear();
						mUserDakaTableAdapter.clear();
						mSectionAdapter.setIsShow(false);
						checkNoResult();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static class UserDakaInfo extends ClockInInfo{
		/**
		 * Shown as the row label and parsed as the day of month in launchDayDetail.
		 */
		String day;
	}
	
	/**
	 * Response shape: listItem tells the JSON parser which element class each list holds.
	 */
	private static class UserRecordDetail{
		@JsonAnnotation(listItem=CircleItem.class)
		List<CircleItem> stat = new ArrayList<CircleItem>();
		@JsonAnnotation(listItem=UserDakaInfo.class)
		List<UserDakaInfo> list = new ArrayList<UserDakaInfo>();
	}
	
	private class UserDakaTableAdapter extends DakaInfoBaseTableAdapter<UserDakaInfo>{
		
		@Override
		public ClockInInfo.DakaInfo getDakaInfo(int position) {
			return mItems.get(position).list;
		}
		
		@Override
		protected void onUpdateRowName(View view, TextView tv, int position) {
			super.onUpdateRowName(view, tv, position);
			// Position -1 is the header row, so it gets the date label and no click handling.
			if(position == -1){
				tv.setText(R.string.date);
			}else{
				UserDakaInfo dayInfo = mItems.get(position);
				tv.setText(dayInfo.day);
				view.setTag(dayInfo);
				view.setOnClickListener(CheckInRecordUserMonthRecordActivity.this);
			}
		}
		
		@Override
		public void onUpdateDakaItem(TextView tv, int position,
				ClockInInfo.DakaItem item) {
			super.onUpdateDakaItem(tv, position, item);
			UserDakaInfo dayInfo = mItems.get(position);
			// The day record is stored under a secondary key so the cell's primary tag can stay
			// the DakaItem that onClick tests for.
			tv.setTag(R.id.viewBg, dayInfo);
			tv.setOnClickListener(CheckInRecordUserMonthRecordActivity.this);
		}
		
		@Override
		protected void onLeaveViewClicked(UserDakaInfo dayInfo) {
			super.onLeaveViewClicked(dayInfo);
			launchDayDetail(dayInfo);
		}
	}
	
	
	private static class GetRunner extends SimpleGetDetailRunner{

		public GetRunner(String action, Class<?> clazz) {
			super(action, clazz);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			super.onEventRun(event);
			UserRecordDetail detail = event.findReturnParam(UserRecordDetail.class);
			// Adds a computed clock-in type to the event's return params, which onEventRunEnd
			// reads back by its String class.
			event.addReturnParam(DakaUtils.calculateClockinType(detail.list));
		}
	}
	
	static class UserMonthAdapterEmptyChecker implements AdapterEmptyChecker{
		
		ListAdapter mCheckCountAdapter;
		HideableAdapter mHideAdapter;
		boolean mIsTable;
		
		public UserMonthAdapterEmptyChecker(ListAdapter adapter,HideableAdapter hideAdapter){
			mCheckCountAdapter = adapter;
			mHideAdapter = hideAdapter;
		}
		
		public UserMonthAdapterEmptyChecker setIsTable(boolean table){
			mIsTable = table;
			return this;
		}
		
		@Override
		public boolean onCheckAdapterEmpty(PullToRefreshPlugin plugin) {
			int count = mCheckCountAdapter.getCount();
			// In table mode one row is taken off for the header. A table showing only its header
			// has a count of 1, which becomes 0 and is reported as empty.
			if(mIsTable){
				count --;
			}
			if(count <= 0){
				// mHideAdapter may be null, as in this activity, in which case only the empty
				// result is returned.
				if(mHideAdapter != null){
					mHideAdapter.setIsShow(false);
				}
				return true;
			}else{
				if(mHideAdapter != null){
					mHideAdapter.setIsShow(true);
				}
				return false;
			}
		}
	}
}
