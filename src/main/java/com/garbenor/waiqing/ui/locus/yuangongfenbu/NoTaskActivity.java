/*
 * Shows subordinates grouped by status type as a pull-to-refresh list with a circle summary on
 * top. onCreate sets up a statistic plugin whose load event code is the class name, and registers
 * NoTaskDetailLoadRunner under that same code, so each load hands the parent tab activity's
 * subordinate locations to the runner. The runner builds a fixed set of tabs plus any tabs from
 * NoTaskPlugin managers, then returns one group and one circle per tab, in the same order.
 * NoTaskItemAdapter draws the rows, and its buttons send clicks back to onClick through view tags.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin.LoadEventParamProvider;
import com.garbenor.core.BaseActivity.BaseAttribute;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager.OnEventRunner;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroup;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroupAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleStatisticDataActivityPlugin;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.ui.locus.LocusUtils;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateViewAnimateListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NoTaskActivity extends PullToRefreshActivity implements LookSubordinateViewAnimateListener ,OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The same code names the plugin's load event and the runner registered further down, and
		// that shared code is what connects the two.
		String eventCode = this.getClass().getName();
		CircleItemAdapter circleAdapter=new CircleItemAdapter();
		DataGroupAdapter dataGroupAdapter=new SimpleDataGroupAdapter().setItemAdaper(new NoTaskItemAdapter());
		SimpleStatisticDataActivityPlugin simpleStatisticDataActivityPlugin=new SimpleStatisticDataActivityPlugin(circleAdapter, dataGroupAdapter);
		simpleStatisticDataActivityPlugin.setLoadEventCode(eventCode);
		simpleStatisticDataActivityPlugin.setLoadEventParamProvider(new LoadEventParamProvider() {
			
			@Override
			public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
				// This assumes the activity is hosted inside a BaseLocusTabActivity, since any
				// other parent fails the cast. The class name is passed as the key for the
				// parent's lookup.
				return ((BaseLocusTabActivity)getParent()).getSubordinateLocation(NoTaskActivity.class.getName());
			}
			
		});
		registerPlugin(simpleStatisticDataActivityPlugin);
		
		super.onCreate(savedInstanceState);
		// Automatic refresh on create is turned off. The first load is started by
		// stopLoadingProgressAnimate two lines down, after the runner is registered, so that load
		// finds its handler.
		setIsCreateRefresh(false);
		mEventManager.registerEventRunner(eventCode, new NoTaskDetailLoadRunner());
		stopLoadingProgressAnimate();
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		AutoChangeLinearListViewHeaderViewPlugin plugin=new AutoChangeLinearListViewHeaderViewPlugin();
		// This activity receives the header plugin's margin callbacks.
		plugin.setMarginListener(this);
		registerPlugin(plugin);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// This is set after super, so it overrides whatever default the base class applied.
		mBaseAttribute.mHasTitle=false;
	}
	
	private static class NoTaskGroup extends SimpleDataGroup<SubordinateLocation>{
		/**
		 * The field starts as the shared immutable empty list, so getDataItems never returns null.
		 * The runner swaps in a new ArrayList before adding anything to it.
		 */
		List<SubordinateLocation> data_list=Collections.emptyList();

		@Override
		public List<SubordinateLocation> getDataItems() {
			return data_list;
		}
	}
	
	/** Splits the subordinates into one group per tab type and builds the matching circle items. */
	private static class NoTaskDetailLoadRunner implements OnEventRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			List<SubordinateLocation> mainSubordinateLocations = event.findParam(List.class);
			// The built-in tabs with typeids 4 and 5 come first, then any plugin tabs, and typeid
			// 3 is always last, so plugin tabs always sit between them.
			List<NoTaskTabItem> mTabItems=new ArrayList<NoTaskTabItem>();
			NoTaskTabItem taskTabItem=new NoTaskTabItem();
			taskTabItem.color="a3b8cb";
			taskTabItem.name=WUtils.getString(R.string.locus_subordinatedistribute_outworktime);
			taskTabItem.typeid="4";
			mTabItems.add(taskTabItem);
			NoTaskTabItem tabItem=new NoTaskTabItem();
			tabItem.color="a3b8cb";
			// This check changes only the label of the typeid 5 tab, not which subordinates it
			// matches.
			if (FunctionManager.getInstance().isBuy("107")) {
				tabItem.name=WUtils.getString(R.string.locus_subordinatedistribute_qingjia_tiaoxiu);
			} else {
				tabItem.name=WUtils.getString(R.string.locus_subordinatedistribute_qingjia);
			}
			tabItem.typeid="5";
			mTabItems.add(tabItem);
			for (NoTaskPlugin noTaskPlugin : XApplication.getManagers(NoTaskPlugin.class)) {
				NoTaskTabItem noTaskTabItem=noTaskPlugin.onCreateNoTaskTabItem();
				// A plugin that returns null adds no tab.
				if (noTaskTabItem!=null) {
					mTabItems.add(noTaskTabItem);
				}
			}
			NoTaskTabItem locationTaskTabItem=new NoTaskTabItem();
			locationTaskTabItem.color="a3b8cb";
			locationTaskTabItem.name=WUtils.getString(R.string.locus_subordinatedistribute_nolocationtask);
			locationTaskTabItem.typeid="3";
			mTabItems.add(locationTaskTabItem);
			
			List<NoTaskGroup> groups=new LinkedList<NoTaskGroup>();
			List<CircleItem> mCircles=new ArrayList<CircleItem>();
			for (NoTaskTabItem item: mTabItems) {
				NoTaskGroup group=new NoTaskGroup();
				CircleItem circle=new CircleItem();
				// NoTaskTabItem keeps identity equals, so this value is the item's list position.
				// With no plugins the types are 0, 1 and 2. With one plugin tab they are 0, 1, 2
				// and 3, and typeid 3 moves to index 3. If the same instance were added twice,
				// both copies would get the first index.
				circle.type=mTabItems.indexOf(item);
				circle.name=item.name;
				circle.color=item.color;
				group.type=circle.type;
				group.name=circle.name;
				group.data_list=new ArrayList<SubordinateLocation>();
				for (SubordinateLocation subordinateLocation : mainSubordinateLocations) {
					// Every tab item, plugin ones included, needs a non-null typeid because equals
					// is called on it. A subordinate whose status type matches no tab lands in no
					// group, and tabs that share a typeid would each include it.
					if (item.typeid.equals(subordinateLocation.subordinate.statu.type)) {
						group.data_list.add(subordinateLocation);
					}
				}
				// The count is stored twice: as a string on the group and as an int on the circle.
				group.person_num=String.valueOf(group.data_list.size());
				circle.num=group.data_list.size();
				groups.add(group);
				mCircles.add(circle);
			}
			// Both lists follow tab order, so the group and the circle at the same position share
			// name and type.
			event.addReturnParam(groups);
			event.addReturnParam(mCircles);
			event.setSuccess(true);
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// This is a separate adapter instance from the one handed to the data group adapter in
		// onCreate.
		return new NoTaskItemAdapter();
	}
	private class NoTaskItemAdapter extends SetBaseAdapter<SubordinateLocation>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Click listeners are attached only once, when a row is inflated. The tags are
			// refreshed on every bind below, so a recycled row reports its current item.
			if (convertView==null) {
				convertView=SystemUtils.inflate(parent.getContext(), R.layout.locus_subordinatedistribute_offlineitem);
				convertView.findViewById(R.id.location).setOnClickListener(NoTaskActivity.this);
				convertView.findViewById(R.id.lastlocationinfo).setOnClickListener(NoTaskActivity.this);
				convertView.findViewById(R.id.cellphone).setOnClickListener(NoTaskActivity.this);
			}
			SimpleViewHolder viewHolder=SimpleViewHolder.get(convertView);
			SubordinateLocation item=(SubordinateLocation) getItem(position);
			viewHolder.setImage(R.id.head, item.subordinate.getPicUrl(), R.drawable.avatar_user);
			viewHolder.setText(R.id.name, item.subordinate.getName());
			String dept_duty=WUtils.getDeptShow(item.subordinate.statu.dept_name, item.subordinate.statu.duty_name);
			viewHolder.setText(R.id.department, dept_duty);
			viewHolder.setVisible(R.id.locationinfo, View.GONE);
			viewHolder.setVisible(R.id.excptioninfo, View.GONE);
			// The location button is shown only for status type 4, which is the typeid of the
			// first tab.
			if ("4".equals(item.subordinate.statu.type)) {
				viewHolder.setVisible(R.id.location, View.VISIBLE);
			} else {
				viewHolder.setVisible(R.id.location, View.GONE);
			}
			convertView.findViewById(R.id.location).setTag(item);
			convertView.findViewById(R.id.lastlocationinfo).setTag(item);
			convertView.findViewById(R.id.cellphone).setTag(item);
			return convertView;
		}
		
	}

	@Override
	public void startLoadingProgressAnimate() {
	}

	@Override
	public void stopLoadingProgressAnimate() {
		// Starting the refresh here makes this method the trigger for each load, not just a stop
		// signal.
		startRefresh();
		for (AutoChangeLinearListViewHeaderViewPlugin plugin : getPlugins(AutoChangeLinearListViewHeaderViewPlugin.class)) {
			plugin.stopLoadingProgressAnimate();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView gives the row's item as it was bound at the time of the click.
		SubordinateLocation item=(SubordinateLocation) v.getTag();
		if (v.getId()==R.id.location) {
			SystemUtils.launchIDAndNameActivity(this, LocusActivity.class, item.subordinate.getId(), item.subordinate.getName());
		} else if (v.getId()==R.id.cellphone) {
			LocusUtils.showContactMenu(this, item.subordinate.getId(), item.subordinate.getName(), item.subordinate.phone);
		}
	}
}
