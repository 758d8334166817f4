/*
 * Shows a track summary: circle statistics plus collapsible groups of people, loaded by
 * SimpleStatisticDataActivityPlugin through the LocusTrackAnalysis event. onCreate builds the
 * adapters and registers that plugin before super.onCreate. After super.onCreate it registers a
 * runner that parses "items" into TrackGroup objects and "list" into CircleItem objects, then adds
 * the refresh plugin. Each row has a phone icon that opens a contact dialog, and tapping a person
 * in the normal or incomplete group opens LocusActivity.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.adapter.wrapper.SimpleLineDataGroupItemAdapterWrapper;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroup;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroupAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleStatisticDataActivityPlugin;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

/**
 * 轨迹汇总activity
 */
public class UserTrackAnalysisActivity extends PullToRefreshActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CircleItemAdapter adapterCircle = new CircleItemAdapter();
		SimpleDataGroupAdapter adapterGroup 
			= new SimpleDataGroupAdapter();
		TrackItemAdapter adapterList = new TrackItemAdapter();
		// The same TrackItemAdapter serves as the group's item adapter and, wrapped, as its child
		// adapter.
		adapterGroup.setUseNum(true)
					.setItemAdaper(adapterList)
					.setIsCollapseGroup(true)
					.setChildAdapter(new SimpleLineDataGroupItemAdapterWrapper(adapterList));
		final SimpleStatisticDataActivityPlugin plugin = new SimpleStatisticDataActivityPlugin(adapterCircle, adapterGroup).setLoadEventCode(URLUtils.LocusTrackAnalysis);
		// The plugin is registered before super.onCreate, while the event runner and refresh
		// plugin are registered after it.
		registerPlugin(plugin);
		
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner(URLUtils.LocusTrackAnalysis, new SimpleGetListRunner(URLUtils.LocusTrackAnalysis,TrackGroup.class)
																			.jsonListKey("items")
																			.addListItemClass("list", CircleItem.class));
		
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// No adapter of its own; the statistic plugin was given the circle and group adapters
		// instead.
		return null;
	}
	
	private class TrackItemAdapter extends SetBaseAdapter<TrackItem>{

		NumberFormat mNumberFormat = NumberFormat.getNumberInstance();
		
		public TrackItemAdapter() {
			mNumberFormat.setMaximumFractionDigits(2);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_track_analysis_adapter);
				// The listener is attached once, when the view is created; the tag is reset on
				// every bind, so a recycled view's icon points at the current item.
				SimpleViewHolder.get(convertView).findView(R.id.ivPhone).setOnClickListener(UserTrackAnalysisActivity.this);
			}
			
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			TrackItem item = (TrackItem) getItem(position);
			holder.findView(R.id.ivPhone).setTag(item);
			
			holder.setImage(R.id.ivAvatar, item.avatar, R.drawable.avatar_user);
			String deptShow = WUtils.getDeptShow(item.dept_name, item.duty_name);
			if(TextUtils.isEmpty(deptShow)){
				holder.setText(R.id.tvName, item.name);
			}else{
				// The department part is appended as " (dept)" in 0.9 size and gray; for a
				// three-character name the spans start at index 3 and run to the end.
				SpannableStringBuilder ssb = new SpannableStringBuilder(item.name);
				int start = ssb.length();
				ssb.append(" (" + deptShow + ")");
				int length = ssb.length();
				ssb.setSpan(new RelativeSizeSpan(0.9f), start, length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(WUtils.buildForegroundColorSpan(R.color.gray), start, length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.setText(R.id.tvName, ssb);
			}
			
			// Without server content, the text is the length info, a comma, then the stay label
			// for type 1 or the offline label for any other type, a colon and the formatted time.
			if(TextUtils.isEmpty(item.content)){
				StringBuffer sb = new StringBuffer(getString(R.string.locus_track_length_info,item.length));
				sb.append(",");
				if(item.type == 1){ // 停留
					sb.append(getString(R.string.stay));
				}else{ // 离线
					sb.append(getString(R.string.locus_realtimereview_offline));
				}
				
				sb.append(":").append(TimeUtils.getDisTimeShow(item.time, false, true));
				holder.setText(R.id.tvInfo, sb);
			}else{
				holder.setText(R.id.tvInfo, item.content);
			}
			
			return convertView;
		}
	}
	
	private static class TrackItem extends IDObject{
		private static final long serialVersionUID = 1L;
		String avatar;
		String name;
		String phone;
		String length;
		String content;
		String dept_name;
		String duty_name;
		
		long time;
		int type; // 1 停留
		
		public TrackItem(String id) {
			super(id);
		}
	}
	
	private static class TrackGroup extends SimpleDataGroup<TrackItem>{

		@JsonAnnotation(listItem = TrackItem.class)
		List<TrackItem> data_list = Collections.emptyList();
		
		@Override
		public List<TrackItem> getDataItems() {
			return data_list;
		}
	}
	
	@Override
	public void onClick(View v) {
	    if(v.getId() == R.id.ivPhone){
	    	TrackItem trackItem = (TrackItem) v.getTag();
	    	// Passes the item's id and phone to WUtils.showClickContactDialog.
	    	WUtils.showClickContactDialog(this, trackItem.getId(), trackItem.phone);
	    }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof DataGroupAdapter.PosInfo){
			DataGroupAdapter.PosInfo info = (DataGroupAdapter.PosInfo) item;
			// Only child rows open a track, and only when their group's name matches the
			// locus_normal or history_guiji_incomplete string; the group is cast to TrackGroup.
			if(!info.isHead() 
			  && info.group != null
			  && (getString(R.string.locus_normal).equals(((TrackGroup)info.group).name) 
					  || getString(R.string.history_guiji_incomplete).equals(((TrackGroup)info.group).name))){
				TrackItem trackItem = (TrackItem) info.item;
				if(trackItem != null){
					// The plugin's start time is multiplied by 1000L in long arithmetic, treating
					// it as seconds.
					LocusActivity.launch(this, trackItem.getId(), trackItem.name, WUtils.getSinglePlugin(this, TimeMenuActivityPlugin.class).getStartTime() * 1000L);
				}
			}
		}
	}
}
