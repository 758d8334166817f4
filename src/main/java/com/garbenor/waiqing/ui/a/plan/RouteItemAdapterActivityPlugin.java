/*
 * Plugs a route list into a pull-to-refresh tab-button screen. On attach it wires a list loader,
 * an add-route tab button, item clicks and refresh and delete event handlers around one shared
 * adapter. Tapping a row opens that route's detail screen, and tapping the add tab opens route
 * creation. Tapping a row's add view passes that route on to the plan-day screen. The nested
 * adapter draws each route row and hands the add view's clicks to the first plugin of this type
 * found on the hosting activity.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class RouteItemAdapterActivityPlugin extends ActivityPlugin<PullToRefreshTabButtonActivity> 
	implements TabButtonClickActivityPlugin,AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * The adapter given by the host, shared by the refresh loader and the delete handler so both
	 * act on the same list.
	 */
	private SetBaseAdapter mAdapter;
	
	public RouteItemAdapterActivityPlugin(SetBaseAdapter adapter){
		mAdapter = adapter;
	}
	
	@Override
	protected void onAttachActivity(PullToRefreshTabButtonActivity activity) {
		super.onAttachActivity(activity);
		
		activity.setNoResultTextId(R.string.plan_no_route);
		// The loader is registered on the process-wide event manager under the same path string it
		// requests, and results are parsed as Route objects. The pull-to-refresh plugin below
		// loads through that code.
		AndroidEventManager.getInstance().registerEventRunner("/Patrol/RouteList", 
				new SimpleGetListRunner("/Patrol/RouteList", Route.class));
		
		activity.getTabButtonAdapter().addItem(R.string.plan_add_route, R.drawable.tab_btn_plus);
		
		activity.registerPlugin(new SimplePullToRefreshPlugin(activity.getPullToRefreshPlugin(), mAdapter)
			.setLoadEventCode("/Patrol/RouteList")
			.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(activity)));
		
		activity.getPullToRefreshPlugin().setOnItemClickListener(this);
		
		// An altered-route event triggers a reload, while route deletions go to a handler that
		// works on the shared adapter.
		activity.registerActivityEventHandlerEx("/Patrol/AltRoute",
				new RefreshActivityEventHandler(activity.getPullToRefreshPlugin()));
		
		activity.registerActivityEventHandlerEx("/Patrol/RouteDel",
				new DeleteItemActivityEventHandler(mAdapter));
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo tabButtonInfo) {
		// Matches the tab by comparing its id with the text of the string resource used when the
		// tab was added. Returns true only for that tab and false for any other.
		if(tabButtonInfo.getId().equals(WUtils.getString(R.string.plan_add_route))){
			SystemUtils.launchActivity(mActivity, AddRouteActivity.class);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The row is read through the AdapterView, so it goes through whatever adapter the list
	    // holds, such as the swipe wrapper on the route manage screen. Items that are not a Route
	    // are ignored.
	    Object item = parent.getItemAtPosition(position);
	    if(item instanceof Route){
	        Route rt = (Route) item;
	        SystemUtils.launchIDActivity(mActivity, RouteDetailActivity.class, rt.getId());
	    }
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewAdd){
			// The tag is the Route that getView stores only while the add view is visible, so a
			// visible add view carries its own row's route.
			Route rt = (Route) v.getTag();
			Bundle b = new Bundle();
    		ActivityValueTransfer.addHttpMapValue(b, "route_id", rt.getId());
    		ActivityValueTransfer.addHttpMapValue(b, "uid", rt.uid);
    		// The route id and owner uid go in as request values, and the whole Route is also
    		// passed serialized under data.
    		b.putSerializable("data", rt);
			SystemUtils.launchActivity(mActivity, AddRouteToPlanDayActivity.class, b);
		}
	}
	
	/**
	 * Draws one route per row and reuses row views through a holder kept in the view's tag. The
	 * listener it is given handles taps on the executor text and also decides whether the executor
	 * name is coloured.
	 */
	static class RouteAdapter extends SetBaseAdapter<Route>{
		
		private View.OnClickListener mListener;
		
		public RouteAdapter(View.OnClickListener listener){
			mListener = listener;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    SimpleViewHolder holder = null;
		    if(convertView == null){
		        convertView = SystemUtils.inflate(parent.getContext(), R.layout.plan_adapter_route_manager);
		        holder = new SimpleViewHolder(convertView);
		        // Listeners are attached only when a row view is first inflated, and recycled rows
		        // keep them.
		        holder.findView(R.id.tvUser).setOnClickListener(mListener);
		        // only the first registered plugin handles the add button
		        for(RouteItemAdapterActivityPlugin p : ((BaseActivity)parent.getContext()).getPlugins(RouteItemAdapterActivityPlugin.class)){
		        	holder.findView(R.id.viewAdd).setOnClickListener(p);
		        	break;
		        }
		        convertView.setTag(holder);
		    }else{
		        holder = (SimpleViewHolder)convertView.getTag();
		    }
		    Route rt = (Route) getItem(position);
		    TextView tv = (TextView) holder.findView(R.id.tvName);
		    PlanUtils.setRouteName(tv, rt);
		    holder.setText(R.id.tvInfo, R.string.plan_total_client, rt.cli_num);
		    View viewAdd = holder.findView(R.id.viewAdd);
		    // The add view is shown and tagged only for routes with is_have_join set.
		    if(rt.is_have_join){
		    	viewAdd.setVisibility(View.VISIBLE);
		    	viewAdd.setTag(rt);
		    }else{
		    	viewAdd.setVisibility(View.GONE);
		    }
		    // For plan type 3 the executor line is left untouched, so tvUser keeps whatever text
		    // and tag it already had. For other types it is rebuilt as label, " :  ", then the
		    // user name.
		    if(WUtils.getPlanType((Activity) tv.getContext()) != 3){
		    	SpannableStringBuilder ssb = new SpannableStringBuilder();
		    	ssb.append(WUtils.getString(R.string.plan_excutor)).append(" :  ");
		    	// This marks the start of the name span. With a four-character label the prefix is
		    	// 4 + 4 = 8 characters, so a name "abc" is coloured from 8 to 11.
		    	int length = ssb.length();
		    	ssb.append(rt.user_name);
		    	// The name is blue only when a listener exists, and with a null listener it stays
		    	// plain text.
		    	if(mListener != null){
		    		ssb.setSpan(new ForegroundColorSpan(tv.getResources().getColor(R.color.blue)), length, ssb.length(),
		    				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	}
		    	
		    	tv = (TextView) holder.findView(R.id.tvUser);
				tv.setText(ssb);
				// The row's Route on tvUser is what the listener reads back when the name is
				// tapped.
				tv.setTag(rt);
		    }
		    return convertView;
		}
	}

}
