/*
 * Pull-to-refresh list screen of arrival reports. initReportActivity gives the base ReportActivity
 * the add, delete, edit and list event codes, plus a list runner that parses Arrival items.
 * ArrivalAdapter draws each row. HeadAdapterActivityPlugin puts a hidden header row in front of
 * the list, and after each successful refresh it shows the response's "count" there when that
 * count is above zero.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class ArrivalActivity extends ReportActivity<Arrival> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Text shown when the list has no arrival records.
		setNoResultTextId(R.string.report_arrival_record_empty);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// Registered after the base setup because its onAttachActivity calls
		// getPullToRefreshPlugin, which the super call prepares.
		registerPlugin(new HeadAdapterActivityPlugin());
	}

	@Override
	protected void initReportActivity(){
		initEventAndRunner("/reportups/arrivaladd", "/reportdel/arrivaldel", "/reportedit/arrivaledit",
				"/reportlist/arrivallist",
				new SimpleGetListRunner("/reportlist/arrivallist",Arrival.class));
	}
	
	@Override
	public Class<Arrival> getItemClass() {
		return Arrival.class;
	}

	@Override
	protected String getAddText() {
		return getString(R.string.report_arrival_add);
	}

	@Override
	protected SetBaseAdapter<Arrival> onCreateSetAdapter() {
		return new ArrivalAdapter();
	}
	
	/**
	 * mHeadTextAdapter is created in onWrapAdapter, so onRefreshEventEnd depends on the adapter
	 * having been wrapped before the first refresh ends.
	 */
	private static class HeadAdapterActivityPlugin extends ActivityPlugin<ArrivalActivity>
												  implements PullToRefreshPlugin.AdapterCreatorPlugin,PullToRefreshPlugin.PullToRefeshStatusListener{

		SimpleTextViewAdapter mHeadTextAdapter;
		
		@Override
		protected void onAttachActivity(ArrivalActivity activity) {
			super.onAttachActivity(activity);
			// Registering as the status listener is what routes refresh results to
			// onRefreshEventEnd.
			activity.getPullToRefreshPlugin().setPullToRefreshStatusListener(this);
		}

		@Override
		public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin,ListAdapter adapter) {
			// The header section is added first so its text sits above all arrival rows.
			SectionAdapter sectionAdapter = new SectionAdapter();

			mHeadTextAdapter = new SimpleTextViewAdapter(mActivity)
												.setPadding(10, 10, 10, 10)
												.setColorResId(R.color.gray);
			mHeadTextAdapter.getTextView().setBackgroundColor(mActivity.getResources().getColor(R.color.statistic_bg));
			// Hidden until a refresh reports a positive count.
			mHeadTextAdapter.setIsShow(false);
			sectionAdapter.addSection(mHeadTextAdapter);
			sectionAdapter.addSection((BaseAdapter)adapter);
			return sectionAdapter;
		}

		@Override
		public void onRefreshEventEnd(Event event) {
			if(event.isSuccess()){
				int count = WUtils.safeGetInt(event.findReturnParam(JSONObject.class), "count");
				// For example, a count of 3 shows the header with the new-count text for 3, while
				// a count of 0 hides it, though its text is still updated.
				mHeadTextAdapter.setIsShow(count > 0);
				mHeadTextAdapter.setText(WUtils.getString(R.string.report_arrival_record_new_count,count));
			}
		}
		
		/**
		 * The other refresh phases need no header update, so these callbacks are empty.
		 */
		@Override
		public void onOneRefreshEventEnd(Event event) {
		}

		@Override
		public void onBottomLoadEventEnd(Event event) {
		}

		@Override
		public void onPullUpLoadEventEnd(Event event) {
		}
		
		
	}
	
	/**
	 * Binds each Arrival to a report_list_item row showing the name, total goods quantity, and
	 * user name with formatted time.
	 */
	private class ArrivalAdapter extends SetBaseAdapter<Arrival>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Bold is applied only when a new row is built, since a recycled row keeps the style
			// it already has.
			boolean isInflate = convertView == null;
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.report_list_item);
			ViewHolder vh = (ViewHolder) convertView.getTag();
			if(isInflate){
				WUtils.setTextViewBold(vh.tvCliName);
			}

			Arrival arrival = (Arrival) getItem(position);
			// String concatenation shows a null name as the text "null".
			vh.tvCliName.setText(arrival.name + "");
			vh.tvNum.setText(getString(R.string.report_arrivel_list_goods_num, arrival.total_num));
			vh.tvUserName.setText(arrival.uname + ", " + DateFormatUtils.formatBarsYMdHm(arrival.time));
			return convertView;
		}
	}
	
	/**
	 * buildConvertView receives this class and getView reads it back from the row's tag. Each
	 * field is bound to the view id named in its ViewInject annotation.
	 */
	private static class ViewHolder{
		@ViewInject(idString="tv_client_name")
		TextView tvCliName;
		@ViewInject(idString="tvNum")
		TextView tvNum;
		@ViewInject(idString="tvUserName")
		TextView tvUserName;
	}
}
