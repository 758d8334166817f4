/*
 * Shows a table of work-report statistics for one template over a chosen time range, with one row
 * per user and one column per header entry. onCreate sets up a time-menu plugin. Its chosen range,
 * plus the template id added in onBuildHttpValues, becomes the POST parameters that
 * WorkReportStatisticRunner sends to the statistic URL, which is also the event code. The runner
 * returns the sent template id ahead of the JSON, and onGetEventSuccess uses it to drop replies
 * for another template before splitting the JSON into the adapter's three lists. StatisticAdapter
 * renders those lists, and tapping a data cell either opens that report or shows a tip dialog.
 */
package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.table.TableBaseActivity;
import com.garbenor.waiqing.ui.a.table.TableSetAdapter;
import com.garbenor.waiqing.ui.workreport.daily.WorkReportChooseStartAndEndTimeActivity;
import com.garbenor.waiqing.ui.workreport.monthly.WorkReportChooseStartAndEndMonthActivity;
import com.garbenor.waiqing.ui.workreport.weekly.WorkReportChooseStartAndEndWeekActivity;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportStatisticActivity extends TableBaseActivity implements TimeMenuActivityPlugin.OnChooseTimeListener, View.OnClickListener{

	public String mTempletId;
	private TimeMenuActivityPlugin mTimeMenuPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The template id is read first because onBuildHttpValues adds it to every request and
		// onGetEventSuccess compares each reply against it.
		mTempletId = WUtils.getTemplateId(this);
		String url = WorkReportUtils.getStatisticUrl(WUtils.getFunId(this));
		mAdapter = new StatisticAdapter();
		// The statistic URL doubles as the event code, so the runner registered next is keyed by
		// the same string it posts to.
		mEventCode = url;
		mNoResultText = getString(R.string.no_result_prefix) + WorkReportUtils.getStatisticTitle(this);
		mEventManager.registerEventRunner(mEventCode, new WorkReportStatisticRunner(mEventCode));
		mTimeMenuPlugin = new TimeMenuActivityPlugin(this)
						.setStartAndEndTimeHttpKey("time_start", "time_end");
		registerPlugin(addChooseTimes(mTimeMenuPlugin));
		mTabButtonAdapter.addChooseTimeItem();
		setTabButtonAdapterWhenCreate();
	}
	
	/**
	 * Presets and the custom-picker class depend on the function id. "35" gets this month and last
	 * month with the day-range picker. "36" gets the same presets with the week picker. Any other
	 * id gets the near-three-months preset with the month picker. The custom-date item is always
	 * appended last, so the first preset added matches the default label set in
	 * setTabButtonAdapterWhenCreate.
	 */
	public TimeMenuActivityPlugin addChooseTimes(TimeMenuActivityPlugin plugin){
		String fun = WUtils.getFunId(this);
		if("35".equals(fun)){
			plugin.addChooseTime(R.string.this_month)
					.addChooseTime(R.string.last_month)
			.setCustomChooseDateActivityClass(WorkReportChooseStartAndEndTimeActivity.class);
		}else if("36".equals(fun)){
			plugin.addChooseTime(R.string.this_month)
					.addChooseTime(R.string.last_month)
			.setCustomChooseDateActivityClass(WorkReportChooseStartAndEndWeekActivity.class);
		}else{
			plugin.addChooseTime(R.string.nearly_three_month)
			.setCustomChooseDateActivityClass(WorkReportChooseStartAndEndMonthActivity.class);
		}
		plugin.addChooseTime(R.string.custom_date);
		// For "36" the latest choosable time is the last day of the current week; otherwise it is
		// the current fixed system time.
		if("36".equals(fun)){
			plugin.setMaxTime(DateUtils.getWeekLastDay(XApplication.getFixSystemTime()));
		}else{
			plugin.setMaxTime(XApplication.getFixSystemTime());
		}
		return plugin;
	}
	
	@Override
	public void onTimeChoosed(long start, long end) {
		onDateChanged(start);
		setTabButtonAdapterWhenChooseCustomTime(start, end);
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> param) {
		super.onBuildHttpValues(param);
		// The runner reads this same key back from its request parameters and returns it with the
		// reply.
		param.put("templet_id", mTempletId);
	}
	
	@Override
	protected void onGetEventSuccess(Event event) {
		if(event.isSuccess()){
			// A reply whose echoed template id differs from the current one is ignored, so a late
			// response for another template cannot overwrite the table.
			if(!TextUtils.equals(event.findReturnParam(String.class), mTempletId)){
				return;
			}
			JSONObject jobj = event.findReturnParam(JSONObject.class);
			try{
				((StatisticAdapter)mAdapter).reSetAllList();
				JSONObject jobj_list = JsonParseUtils.getJSONObject(jobj, "list");
				JSONArray jarr_datas = JsonParseUtils.getJSONArray(jobj_list, "data");
				if(jarr_datas.length() != 0){
					((StatisticAdapter)mAdapter).mUserInfoList = JsonParseUtils.parseArrays(jobj_list, "user_info", UserInfo.class);
					// The first row of data is the header and each later row holds one user's
					// cells. For example, a data array of 4 rows gives one head list and 3
					// UserDataDescList entries, where desc_list index i is data row i+1.
					List<String> head_list = JsonParseUtils.parseArrays((JSONArray)jarr_datas.get(0), String.class);
					((StatisticAdapter)mAdapter).mHeadList = head_list;
					List<UserDataDescList> desc_list = new ArrayList<UserDataDescList>();
					for(int i=1;i<jarr_datas.length();i++){
						List<UserDataDesc> dataList = JsonParseUtils.parseArrays((JSONArray)jarr_datas.get(i), UserDataDesc.class);
						desc_list.add(new UserDataDescList(dataList));
					}
					((StatisticAdapter)mAdapter).mDescList = desc_list;
				}
				
				if(jarr_datas.length() > 0){
					mTableView.setVisibility(View.VISIBLE);
					mTableView.setAdapter(mAdapter);
					getBaseScreen().hideFailView();
				}else{
					mTableView.setVisibility(View.GONE);
					getBaseScreen().showFailView();
					getBaseScreen().setFailText(mNoResultText);
				}
			}catch(JSONException ex){
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag != null && tag instanceof UserDataDesc){
			UserDataDesc userDataDesc = (UserDataDesc)tag;
			// With report_id "0" no detail screen is launched. A show_status of "-" or the relax
			// string picks which tip dialog appears, and any other status does nothing.
			if(TextUtils.equals(userDataDesc.report_id, "0")){
				if(TextUtils.equals(userDataDesc.show_status, "-")){
					showYesNoDialog(R.string.ok, 0, WUtils.getString(R.string.is_vacation_dialog_tip),null);
				}else if(TextUtils.equals(userDataDesc.show_status, WUtils.getString(R.string.relax))){
					showYesNoDialog(R.string.ok, 0, WUtils.getString(R.string.is_relax_dialog_tip),null);
				}
			}else{
				FunUtils.launchDetailActivity(this, WUtils.getFunId(this),userDataDesc.report_id);
			}
		}
	}
	
	/**
	 * Column -1 holds user names and column 0 user numbers. Columns 1 to mHeadList.size() hold the
	 * data cells, each reading head index column-1. Row -1 is the header row.
	 */
	private class StatisticAdapter extends TableSetAdapter<UserItem>{
		
		public List<UserInfo> mUserInfoList = Collections.emptyList();
		public List<String> mHeadList = Collections.emptyList();
		public List<UserDataDescList> mDescList = Collections.emptyList();
		
		public void reSetAllList(){
			mUserInfoList = Collections.emptyList();
			mHeadList = Collections.emptyList();
			mDescList = Collections.emptyList();
		}

		@Override
		public int getColumnCount() {
			// One more than the head entries, for the number column 0.
			return mHeadList.size()+1;
		}

		// the first user_info entry belongs to the header row (row -1)
		@Override
		public int getRowCount() {
			return mUserInfoList.size()-1;
		}

		@Override
		public View getView(int row, int column, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_adapter_table_item);
				convertView.setOnClickListener(WorkReportStatisticActivity.this);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			updateCommonUI(convertView, row, column);
			// The tag and drawables are reset on every call because convertView is recycled. A
			// stale UserDataDesc tag left on a name or header cell would otherwise make onClick
			// act on the wrong report.
			convertView.setTag(null);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// While any list is empty, for example right after reSetAllList, a blank styled cell
			// is returned so none of the index lookups below run.
			if(mUserInfoList.size() == 0 || mHeadList.size() == 0 || mDescList.size() == 0){
				return convertView;
			}
			if(column == -1 || column == 0){
				if(row == -1){
					SystemUtils.setTextColorResId(tv, R.color.gray);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}else{
					SystemUtils.setTextColorResId(tv, R.color.normal_black);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
				// Row r reads user_info index r+1, and the header row -1 reads index 0. For
				// example, with 4 user_info entries getRowCount gives 3, and row 0 shows
				// user_info[1].
				UserInfo userInfo = WUtils.getItem(row+1, mUserInfoList);
				if(column == -1){
					tv.setText(userInfo.name);
				}else if(column == 0){
					tv.setText(userInfo.num);
				}
			}else{
				SystemUtils.setTextColorResId(tv, R.color.normal_black);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				if(row == -1){
					tv.setText(WUtils.getItem(column-1, mHeadList));
				}else{
					// mDescList already starts at data row 1, so body row r uses index r directly,
					// and column c reads that user's cell c-1.
					UserDataDescList dataList = WUtils.getItem(row, mDescList);
					UserDataDesc userDataDesc = WUtils.getItem(column-1, dataList.getList());
					tv.setText(userDataDesc.show_status);
					// Only data cells carry a tag, and the tag is what onClick acts on.
					convertView.setTag(userDataDesc);
				}
			}
			return convertView;
		}

		@Override
		public int getWidth(int column) {
			// Fixed widths in dp: 80 for the name column, 50 for the number column and 75 for each
			// data column.
			if(column == -1){
				return SystemUtils.dipToPixel(getApplication(), 80);
			}else if(column == 0){
				return SystemUtils.dipToPixel(getApplication(), 50);
			}
			return SystemUtils.dipToPixel(getApplication(), 75);
		}
		
	}
	
	private static class UserData {
		
		List<String> head = Collections.emptyList();
		
		List<UserDataDescList> desc = Collections.emptyList();
	}

	/**
	 * UserItem describes the user_info and data keys through JsonAnnotation and is the adapter's
	 * item type; onGetEventSuccess parses the lists by hand.
	 */
	private static class UserItem{
		
		@JsonAnnotation(jsonKey="user_info", listItem=UserInfo.class)
		List<UserInfo> userInfo = Collections.emptyList();
		
		@JsonAnnotation(jsonKey="data")
		UserData data;
	}
	
	private static class UserInfo implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public String name;
		public String num;
	}
	
	@Override
	public int getFirstLoadScrollX() {
		return Integer.MAX_VALUE;
	}
	
	private static class UserDataDesc implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public String show_status;
		public String report_id;
	}
	
	private class UserDataDescList {
		
		List<UserDataDesc> mList = Collections.emptyList();
		
		public UserDataDescList(List<UserDataDesc> mList){
			this.mList = mList;
		}
		
		public List<UserDataDesc> getList(){
			return mList;
		}
		
	}

	/**
	 * The request parameters come from the event's HashMap param. Return params are added in a
	 * fixed order: the template id string, then the JSON object, then an HttpPageParam only when
	 * the reply has a hasmore key. Success is set whenever doPost returns, and an exception from
	 * it propagates out of onEventRun.
	 */
	public static class WorkReportStatisticRunner extends XHttpRunner{
		
		String mUrl;
		
		public WorkReportStatisticRunner(String url) {
			mUrl = url;
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			JSONObject jobj = doPost(event, mUrl, params);
			event.addReturnParam(params.getUrlParams("templet_id"));
			event.addReturnParam(jobj);
			
			if(jobj.has("hasmore")){
				event.addReturnParam(new HttpPageParam(jobj));
			}
			event.setSuccess(true);
		}

	}
	
	@Override
	protected ChooseYMDateBar onCreateChooseDateBar() {
		return null;
	}

	/**
	 * The default label matches the first preset that addChooseTimes adds for the same function
	 * id.
	 */
	private void setTabButtonAdapterWhenCreate(){
		String fun = WUtils.getFunId(this);
		if("35".equals(fun)){
			mTabButtonAdapter.setTabButtonText("选择时间", R.string.this_month);
		}else if("36".equals(fun)){
			mTabButtonAdapter.setTabButtonText("选择时间", R.string.this_month);
		}else{
			mTabButtonAdapter.setTabButtonText("选择时间", R.string.nearly_three_month);
		}
	}
	
	
	/**
	 * A preset choice shows its own label. Only the custom-date item shows the range, formatted as
	 * year-month-day for "35", as weeks for "36" and as year-month otherwise.
	 */
	private void setTabButtonAdapterWhenChooseCustomTime(long start, long end){
		String stime = mTimeMenuPlugin.getItems().get(mTimeMenuPlugin.getSelectIndex());
		if(!TextUtils.equals(stime, WUtils.getString(R.string.custom_date))){
			mTabButtonAdapter.setTabButtonText("选择时间",stime);
			return;
		}
		String fun = WUtils.getFunId(this);
		if("35".equals(fun)){
			mTabButtonAdapter.setTabButtonText("选择时间",getStartToEndTimeDesc(start, end,DateFormatUtils.getYMd()));
		}else if("36".equals(fun)){
			mTabButtonAdapter.setTabButtonText("选择时间",getWeekStartToEndTimeDesc(start, end));
		}else{
			mTabButtonAdapter.setTabButtonText("选择时间",getStartToEndTimeDesc(start, end,DateFormatUtils.getYM()));
		}
	}
	
	private static String getStartToEndTimeDesc(long start,long end,SimpleDateFormat format){
		StringBuffer sb = new StringBuffer();
		sb.append(DateFormatUtils.format(start, format))
			.append(" ~ ")
		  .append(DateFormatUtils.format(end, format));
		return sb.toString();
	}
	
	/**
	 * Start and end are multiplied by 1000 before TimeUtils formats them, so this method takes
	 * them as seconds.
	 */
	private static String getWeekStartToEndTimeDesc(long start,long end){
		StringBuffer sb = new StringBuffer();
		sb.append(TimeUtils.getWeekTimeFormat(start*1000))
		.append(" ~ ")
		.append(TimeUtils.getWeekTimeFormat(end*1000));
		return sb.toString();
	}
	
}
