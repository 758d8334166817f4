/*
 * Shows one user's track history as a pull-to-refresh list of daily rows for a chosen month, and
 * returns the tapped row's day timestamp to the caller. onCreate adds the "id" extra as the uid
 * request parameter and builds a date bar keyed month_time. It then registers a list runner and a
 * pull-to-refresh plugin under the same LocusHistory code. After each load the bar is told whether
 * it succeeded. For the current month, the adapter puts a row for today, built from the "length"
 * and "status" extras, at the top.
 */
package com.garbenor.waiqing.ui.locus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.NetSuccessYMDDateBar;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;
import java.util.Collection;
import java.util.UUID;

import net.tsz.afinal.FinalActivity;

import org.json.JSONObject;

public class HistoryLocusActivity extends PullToRefreshTabButtonActivity{

	private HistoryLocusAdapter mAdapter;
	private NetSuccessYMDDateBar mChooseDateBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setNoResultTextId(R.string.history_guiji_no_result);
		
		// May be null if the caller sent no "id" extra; it is passed on as it is.
		String userId = getIntent().getStringExtra("id");
		registerPlugin(new SimpleHttpParamActivityPlugin("uid" , userId));
		
		// The bar sits on mTabButtonAdapter and sends the chosen time under the month_time key;
		// its title starts at the app's fixed system time.
		mChooseDateBar = new NetSuccessYMDDateBar()
								.setIsMonthHttpValue(false)
								.setHttpKey("month_time")
								.setIsLimit(true)
								.create(this, mTabButtonAdapter);
		mChooseDateBar.updateTitle(XApplication.getFixSystemTime());
		
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
		
