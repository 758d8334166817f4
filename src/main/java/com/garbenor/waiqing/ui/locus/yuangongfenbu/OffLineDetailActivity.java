/*
 * Shows the detail list of offline subordinates for one type and splits them into a "has last
 * location" group and a "no last location" group, with a matching circle chart. In onCreate the
 * activity loads adapter plugins by reflection and fetches the locations once. It then registers a
 * SimpleStatisticDataActivityPlugin whose load event, keyed by this class's name, carries the data
 * plus a DataGroupBuilder. OfflineDetailLoadRunner handles that event, builds the groups and
 * returns them together with a CircleInfo derived from them. Both the default builder and the item
 * adapter depend on the two filter fields that onCreate sets by reflection after super.onCreate.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.CircleItemProvider;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroup;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroupAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleStatisticDataActivityPlugin;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class OffLineDetailActivity extends PullToRefreshActivity implements View.OnClickListener{
	/**
	 * A group whose items are held directly in data_list; it starts as an immutable empty list
	 * until a builder assigns a real one.
	 */
	public static class OffLineGroup extends SimpleDataGroup<LookSubordinatePlugin.SubordinateLocation>{
		public List<LookSubordinatePlugin.SubordinateLocation> data_list = Collections.emptyList();
		@Override
		public List<LookSubordinatePlugin.SubordinateLocation> getDataItems() {
			return data_list;
		}
	}
	/**
	 * Load-event payload that pairs the fixed location list with the builder chosen for this load,
	 * so the runner needs no reference to the activity.
	 */
	private static class EventParam{
		private List<LookSubordinatePlugin.SubordinateLocation> data;
		private DataGroupBuilder builder;
		public EventParam(List<LookSubordinatePlugin.SubordinateLocation> data,DataGroupBuilder builder) {
			this.data = data;
			this.builder = builder;
		}
	}
	/**
	 * Handles the load event: the builder fills a fresh list of groups, and the runner adds two
	 * return params in order, first the group list and then a CircleInfo built from those same
	 * groups.
	 */
	private static class OfflineDetailLoadRunner implements EventManager.OnEventRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			EventParam p = event.findParam(EventParam.class);
			LinkedList<OffLineGroup> groups = new LinkedList<OffLineGroup>();
			p.builder.onBuildDataGroup(groups, p.data);
			event.addReturnParam(groups);
			event.addReturnParam(new CircleInfo(groups));
			event.setSuccess(true);
		}
		
	}
	public interface DataGroupBuilderCreator extends ActivityBasePlugin{
		public DataGroupBuilder onCreateDataGroupBuilder();
	}
	/**
	 * Splits the raw locations into OffLineGroup entries appended to the given list; plugins may
	 * supply their own through DataGroupBuilderCreator.
	 */
	public interface DataGroupBuilder{
		public void onBuildDataGroup(List<OffLineGroup> groups,List<LookSubordinatePlugin.SubordinateLocation> data);
	}
	public interface CreateOffLineAdapter extends ActivityBasePlugin{
		public SimpleDataGroupAdapter<LookSubordinatePlugin.SubordinateLocation, SimpleDataGroup<LookSubordinatePlugin.SubordinateLocation>> onCreateAdapter();
	}
	/**
	 * Default builder that always produces exactly two groups, "has location" first (type 1) and
	 * "no location" second (type 2), even when either group is empty.
	 */
	private class SimpleDataGroupBuilder implements DataGroupBuilder{

		@Override
		public void onBuildDataGroup(List<OffLineGroup> groups,List<LookSubordinatePlugin.SubordinateLocation> temp) {
			List<LookSubordinatePlugin.SubordinateLocation> hasdata = new ArrayList<LookSubordinatePlugin.SubordinateLocation>();
			List<LookSubordinatePlugin.SubordinateLocation> nodata = new ArrayList<LookSubordinatePlugin.SubordinateLocation>();
			// The two filters are checked in order and an item goes into at most one list, so an
			// item that matches both lands only in hasdata, and an item that matches neither is
			// dropped. With the default filters, status types "1", "2", "-1" and "0" give one item
			// in hasdata, two in nodata, and the "0" item is left out.
			for(LookSubordinatePlugin.SubordinateLocation l : temp){
				if(acceptHasLocation(l)){
					hasdata.add(l);
				}else if(acceptNoHasLocation(l)){
					nodata.add(l);
				}
			}
			OffLineGroup g = new OffLineGroup();
			g.color = "ffac3e";
			g.person_num = String.valueOf(hasdata.size());
			g.name = WUtils.getString(R.string.locus_subordinatedistribute_haslastlocation);
			g.data_list = hasdata;
			g.type = 1;
			groups.add(g);
			g = new OffLineGroup();
			g.color = "e95e3f";
			g.person_num = String.valueOf(nodata.size());
			g.name = WUtils.getString(R.string.locus_subordinatedistribute_hasnolastlocation);
			g.data_list = nodata;
			g.type = 2;
			groups.add(g);
		}
		
	}
	/**
	 * Turns each group into one chart slice with the group's type, name and colour, in the same
	 * order as the groups.
	 */
	public static class CircleInfo implements CircleItemProvider{
		List<CircleItem> items = new ArrayList<CircleItem>();
		public CircleInfo(List<OffLineGroup> groups) {
			for(OffLineGroup g : groups){
				CircleItem item = new CircleItem();
				item.type = g.type;
				item.name = g.name;
				// The count is taken from the group's item list rather than from the person_num
				// string, so a custom builder that fills only data_list still gets correct slice
				// sizes.
				item.num = g.getDataItems().size();
				item.color = g.color;
				items.add(item);
			}
		}
		public List<CircleItem> getCircleItems() {
			return items;
		}
	}
	/**
	 * Default filter that accepts only status type "1"; comparing from the literal makes a null
	 * type return false.
	 */
	public static class HasLocationFilter extends BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>{

		@Override
		public boolean accept(LookSubordinatePlugin.SubordinateLocation l) {
			return "1".equals(l.subordinate.statu.type);
		}
		
	}
	/**
	 * Default filter that accepts status type "2" or "-1", the two cases the default builder puts
	 * in the no-location group.
	 */
	public static class HasNoLocationFilter extends BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>{

		@Override
		public boolean accept(LookSubordinatePlugin.SubordinateLocation l) {
			return "2".equals(l.subordinate.statu.type) || "-1".equals(l.subordinate.statu.type);
		}
		
	}
	/**
	 * Set by reflection in onCreate; used by the default builder through acceptHasLocation and by
	 * the item adapter to decide whether to show location views.
	 */
	private BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> mHasLocationFilter;
	private BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> mHasNoLocationFilter;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//注册输入插件中实现了CreateOffLineAdapter的插件
		for(String cls : SystemUtils.getInputPluginClassNames(this)){
			try {
				// Only classes that implement CreateOffLineAdapter are instantiated; each one
				// needs a no-argument constructor, which setAccessible lets be private. A class
				// that fails to load or construct is skipped after its stack trace is printed.
				Class<?> c = Class.forName(cls);
				if(CreateOffLineAdapter.class.isAssignableFrom(c)){
					Constructor<CreateOffLineAdapter> constructor = (Constructor<CreateOffLineAdapter>) c.getDeclaredConstructor();
					constructor.setAccessible(true);
					registerPlugin(constructor.newInstance());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The same string is used as the load event code and as the key the runner is registered
		// under, which is what routes the plugin's load to OfflineDetailLoadRunner.
		final String eventCode = getClass().getName();
		int type = getIntent().getIntExtra("type",0);
		// Fetched once here; every later refresh regroups this same list rather than fetching it
		// again.
		final List<LookSubordinatePlugin.SubordinateLocation> data = SubordinateLocationManager.get().getAllSubordinateLocations(type);
		final DataGroupAdapter mAdapter;
		CircleItemAdapter cAdapter = new CircleItemAdapter();
		//插件可替换默认的列表适配器
		SimpleDataGroupAdapter<LookSubordinatePlugin.SubordinateLocation, SimpleDataGroup<LookSubordinatePlugin.SubordinateLocation>> adapter = null;
		// Every plugin is asked, but each result overwrites the previous one, so the last plugin
		// wins; if that plugin returns null, the default adapter is used.
		for(CreateOffLineAdapter plugin : getPlugins(CreateOffLineAdapter.class)){
			adapter = plugin.onCreateAdapter();
		}
		if(adapter == null){
			mAdapter = new SimpleDataGroupAdapter<LookSubordinatePlugin.SubordinateLocation, SimpleDataGroup<LookSubordinatePlugin.SubordinateLocation>>().setItemAdaper(new OffDutyItemAdapter());
		}else{
			mAdapter = adapter;
		}
		SimpleStatisticDataActivityPlugin p = new SimpleStatisticDataActivityPlugin(cAdapter,mAdapter);
		p.setLoadEventCode(eventCode);
		p.setLoadEventParamProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
			
			@Override
			public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
				DataGroupBuilder builder = null;
				// The builder is chosen again for each load, and here too the last
				// DataGroupBuilderCreator plugin wins, with SimpleDataGroupBuilder as the fallback
				// when none gives a builder.
				for(DataGroupBuilderCreator d : getPlugins(DataGroupBuilderCreator.class)){
					builder = d.onCreateDataGroupBuilder();
				}
				if(builder == null){
					builder = new SimpleDataGroupBuilder();
				}
				return new EventParam(data, builder);
			}
		});
		registerPlugin(p);
		
		super.onCreate(savedInstanceState);

		// The title shows the size of the whole unfiltered list, so it can exceed the sum of the
		// two groups when some items match neither filter.
		mTextViewTitle.setText(getString(R.string.locus_subordinatedistribute_offlinenumber, data.size()));
		
		mEventManager.registerEventRunner(eventCode, new OfflineDetailLoadRunner());
		
		// Either filter class can be replaced through an intent extra holding a class name that
		// has a no-argument constructor; without the extra, the nested default filter is used. An
		// exception anywhere in this block prints its trace and leaves any filter not yet assigned
		// unset.
		try {
			Class<?> clsHasFilter = null;
			if(getIntent().hasExtra("hasLocationFilter")){
				clsHasFilter = Class.forName(getIntent().getStringExtra("hasLocationFilter"));
			}
			if(clsHasFilter == null){
				clsHasFilter = HasLocationFilter.class;
			}
			Constructor<?> hasfilterC = clsHasFilter.getDeclaredConstructor();
			hasfilterC.setAccessible(true);
			mHasLocationFilter = (BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>) hasfilterC.newInstance();
			
			Class<?> clsNoHasFilter = null;
			if(getIntent().hasExtra("hasNoLocationFilter")){
				clsNoHasFilter = Class.forName(getIntent().getStringExtra("hasNoLocationFilter"));
			}
			if(clsNoHasFilter == null){
				clsNoHasFilter = HasNoLocationFilter.class;
			}
			Constructor<?> nohasfilterC = clsNoHasFilter.getDeclaredConstructor();
			nohasfilterC.setAccessible(true);
			mHasNoLocationFilter = (BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>) nohasfilterC.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean acceptHasLocation(LookSubordinatePlugin.SubordinateLocation l){
		return mHasLocationFilter.accept(l);
	}
	
	public boolean acceptNoHasLocation(LookSubordinatePlugin.SubordinateLocation l){
		return mHasNoLocationFilter.accept(l);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return null;
	}

	/**
	 * The tag was set in getView to the row's location, so the same listener serves every row.
	 * Tapping the location views opens LocusActivity for that subordinate, and tapping the phone
	 * view opens the contact dialog.
	 */
	@Override
	public void onClick(View v) {
		final LookSubordinatePlugin.SubordinateLocation l = (LookSubordinatePlugin.SubordinateLocation) v.getTag();
		if(v.getId() == R.id.location || v.getId() == R.id.lastlocationinfo){
			SystemUtils.launchIDAndNameActivity(this, LocusActivity.class, l.subordinate.getId(),
					l.subordinate.getName());
		}else if(v.getId() == R.id.cellphone){
			WUtils.showClickContactDialog(OffLineDetailActivity.this, l.subordinate.getId(), l.subordinate.phone);
		}
	}
	
	/**
	 * Default row adapter for both groups; rows that pass the has-location filter show the last
	 * fix time and address, and other rows hide those views.
	 */
	private class OffDutyItemAdapter extends SetBaseAdapter<LookSubordinatePlugin.SubordinateLocation>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Click listeners are attached only when a row is inflated, because recycled rows keep
			// them; the tags are refreshed on every bind so a click always reaches the row's
			// current item.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_subordinatedistribute_offlineitem);
				convertView.findViewById(R.id.location).setOnClickListener(OffLineDetailActivity.this);
				convertView.findViewById(R.id.lastlocationinfo).setOnClickListener(OffLineDetailActivity.this);
				convertView.findViewById(R.id.cellphone).setOnClickListener(OffLineDetailActivity.this);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			LookSubordinatePlugin.SubordinateLocation l = (LookSubordinatePlugin.SubordinateLocation) getItem(position);
			holder.setImage(R.id.head, l.subordinate.getPicUrl(), R.drawable.avatar_user);
			holder.setText(R.id.name, l.subordinate.getName());
			String dp = WUtils.getDeptShow(l.subordinate.statu.dept_name, l.subordinate.statu.duty_name);
			holder.setText(R.id.department, dp);
			if(mHasLocationFilter.accept(l)){
				holder.setVisible(R.id.location, View.VISIBLE);
				holder.setVisible(R.id.locationinfo, View.VISIBLE);
				DateFormat df1 = DateFormatUtils.getDateFormat("HH:mm");
				// statu.time is read as seconds; multiplying by 1000L makes the arithmetic long,
				// so large second values do not overflow int before Date gets milliseconds.
				String time = df1.format(new Date(l.subordinate.statu.time*1000L));
				SpannableString ss = null;
				// Without a location record the text is cleared, so a recycled row does not keep
				// the previous row's address.
				if(l.lr == null){
					holder.setText(R.id.lastlocationinfo,null);
				}else{
					// The text is laid out as time, then address, then range, and span offsets are
					// computed from those lengths. For example, a five-character time and a
					// ten-character address put the grey range span from 15 to the end, and the
					// red span over characters 0 to 5. The accuracy is truncated to int, so 25.7
					// is shown as 25.
					String range = getRange((int) l.lr.acc);
					String addr = l.lr.location == null ? "" : l.lr.location;
					if(!TextUtils.isEmpty(addr)){
						addr = getString(R.string.zai)+addr;
					}
					ss = new SpannableString(time+addr+range);
					if(range.length() > 0){
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), time.length()+addr.length(),
								time.length()+addr.length()+range.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
					if(time.length() > 0){
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0,
								time.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
					holder.setText(R.id.lastlocationinfo, ss);
				}
				
			}else{
				holder.setVisible(R.id.location, View.GONE);
				holder.setVisible(R.id.locationinfo, View.GONE);
			}
			holder.setText(R.id.tvexcptioninfo, l.subordinate.statu.text);
			convertView.findViewById(R.id.location).setTag(l);
			convertView.findViewById(R.id.lastlocationinfo).setTag(l);
			convertView.findViewById(R.id.cellphone).setTag(l);
			return convertView;
		}
		
		/**
		 * Accuracy of zero or less yields an empty string, so no range text is shown and no grey
		 * span is added.
		 */
		protected String getRange(int range){
			if(range <= 0){
				return "";
			}
			return WUtils.getString(R.string.locus_realtimereview_range,range+WUtils.getString(R.string.mi));
		}
	}
}
