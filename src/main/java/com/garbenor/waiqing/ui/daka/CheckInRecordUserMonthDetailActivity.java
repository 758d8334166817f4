/*
 * Shows one user's attendance for one month as status summary circles over groups of attendance
 * entries. The user id comes from the "id" intent extra and the month from the "time" extra; both
 * are added to the "/attendance/monthuser" request. The response is parsed into Statistic and fed
 * to SimpleStatisticDataActivityPlugin, which fills the circle and group adapters. The page opens
 * at the group whose type matches the circle at the "column" extra, and tapping an entry hands its
 * position info to DakaUtils.launchDataItem.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.adapter.wrapper.SimpleLineDataGroupItemAdapterWrapper;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.CircleItemProvider;
import com.garbenor.waiqing.ui.a.statistic.DataGroupProvider;
import com.garbenor.waiqing.ui.a.statistic.SimpleStatisticDataActivityPlugin;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ExpandableTextView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class CheckInRecordUserMonthDetailActivity extends PullToRefreshActivity{
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsHideViewFirstLoad(true);

		final CircleItemAdapter circleItemAdapter = new CircleItemAdapter();
		DakaUtils.addCircleItemTypeColor(circleItemAdapter);
		final DakaDataGroupAdapter dataGroupAdapter = new DakaDataGroupAdapter();
		ItemAdapter itemAdaper = new ItemAdapter(this);
		dataGroupAdapter.setItemAdaper(itemAdaper).setChildAdapter(new SimpleLineDataGroupItemAdapterWrapper(itemAdaper));
		SimpleStatisticDataActivityPlugin plugin = 
				new SimpleStatisticDataActivityPlugin(circleItemAdapter, dataGroupAdapter)
				.setLoadEventCode("/attendance/monthuser");
		// isFindItem always returns false, so only a group is picked as the start position: the
		// group whose type equals that of the circle at index "column" (default 0); when there is
		// no circle at that index, no group matches.
		plugin.setInitPosition(new DataGroupAdapter.ItemFinder<DataGroup, DataItem>() {
			@Override
			public boolean isFindItem(DataItem t) {
				return false;
			}
			@Override
			public boolean isFindGroup(DataGroup t) {
				int column = getIntent().getIntExtra("column",0);
				CircleItem circleItem = (CircleItem) circleItemAdapter.getItem(column);
				if(circleItem != null){
					return circleItem.type == t.type;
				}
				return false;
			}
		});
		// The statistic plugin is registered before super.onCreate, so it is already present while
		// the base creation runs; its load event code matches the runner registered below.
		registerPlugin(plugin);
		
		super.onCreate(savedInstanceState);
		
		WUtils.initBottomTabUI(this);
		
		mEventManager.registerEventRunner("/attendance/monthuser",
				new SimpleGetDetailRunner("/attendance/monthuser", Statistic.class));
		
		setNoResultTextId(R.string.daka_no_result_detail);
		
		// Adds the user and the month to every request; if the "time" extra is missing, the month
		// is built from 0.
		registerPlugin(new HttpParamActivityPlugin() {
			@Override
			public void onAddHttpParam(HashMap<String, String> pairs) {
				pairs.put("uid", getIntent().getStringExtra("id"));
				pairs.put("month", TimeUtils.buildHttpValueMonth(getIntent().getLongExtra("time", 0)));
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only taps on data positions open an entry; any other item gets only the base handling.
		if(item instanceof DataGroupAdapter.PosInfo){
			DakaUtils.launchDataItem(this, (DataGroupAdapter.PosInfo)item);
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return null;
	}

	static class Statistic implements CircleItemProvider,DataGroupProvider<DataGroup>{
		@JsonAnnotation(listItem = CircleItem.class)
		List<CircleItem> list = new ArrayList<CircleItem>();
		
		@JsonAnnotation(listItem = DataGroup.class)
		List<DataGroup> items = new ArrayList<DataGroup>();
		
		String stat_actual,stat_due;
		
		@Override
		public List<CircleItem> getCircleItems() {
			return list;
		}

		@Override
		public List<DataGroup> getDataGroups() {
			return items;
		}
		
	}
	
	/**
	 * Renders the entries of a single group; setDataGroup must be called before getView, because
	 * the arrow check reads mGroup.type.
	 */
	static class ItemAdapter extends SetBaseAdapter<DataItem> 
			implements DataGroupAdapter.ItemAdapterInterface<DataGroup>{
		
		DataGroup mGroup;
		Activity mActivity;
		
		public ItemAdapter(Activity a){
			mActivity = a;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = buildConvertView(ItemViewHolder.class, convertView, parent.getContext(), 
					R.layout.daka_adapter_today_summary_item);
			ItemViewHolder holder = (ItemViewHolder)itemView.getTag();
			
			// One-time setup for a freshly inflated row: the explanation collapses after five
			// lines, and the photo strip is made non-focusable so it does not take focus from the
			// row.
			if(convertView == null){
				holder.mTextViewExplain.setMaxCollapsedLines(5);
				holder.mListViewPhotos.setFocusable(false);
			}
			DataItem item = (DataItem) getItem(position);
			
			XApplication.setBitmap(holder.mImageViewAvatar, item.avatar, R.drawable.avatar_user);
			
			// The name cell reads "uname,typename" when a type name exists, and just the user name
			// otherwise.
			if(TextUtils.isEmpty(item.typename)){
				holder.mTextViewName.setText(item.uname);
			}else{
				holder.mTextViewName.setText(item.uname + "," + item.typename);
			}
			holder.mTextViewTime.setText(item.desc);
			if(TextUtils.isEmpty(item.explain)){
				holder.mTextViewExplain.setVisibility(View.GONE);
			}else{
				holder.mTextViewExplain.setVisibility(View.VISIBLE);
				holder.mTextViewExplain.setText(WUtils.getString(R.string.explain) + ":" + item.explain);
			}
			
			WUtils.updatePhotosHListView(holder.mListViewPhotos, item.pics);
			
			// The arrow appears only when at least one relation plugin for this activity's
			// function id can launch from this group's type; with no such plugins it stays hidden.
			boolean isCan = false;
			for(DakaRelationFunctionPlugin plugin : FunctionManager.getFunIdPlugins(WUtils.getFunId(mActivity),
					DakaRelationFunctionPlugin.class)){
				if(plugin.canLaunchRelation(mGroup.type)){
					isCan = true;
					break;
				}
			}
			if(isCan){
				holder.mViewArrow.setVisibility(View.VISIBLE);
			}else{
				holder.mViewArrow.setVisibility(View.GONE);
			}
			
			return itemView;
		}

		@Override
		public void setDataGroup(DataGroup group) {
			mGroup = group;
		}
		
	}

	/**
	 * Holds the row views, each matched to its layout view by the id name in its annotation.
	 */
	private static class ItemViewHolder{
		@ViewInject(idString = "ivAvatar")
		ImageView mImageViewAvatar;

		@ViewInject(idString = "tvName")
		TextView mTextViewName;
		
		@ViewInject(idString = "tvTime")
		TextView mTextViewTime;
		
		@ViewInject(idString = "tvExplain")
		ExpandableTextView mTextViewExplain;
		
		@ViewInject(idString = "lvPhotos")
		HListView mListViewPhotos;
		
		@ViewInject(idString = "viewArrow")
		View mViewArrow;
	}
	
}