		mEventManager.registerEventRunner(URLUtils.LocusHistory, 
						new SimpleGetListRunner(URLUtils.LocusHistory, HistoryLocus.class));
		// mAdapter here is the instance assigned in onCreateAdapter; the param provider gathers
		// uid and month_time from the registered HTTP param plugins.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
						.setLoadEventCode(URLUtils.LocusHistory)
						.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.history_guiji;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter = new HistoryLocusAdapter();
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		// Only history loads are reported to the date bar, as success or failure of the chosen
		// date.
		if(event.isEventCode(URLUtils.LocusHistory)){
			if (event.isSuccess()) {
				if (mChooseDateBar != null) {
					mChooseDateBar.changeDateSuccess();
				}
			} else {
				if (mChooseDateBar != null) {
					mChooseDateBar.changeDateFail();
				}
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Object obj = parent.getItemAtPosition(position);
		// The result extra "time" is the row's timeStamp in milliseconds; for today's row it is
		// the fixed system time at refresh.
		if (obj != null && obj instanceof HistoryLocus){
			HistoryLocus locus = (HistoryLocus) obj;
			Intent intent = new Intent();
			intent.putExtra("time", locus.timeStamp);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Maps status codes "1" to "5" to a label and colour; any other value, null included, clears
	 * the text and leaves the previous colour in place.
	 */
	static void setLocusStatus(TextView tv,String status){
		if("1".equals(status)){
			tv.setText(WUtils.getString(R.string.locus_normal));//正常
			SystemUtils.setTextColorResId(tv, R.color.green);
		}else if("2".equals(status)){
			tv.setText(WUtils.getString(R.string.history_guiji_not_set));//未设置轨迹参数
			SystemUtils.setTextColorResId(tv, R.color.blue);
		}else if("3".equals(status)){
			tv.setText(WUtils.getString(R.string.history_guiji_not_agree));//未授权获取轨迹
			SystemUtils.setTextColorResId(tv, R.color.orange);
		}else if("4".equals(status)){
			tv.setText(WUtils.getString(R.string.history_guiji_empty));//轨迹为空
			SystemUtils.setTextColorResId(tv, R.color.orange);
		}else if("5".equals(status)){
			tv.setText(WUtils.getString(R.string.history_guiji_incomplete));//轨迹不完整
			SystemUtils.setTextColorResId(tv, R.color.orange);
		}else{
			tv.setText(null);
		}
	}
	
	/**
	 * A null or empty length clears the field; otherwise the kilometer label is appended, so "3.2"
	 * shows as "3.2" followed by that label.
	 */
	static void setDistance(TextView tv,String str){
		if(TextUtils.isEmpty(str)){
			tv.setText(null);
		}else{
			tv.setText(str+WUtils.getString(R.string.kilometer));
		}
	}
	
	static class HistoryLocus extends IDObject{

		private static final long serialVersionUID = 1L;
		
		public HistoryLocus(String id) {
			super(id);
		}
		
		String length;
		String day;
		String status;
		
		/**
		 * Milliseconds, derived from day in onJsonParseEnd or set directly for today's row.
		 */
		long timeStamp;
		
		/**
		 * Runs after the JSON fields are filled, so day is already set when it is parsed with the
		 * year-month-day format.
		 */
		public void onJsonParseEnd(JSONObject jobj){
			timeStamp = DateFormatUtils.parseTime(day,DateFormatUtils.getDirectYMd());
		}
	}
	
	private class HistoryLocusAdapter extends SetBaseAdapter<HistoryLocus>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its holder when one is given; fields are injected only
			// once, when the row is first inflated.
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.locus_adapter_history);
				vh = new ViewHolder(convertView);
				FinalActivity.initInjectedView(vh, convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			HistoryLocus hl = (HistoryLocus) getItem(position);
			// DateFormatUtils.format is given seconds here, hence the division of the millisecond
			// timestamp by 1000.
			vh.mTextViewTime.setText(DateFormatUtils.format(hl.timeStamp/1000, DateFormatUtils.getMd()));
			
			// The calendar is shared per thread, so it is reset from this row's timestamp before
			// it is read.
			Calendar calendar = DateUtils.ThreadLocalCalendar.get();
			calendar.setTimeInMillis(hl.timeStamp);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			if (dayOfWeek == Calendar.SATURDAY) {
				vh.mTextViewTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.track_tag_saturday, 0);
			} else if (dayOfWeek == Calendar.SUNDAY) {
				vh.mTextViewTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.track_tag_sunday, 0);
			}else{
				// Clears any weekend tag left on a recycled row from a Saturday or Sunday item.
				vh.mTextViewTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			
			// Rows with status "2" (no track settings) or "3" (no permission) never show a
			// distance.
			if (!"2".equals(hl.status) && !"3".equals(hl.status)) {
				setDistance(vh.mTextViewDistance, hl.length);
			} else {
				vh.mTextViewDistance.setText(null);
			}
			setLocusStatus(vh.mTextViewStatus, hl.status);
			return convertView;
		}
		

		@Override
		public <T extends HistoryLocus> void replaceAll(Collection<T> collection) {
			// The server list replaces all rows first; today's row is then added only when the
			// chosen month is the current month.
			super.replaceAll(collection);
			// For the current month, prepend today's entry built from the intent extras
			if (DateUtils.isInSameMonth(mChooseDateBar.getChooseTime(),
					XApplication.getFixSystemTime())) {
				// A random UUID gives this row its own id, separate from the ids of server rows.
				HistoryLocus hl = new HistoryLocus(UUID.randomUUID()
						.toString());
				hl.length = getIntent().getStringExtra("length");
				hl.status = getIntent().getStringExtra("status");
				hl.timeStamp = XApplication.getFixSystemTime();
				addItemWithoutAnim(0, hl);
			}
		}
	}
	
	static class ViewHolder extends SimpleViewHolder{
		public ViewHolder(View view) {
			super(view);
		}
		/**
		 * These initialisers run after super(view), so findView searches the row view passed in.
		 */
		TextView mTextViewTime = (TextView) findView(R.id.tvTime);
		
		TextView mTextViewDistance = (TextView) findView(R.id.tvDistance);
		
		TextView mTextViewStatus = (TextView) findView(R.id.tvStatus);
	}
}
