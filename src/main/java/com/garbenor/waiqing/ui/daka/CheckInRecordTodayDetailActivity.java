/*
 * Shows one day's attendance for a group of users: a row of status summary circles above a table
 * with one row per user, reloaded for the chosen date and the current filters. A pull-down refresh
 * collects parameters from the registered plugins and posts the "/attendance/day" event. GetRunner
 * fetches and parses the response into DayDetail, drops users without a uid and adds a clock-in
 * type, and onEventRunEnd then fills both adapters. Tapping a summary circle rewrites the "status"
 * filter and refreshes, while buildHttpValues maps the filter back to reselect the matching
 * circle, so the two mappings must stay inverse to each other.
 */
package com.garbenor.waiqing.ui.daka;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.ActivityFindReceiver;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.table.TableAdapter;
import com.garbenor.waiqing.utils.ChooseYMDDateBar;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckInRecordTodayDetailActivity extends PullToRefreshActivity 
			implements ChooseYMDateBar.OnChooseDateListener{
	
	private ChooseYMDateBar mChooseDateBar;
	private SectionAdapter mSectionAdapter;
	private CircleItemAdapter mStatisticItemAdapter;
	private TableAdapter mTableAdapter;
	private UserInfoTableAdapter mUserInfoTableAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsHideViewFirstLoad(true);
		
		TabButtonAdapter tabButtonAdapter = WUtils.initBottomTabUI(this);
		
		findViewById(R.id.xscreen_view).setBackgroundColor(getResources().getColor(R.color.bg_color_version2));
		
		// The bar is created with this activity as its listener, so each date pick reaches
		// onDateChanged.
		mChooseDateBar = new ChooseYMDDateBar("day_time")
			.setIsStringHttpValue(false)
			.setIsLimit(true)
			.create(this, tabButtonAdapter,this);
		mPullToRefreshPlugin.setAdapterEmptyChecker(
				new CheckInRecordUserMonthRecordActivity.UserMonthAdapterEmptyChecker(mTableAdapter, null)
				.setIsTable(true));
		
		setNoResultTextId(R.string.daka_today_detail_no_result);
		
		// The runner is registered under the same code that onPullDownToRefresh posts and
		// onEventRunEnd checks; if the three codes differ, the screen never gets data.
		mEventManager.registerEventRunner("/attendance/day", 
				new GetRunner("/attendance/day", DayDetail.class));
		registerPlugin(new CheckInRecordFindActivityPlugin(tabButtonAdapter));
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		mStatisticItemAdapter = DakaUtils.createDakaInfoStatisticAdapter(mSectionAdapter, this);
		mStatisticItemAdapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Object obj = view.getTag();
				if(obj != null && obj instanceof CircleItem){
					CircleItem item = (CircleItem)obj;
					// Re-tapping the circle that is already selected does nothing, and a status
					// circle (type above 0) with no users is ignored, so the list is never
					// filtered down to an empty category.
					if(item.equals(mStatisticItemAdapter.getSelectItem())){
						return;
					}
					if(item.type > 0 && item.num <= 0){
						return;
					}
					
					ActivityFindReceiver filterReceiver = WUtils.getSinglePlugin(CheckInRecordTodayDetailActivity.this, 
							ActivityFindReceiver.class);
					for(FilterItem filterItem : filterReceiver.getAllFilterItems()){
						if ("status".equals(filterItem.getId())){
							// Circle types and filter status values differ for 3, 4 and 5: circle
							// 3 becomes status 4, circle 4 becomes 5, and circle 5 becomes 3,
							// while other types pass unchanged; the "all" circle (type 0) clears
							// the filter instead.
							if (item.type > 0){
								int type = item.type;
								if (type == 3){
									type = 4;
								}else if (type == 4){
									type = 5;
								}else if (type == 5){
									type = 3;
								}
								filterItem.setCurrentFilterData(new DataContext(String.valueOf(type)));
							}else{
								filterItem.setCurrentFilterData(null);
							}
							break;
						}
					}
					
					// The selection is stored before the refresh starts, and buildHttpValues
					// reselects a circle from the filter value during that refresh.
					mStatisticItemAdapter.setSelectItem(item);
					startRefresh();
				}
			}
		});
		mUserInfoTableAdapter = new UserInfoTableAdapter();
		mTableAdapter = new TableAdapter(mUserInfoTableAdapter);
		mSectionAdapter.addSection(mTableAdapter);
		return mSectionAdapter;
	}
	
	@Override
	public void onDateChanged(long time) {
		// Clearing the selection lets the new day's data fall back to the "all" circle, unless the
		// status filter selects another circle in buildHttpValues.
		mStatisticItemAdapter.setSelectItem(null);
		startRefreshCancelPre();
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh("/attendance/day", new Object[]{buildHttpValues()});
	}

	/**
	 * Gathers the request parameters from every plugin, then syncs the circle selection with the
	 * status filter by undoing the click-side mapping: status 5 goes back to circle 4, 3 to 5 and
	 * 4 to 3. For example, tapping circle 3 sets the filter to "4", and here 4 maps back to 3 and
	 * reselects that circle; a parsed value of 0 matches the "all" circle, and if no circle has
	 * the mapped type the previous selection stays.
	 */
	public final HashMap<String,String> buildHttpValues(){
		HashMap<String, String> httpvalues = new HashMap<String, String>();
		WUtils.buildHttpValuesByPlugin(this, httpvalues);
		
		ActivityFindReceiver filterReceiver = WUtils.getSinglePlugin(CheckInRecordTodayDetailActivity.this, 
				ActivityFindReceiver.class);
		for(FilterItem filterItem : filterReceiver.getAllFilterItems()){
			if ("status".equals(filterItem.getId())){
				int status = SystemUtils.safeParseInt(httpvalues.get("status"));
				if (status == 3){
					status = 5;
				}else if (status == 4){
					status = 3;
				}else if (status == 5){
					status = 4;
				}
				
				List<CircleItem> items = mStatisticItemAdapter.getAllItem();
				for(CircleItem item : items){
					if (item.type == status){
						mStatisticItemAdapter.setSelectItem(item);
						break;
					}
				}
			}
		}
		
		return httpvalues;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only the day load is handled here; every other event gets only the base handling.
		if("/attendance/day".equals(event.getStringCode())){
			if(event.isSuccess()){
				mSectionAdapter.setIsShow(true);
				DayDetail dayDetail = event.findReturnParam(DayDetail.class);
				if(dayDetail.summary != null){
					List<CircleItem> listItems = dayDetail.summary.list;
					// The summary must start with an "all" circle of type 0; when the server's
					// first item is missing or is a real status, one is inserted at index 0 with a
					// local label, so the click handler can clear the filter through it.
					CircleItem allItem = WUtils.getItem(0, listItems);
					if(allItem == null || allItem.type > 0){
						allItem = new CircleItem();
						allItem.type = 0;
						allItem.name = getString(R.string.daka_all_detail);
						listItems.add(0, allItem);
					}
					mStatisticItemAdapter.replaceAll(listItems);
					// A circle already selected by buildHttpValues is kept; otherwise the "all"
					// circle becomes the selection.
					if(mStatisticItemAdapter.getSelectItem() == null){
						mStatisticItemAdapter.setSelectItem(allItem);
					}
				}
				// The string return parameter is the clock-in type that GetRunner added after
				// filtering the users.
				mUserInfoTableAdapter.mClockinType = event.findReturnParam(String.class);
				mUserInfoTableAdapter.replaceAll(dayDetail.list);
				
				checkNoResult();
			}else{
				try{
					// For this one error id the adapters are emptied and the section is hidden so
					// that the no-result text shows; any other failure, including one whose
					// exception is not an XHttpException, leaves the views as they were.
					int errorid = ((XHttpException)event.getFailException()).getErrorId();
					if(errorid == 80004){
						mStatisticItemAdapter.clear();
						mUserInfoTableAdapter.clear();
						
						mSectionAdapter.setIsShow(false);
						checkNoResult();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * After the base runner fetches and parses DayDetail, users with an empty uid are removed in
	 * place, so the list object held by DayDetail, which onEventRunEnd shows, contains only the
	 * kept users, and the clock-in type is computed from those users alone.
	 */
	private static class GetRunner extends SimpleGetDetailRunner{
		
		public GetRunner(String aInterface, Class<?> cls) {
			super(aInterface, cls);
		}

		public void onEventRun(Event event) throws Exception {
			super.onEventRun(event);
			DayDetail dayDetail = event.findReturnParam(DayDetail.class);
			
			List<UserInfo> users = dayDetail.list;
			List<UserInfo> list = new ArrayList<UserInfo>();
			for (UserInfo user : users){
				if(!TextUtils.isEmpty(user.uid)){
                	list.add(user);
				}
			}
			users.clear();
			users.addAll(list);
			
			event.addReturnParam(DakaUtils.calculateClockinType(users));
        }
	}

	/**
	 * Response shape for the day request; summary has no default and is checked for null before
	 * use, while list starts empty.
	 */
	private static class DayDetail{
		@JsonAnnotation(listItem = Summary.class)
		Summary summary;
		
		@JsonAnnotation(listItem = UserInfo.class)
		List<UserInfo> list = new ArrayList<UserInfo>();
	}
	
	private static class Summary{
		@JsonAnnotation(listItem = CircleItem.class)
		List<CircleItem> list = new ArrayList<CircleItem>();
	}
	

	private static class UserInfo extends ClockInInfo{
		String uid,uname;
	}

	/**
	 * Table with a header row plus one row per user; the name cell and every cell holding a
	 * clock-in item open the detail screen for that user on the chosen day.
	 */
	private class UserInfoTableAdapter extends DakaInfoBaseTableAdapter<UserInfo> implements View.OnClickListener{
		
		@Override
		protected void onUpdateRowName(View view, TextView tv, int row) {
			super.onUpdateRowName(view, tv, row);
			// Row -1 is the header, which shows the chosen date as month and day.
			if(row == -1){
				SimpleDateFormat format = DateFormatUtils.getMd();
				tv.setText(DateFormatUtils.format(mChooseDateBar.getChooseTime()/1000, format));
			}else{
				UserInfo userInfo = mItems.get(row);
				tv.setText(userInfo.uname);
				// The user is stored under the viewBg tag so that the shared onClick can find it.
				view.setTag(R.id.viewBg, userInfo);
				view.setOnClickListener(this);
			}
		}
		
		@Override
		public void onUpdateDakaItem(TextView tv, int row, ClockInInfo.DakaItem dakaItem) {
			super.onUpdateDakaItem(tv, row, dakaItem);
			
			// Cells are reused across rows, so an empty cell must drop any listener left over from
			// an earlier row.
			if(dakaItem == null){
				tv.setOnClickListener(null);
			}else{
				tv.setTag(R.id.viewBg, getItem(row));
				tv.setOnClickListener(this);
			}
		}
		
		@Override
		protected void onLeaveViewClicked(UserInfo u) {
			super.onLeaveViewClicked(u);
			CheckInRecordDetailActivity.launch(CheckInRecordTodayDetailActivity.this, mChooseDateBar.getChooseTime()/1000,u.uid);
		}
		
		@Override
		public ClockInInfo.DakaInfo getDakaInfo(int row) {
			return mItems.get(row).list;
		}
		
		@Override
		public void onClick(View v) {
			Object obj = v.getTag(R.id.viewBg);
			if(obj != null && obj instanceof UserInfo){
				UserInfo userInfo = (UserInfo)obj;
				CheckInRecordDetailActivity.launch(CheckInRecordTodayDetailActivity.this,mChooseDateBar.getChooseTime()/1000,userInfo.uid);
			}
		}
	}
	
}
