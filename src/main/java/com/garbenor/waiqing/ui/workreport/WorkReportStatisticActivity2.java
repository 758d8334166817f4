/*
 * Shows a scrollable table of work-report statuses per user and date. The rows come from a
 * statistics URL chosen by the function id, and the request is narrowed by template id and a time
 * range. onCreate wires the table adapter and a time-menu plugin whose presets depend on the
 * function id. Each time choice calls onDateChanged and relabels the tab button. The adapter
 * treats the first loaded item as the header, and tapping a status cell either explains the status
 * in a dialog or opens the report detail.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.table.SimpleTableActivity2;
import com.garbenor.waiqing.ui.a.table.TableConfiguration;
import com.garbenor.waiqing.ui.a.table.TableSetAdapter;
import com.garbenor.waiqing.ui.workreport.daily.WorkReportChooseStartAndEndTimeActivity;
import com.garbenor.waiqing.ui.workreport.monthly.WorkReportChooseStartAndEndMonthActivity;
import com.garbenor.waiqing.ui.workreport.weekly.WorkReportChooseStartAndEndWeekActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WorkReportStatisticActivity2 extends SimpleTableActivity2 implements TimeMenuActivityPlugin.OnChooseTimeListener, View.OnClickListener{

	/**
	 * Read from the launching context in onCreate and sent as templet_id with every table request
	 * built by onBuildHttpValues.
	 */
	public String mTempletId;
	/**
	 * Kept so setTabButtonAdapterWhenChooseCustomTime can read the selected preset label after a
	 * time is chosen.
	 */
	private TimeMenuActivityPlugin mTimeMenuPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before setSimpleInfo and plugin registration, so the template id is already in place
		// for any request those steps trigger.
		mTempletId = WUtils.getTemplateId(this);
		
		setSimpleInfo(mConfiguration.getUrl(),
				new WorkReportableAdapter(mConfiguration.getLoadMore()),
				mConfiguration.getNoResultText());
		
		mTimeMenuPlugin = new TimeMenuActivityPlugin(this)
				.setStartAndEndTimeHttpKey("time_start", "time_end");
		// addChooseTimes fills the presets and the maximum time before the plugin is registered.
		registerPlugin(addChooseTimes(mTimeMenuPlugin));
		mTabButtonAdapter.addChooseTimeItem();
		
		setTabButtonAdapterWhenCreate();
	}
	
	@Override
	protected TableConfiguration onCreateTableConfiguration() {
		// Each row is parsed as a UserItems, and the empty-result text is the no_result_prefix
		// string followed by the statistic title.
		return new TableConfiguration<UserItems>(WorkReportUtils.getStatisticUrl(WUtils.getFunId(this)),UserItems.class)
			.setLoadMore(true).setNoResultText(getString(R.string.no_result_prefix) + WorkReportUtils.getStatisticTitle(this));
	}
	
	/**
	 * Row r shows item r+1, so the header row -1 shows item 0. Column -1 holds the name, column 0
	 * the number, and column c from 1 up holds date entry c-1.
	 */
	private class WorkReportableAdapter extends TableSetAdapter<Object>{
		
		/**
		 * Holds the last value computed by getColumnCount.
		 */
		private int mcount = -1;
		/**
		 * Cached by getRowCount so getHeight, getItemViewType and getView can recognise the
		 * trailing load-more row.
		 */
		private int mRowCount;
		private boolean loadMore;
		
		public WorkReportableAdapter(){
			this(false);
		}

		public WorkReportableAdapter(boolean loadmore){
			loadMore = loadmore;
		}
		@Override
		public int getColumnCount() {
			// Every row is assumed to have as many date entries as the first item. With 7 entries
			// the count is 8, covering column 0 plus seven date columns, while column -1 is not
			// counted.
			if(mItems.size() != 0){
				Object object = mItems.get(0);
			    UserItems items=(UserItems)object;
				mcount=items.item.size()+1;
				return mcount;
			}else{
				return 0;
			}
		}
		
		@Override
		public int getRowCount() {
			if(loadMore){
				// With load-more on, the base count is kept whole, so the last row index
				// (mRowCount-1) has no item behind it and becomes the load-more placeholder.
				return mRowCount = super.getRowCount();
			}
			// Without load-more, one row is dropped because item 0 is shown as the header row -1
			// rather than as a body row.
			return super.getRowCount()-1;
		}
		public void setLoadMore(boolean load){
			loadMore = load;
		}
		@Override
		public int getWidth(int columnIndex) {
			// Column -1 is the name column at 80dp, column 0 the number column at 50dp, and every
			// date column is 75dp.
			if(columnIndex ==-1){
				return SystemUtils.dipToPixel(getApplication(), 80);
			}else if(columnIndex ==0){
				return SystemUtils.dipToPixel(getApplication(), 50);
			}else{
				return SystemUtils.dipToPixel(getApplication(), 75);
			}
		}
		
		@Override
		public int getHeight(int rowIndex) {
			if(loadMore && rowIndex == mRowCount -1){
				// Keeps the placeholder row only 1 pixel tall.
				return 1;
			}
			return super.getHeight(rowIndex);
		}
		
		@Override
		public int getViewTypeCount() {
			if(loadMore){
				// The extra view type is for the placeholder row, which getItemViewType reports as
				// 1.
				return super.getViewTypeCount() + 1;
			}
			return super.getViewTypeCount();
		}
		
		@Override
		public int getItemViewType(int row, int column) {
			if(loadMore && row == mRowCount -1){
				return 1;
			}
			return super.getItemViewType(row, column);
		}
		
		public void formatStatus(TextView tv, UserItem userItem){
			// The text is cleared first, so statuses "1", "2" and "5" show only their icon and
			// "0", "3" and "4" show nothing. Any other status is shown as its raw text.
			tv.setText("");
			String status = userItem.status;
			if("0".equals(status)){
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else if("1".equals(status)){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.workreport_status_1, 0, 0, 0);
			}else if("2".equals(status)){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.workreport_status_2, 0, 0, 0);
			}else if("3".equals(status)){
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else if("4".equals(status)){
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else if("5".equals(status)){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.workreport_status_5, 0, 0, 0);
			}else{
				tv.setText(userItem.status);
			}
		}
		
		@Override
		public View getView(int row, int column, View view, ViewGroup viewgroup) {
			
			// Drawing the placeholder row is what asks for the next page, so loading starts once
			// the table scrolls to its end.
			if(loadMore && row == mRowCount -1){
				if(view == null){
					view = new View(viewgroup.getContext());
				}
				onLoadMore();
				return view;
			}else{
				if(view == null){
					view = SystemUtils.inflate(viewgroup.getContext(), R.layout.common_adapter_table_item);
					view.setOnClickListener(WorkReportStatisticActivity2.this);
				}
				
				TextView tv = (TextView)view.findViewById(R.id.tv);
				// Cells are recycled, so the icon and tag left by a previous status cell are
				// cleared before this cell is filled.
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				view.setTag(null);
				updateCommonUI(view, row, column);
				
				if(mItems.size() != 0){
					// The header row uses gray 14sp text and body rows black 15sp.
					if(row == -1){
						SystemUtils.setTextColorResId(tv, R.color.gray);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}else{
						SystemUtils.setTextColorResId(tv, R.color.normal_black);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					}
					
					// The +1 offset maps header row -1 to item 0 and body row 0 to item 1.
					UserItems items = (UserItems) getItem(row + 1);
					
					if(column == -1){
						tv.setText(items.user_info.name);
					}else if(column == 0){
						tv.setText(items.user_info.num);
					}else{
						UserItem userItem = items.item.get(column - 1);
						if(row == -1){
							// Header cells show the date of each column from item 0.
							tv.setText(userItem.date);
						}else{
							formatStatus(tv, userItem);
							// Only body date cells get a tag, so onClick ignores header, name and
							// number cells.
							view.setTag(userItem);
						}
					}
				}
			}
			
			return view;
		}
	}
	
	private static class UserItems{
		
		/**
		 * item starts as an empty list, so if the parser leaves it unset, getColumnCount returns 1
		 * instead of failing.
		 */
		@JsonAnnotation(jsonKey="user_info",listItem=UserInfo.class)
		UserInfo user_info;
		@JsonAnnotation(jsonKey="item",listItem=UserItem.class)
		List<UserItem> item = Collections.emptyList();
	}
	
	private static class UserInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public String name;
		public String num;
		
	}
	
	private static class UserItem implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public String date;
		public String show_status;
		public String status;
		public String report_id;
		public String report_name;
		
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if(obj == null || !(obj instanceof UserItem)){
			return;
		}
		UserItem userItem = (UserItem)obj;
		// Statuses "0", "3" and "4" share one explanatory dialog and "5" has its own. No detail
		// screen opens for these.
		if("3".equals(userItem.status) || "4".equals(userItem.status) || "0".equals(userItem.status)){
			showYesNoDialog(R.string.ok, 0, WUtils.getString(R.string.status_dialog_tip_0_3_4), null);
			return;
		}
		if("5".equals(userItem.status)){
			showYesNoDialog(R.string.ok, 0, WUtils.getString(R.string.status_dialog_tip_5), null);
			return;
		}
		// The detail screen opens only for a report id that is non-empty and not "0". It gets the
		// function id plus a bundle holding the id, report name and date.
		if(!TextUtils.isEmpty(userItem.report_id) && !TextUtils.equals(userItem.report_id, "0")){
			Intent it = new Intent(this, WorkReportDetailActivity.class);
			it.putExtra("fun_id", WUtils.getFunId(this));
			Bundle bundle = new Bundle();
			bundle.putString("id", userItem.report_id);
			bundle.putString("uname", userItem.report_name);
			bundle.putString("date_text", userItem.date);
			it.putExtras(bundle);
			startActivity(it);
		}
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> map) {
		super.onBuildHttpValues(map);
		// Adds the template filter on top of whatever parameters the base table already put in the
		// map.
		map.put("templet_id", mTempletId);
	}
	
	public TimeMenuActivityPlugin addChooseTimes(TimeMenuActivityPlugin plugin){
		String funid = WUtils.getFunId(this);
		// Function id "35" offers this and last month with a day-range picker, "36" the same
		// presets with a week-range picker, and any other id offers the last three months with a
		// month-range picker.
		if("35".equals(funid)){
			plugin.addChooseTime(R.string.this_month)
				.addChooseTime(R.string.last_month)
				.setCustomChooseDateActivityClass(WorkReportChooseStartAndEndTimeActivity.class);
		}else if("36".equals(funid)){
			plugin.addChooseTime(R.string.this_month)
				.addChooseTime(R.string.last_month)
				.setCustomChooseDateActivityClass(WorkReportChooseStartAndEndWeekActivity.class);
		}else{
			plugin.addChooseTime(R.string.nearly_three_month)
				.setCustomChooseDateActivityClass(WorkReportChooseStartAndEndMonthActivity.class);
		}
		// Custom date is always added last. setTabButtonAdapterWhenChooseCustomTime compares the
		// selected label against this string.
		plugin.addChooseTime(R.string.custom_date);

		if("36".equals(funid)){
			// For "36" the latest selectable time is the last day of the current week rather than
			// the current time.
			plugin.setMaxTime(DateUtils.getWeekLastDay(XApplication.getFixSystemTime()));
		}else
			plugin.setMaxTime(XApplication.getFixSystemTime());

		return plugin;
	}
	
	@Override
	public void onTimeChoosed(long start, long end) {
		onDateChanged(start);
		// Runs after onDateChanged, so the label reflects the range just applied.
		setTabButtonAdapterWhenChooseCustomTime(start, end);
	}
	
	
	private void setTabButtonAdapterWhenCreate(){
		String funid = WUtils.getFunId(this);
		if("35".equals(funid)){
			// The button label comes from the same preset that addChooseTimes puts first for each
			// function id.
			mTabButtonAdapter.setTabButtonText("\u9009\u62e9\u65f6\u95f4", R.string.this_month);
		}else if("36".equals(funid)){
			mTabButtonAdapter.setTabButtonText("\u9009\u62e9\u65f6\u95f4", R.string.this_month);
		}else{
			mTabButtonAdapter.setTabButtonText("\u9009\u62e9\u65f6\u95f4", R.string.nearly_three_month);
		}
	}
	
	private void setTabButtonAdapterWhenChooseCustomTime(long start, long end){
		// Only the custom choice shows the formatted range; presets show their own label.
		String choosetime = mTimeMenuPlugin.getItems().get(mTimeMenuPlugin.getSelectIndex());
		if(TextUtils.equals(choosetime, WUtils.getString(R.string.custom_date))){
			String funid = WUtils.getFunId(this);
			if("35".equals(funid)){
				// Function id "35" formats the range as year-month-day, "36" as week descriptions,
				// and others as year-month, each as start, " ~ ", end.
				mTabButtonAdapter.setTabButtonText("\u9009\u62e9\u65f6\u95f4", getStartToEndTimeDesc(start, end, DateFormatUtils.getYMd()));
			}else if("36".equals(funid)){
				mTabButtonAdapter.setTabButtonText("\u9009\u62e9\u65f6\u95f4", getWeekStartToEndTimeDesc(start, end));
			}else{
				mTabButtonAdapter.setTabButtonText("\u9009\u62e9\u65f6\u95f4", getStartToEndTimeDesc(start, end, DateFormatUtils.getYM()));
			}
		}else{
			mTabButtonAdapter.setTabButtonText("\u9009\u62e9\u65f6\u95f4", choosetime);
		}
	}
	
	private static String getStartToEndTimeDesc(long start, long end, SimpleDateFormat sdf){
		return new StringBuffer().append(DateFormatUtils.format(start, sdf)).
				append(" ~ ").append(DateFormatUtils.format(end, sdf)).toString();
	}
	
	private static String getWeekStartToEndTimeDesc(long start, long end){
		// Start and end are multiplied by 1000 before TimeUtils.getWeekTimeFormat, whereas
		// getStartToEndTimeDesc passes them unchanged to DateFormatUtils.format.
		return new StringBuffer().append(TimeUtils.getWeekTimeFormat(start * 1000)).
				append(" ~ ").append(TimeUtils.getWeekTimeFormat(end * 1000)).toString();
	}

	@Override
	public int getFirstLoadScrollX() {
		// Returns the largest possible int as the first-load horizontal scroll offset.
		return Integer.MAX_VALUE;
	}
}
