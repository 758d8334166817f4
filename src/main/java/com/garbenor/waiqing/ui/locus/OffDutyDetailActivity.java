/*
 * Shows off-duty detail for one person over a day or a month, as a circle chart of off-duty versus
 * abnormal counts above a grouped list of off-duty periods. Person, range type and time come from
 * the intent extras "name", "type" and "time". SimpleStatisticDataActivityPlugin receives the
 * chart and group adapters and is set to load with LocusOffDutyDetail. The runner registered in
 * onCreate reads the "items" list as OffDutyGroup and also builds CircleInfo. onCreateAdapter
 * supplies no list adapter of its own.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.adapter.wrapper.SimpleLineDataGroupItemAdapterWrapper;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.CircleItemProvider;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroup;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroupAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleStatisticDataActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class OffDutyDetailActivity extends PullToRefreshActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Colours are keyed by circle type; types 1 and 2 match what CircleInfo assigns to
		// off-duty and abnormal.
		CircleItemAdapter mCircleItemAdapter = new CircleItemAdapter();
		mCircleItemAdapter.addTypeColor(1, 0xFFFFAB3E);
		mCircleItemAdapter.addTypeColor(2, 0xFFE95E3F);
		
		OffDutyItemAdapter itemAdapter = new OffDutyItemAdapter(getType());
		// Name entries follow the same off-duty then abnormal order as the circle items. The item
		// adapter is used both directly and wrapped as the child adapter.
		DataGroupAdapter dataGroupAdapter = new OffDutyGroupAdapter()
			.addNameInfo(getString(R.string.locus_realtimereview_offwork), 0xF5B781)
			.addNameInfo(getString(R.string.error), 0xE95D3E)
			.setItemAdaper(itemAdapter)
			.setChildAdapter(new SimpleLineDataGroupItemAdapterWrapper(itemAdapter)
				.setBackgroundProvider(new SimpleLineDataGroupItemAdapterWrapper.NoPressStateBackgroundProvider()));
		SimpleStatisticDataActivityPlugin plugin = new SimpleStatisticDataActivityPlugin(mCircleItemAdapter, dataGroupAdapter)
			.setLoadEventCode(URLUtils.LocusOffDutyDetail);
		// The plugin is registered before super.onCreate, while the event runner, no-result text
		// and input plugin are added after it.
		registerPlugin(plugin);
		super.onCreate(savedInstanceState);
		// Parses the JSON array under "items" into OffDutyGroup objects; addItemClass also
		// registers CircleInfo as an item type to build from the response.
		mEventManager.registerEventRunner(URLUtils.LocusOffDutyDetail, 
				new SimpleGetListRunner<OffDutyGroup>(URLUtils.LocusOffDutyDetail, OffDutyGroup.class).jsonListKey("items")
				.addItemClass(CircleInfo.class));
		
		setNoResultText(WUtils.buildNoResult(getString(R.string.locus_offduty_detail)));
		
		registerPlugin(new InputHttpValueActivityPlugin());
	}

	@Override
	protected void onInitAttribute(
			com.garbenor.core.BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// Title is name, comma, date and the detail suffix. The date uses year-month-day for
		// TYPE_DAY and year-month otherwise, so a monthly request shows only year and month.
		baseAttribute.mTitleText = getIntent().getStringExtra("name") + "," + DateFormatUtils.format(getTime()
				, getType() == OffDutyStatisticActivity.TYPE_DAY ? DateFormatUtils.getYMd() : DateFormatUtils.getYM()) + getString(R.string.locus_offduty_detail);
	}

	public int getType(){
		// A missing "type" extra means a daily view.
		return getIntent().getIntExtra("type", OffDutyStatisticActivity.TYPE_DAY);
	}
	
	public long getTime(){
		// A missing "time" extra falls back to the app's corrected current time.
		return getIntent().getLongExtra("time", XApplication.getFixSystemTime());
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return null;
	}
	
	private static class OffDutyGroupAdapter extends SimpleDataGroupAdapter<OffDutyItem, OffDutyGroup>{
		
		@Override
		public boolean onSetInfo(TextView tv, StringBuffer infoString,
				OffDutyGroup group) {
			// Group info reads as the group's time_num followed by the count-unit string.
			// Returning true reports that info was set.
			infoString.append(group.time_num+WUtils.getString(R.string.ci));
			return true;
		}
		
	}
	
	static class OffDutyItemAdapter extends SetBaseAdapter<OffDutyItem>{
		
		/**
		 * Fixed per adapter, so every row uses the same time layout.
		 */
		int mType;
		
		private OffDutyItemAdapter(int type){
			mType = type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_offduty_detail_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			OffDutyItem item = (OffDutyItem) getItem(position);
			// Daily rows show one "start~end" line of hour:minute and hide tvTime2. Monthly rows
			// put the date in tvTime1 and the hour:minute range in tvTime2.
			if(mType == OffDutyStatisticActivity.TYPE_DAY){
				holder.setVisible(R.id.tvTime2, View.GONE);
				holder.setText(R.id.tvTime1, DateFormatUtils.format(item.start_time, DateFormatUtils.getHm())
						+"~"+DateFormatUtils.format(item.end_time, DateFormatUtils.getHm()));
			}else{
				holder.setText(R.id.tvTime1, DateFormatUtils.format(item.start_time, DateFormatUtils.getYMd()));
				holder.setText(R.id.tvTime2, DateFormatUtils.format(item.start_time, DateFormatUtils.getHm())
						+"~"+DateFormatUtils.format(item.end_time, DateFormatUtils.getHm()));
			}
			// Duration is end minus start; for example, start 1000 and end 4600 pass 3600 to
			// getDisTimeShow.
			holder.setText(R.id.tvTimeDis, TimeUtils.getDisTimeShow(item.end_time-item.start_time, false, true));
			// The explanation line appears only for a non-empty reason, as the label, a colon,
			// then the reason.
			if(TextUtils.isEmpty(item.abnormal_reason)){
				holder.setVisible(R.id.tvExplain, View.GONE);
			}else{
				TextView tvExplain = (TextView)holder.findView(R.id.tvExplain);
				tvExplain.setVisibility(View.VISIBLE);
				tvExplain.setText(WUtils.getString(R.string.error_explain)+":"+item.abnormal_reason);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Chart data built from one JSON object. The field initializer for items runs before the
	 * constructor body whatever its textual position, so the list exists when the two entries are
	 * added.
	 */
	static class CircleInfo implements CircleItemProvider{

		@Override
		public List<CircleItem> getCircleItems() {
			return items;
		}

		List<CircleItem> items = new ArrayList<CircleItem>();
		
		public CircleInfo(JSONObject json){
			// Parsing must come first, because it fills offduty_num and abnormal_num, which the
			// two circle items copy.
			JsonParseUtils.parse(json, this);
			CircleItem ci1 = new CircleItem();
			ci1.type = 1;
			ci1.name = WUtils.getString(R.string.locus_realtimereview_offwork);
			ci1.num = offduty_num;
			items.add(ci1);

			CircleItem ci2 = new CircleItem();
			ci2.type = 2;
			ci2.name = WUtils.getString(R.string.error);
			ci2.num = abnormal_num;
			items.add(ci2);
			
		}
		
		int abnormal_num;
		int offduty_num;
	}
	
	private static class OffDutyGroup extends SimpleDataGroup<OffDutyItem>{
		@JsonAnnotation(listItem=OffDutyItem.class)
		List<OffDutyItem> data_list = Collections.emptyList();

		@Override
		public List<OffDutyItem> getDataItems() {
			return data_list;
		}
	}
	
	private static class OffDutyItem extends IDObject{
		
		private static final long serialVersionUID = 1L;

		long start_time;
		long end_time;
		/**
		 * An empty or missing reason hides the explanation line in the row.
		 */
		String abnormal_reason;
		
		public OffDutyItem(String id) {
			super(id);
		}
	}
}
