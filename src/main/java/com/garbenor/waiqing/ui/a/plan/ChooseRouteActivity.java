/*
 * Shows the route list for picking routes into a plan, loaded through /Patrol/RouteList with pull
 * to refresh. Routes passed in the "data" extra start selected; each row's select icon toggles
 * selection, and tapping the row opens the route's detail. The title's OK button returns every
 * selected route in a DataContext under "result". A tab button opens route creation, and
 * /Patrol/AltRoute events go to a refresh handler built on the pull-to-refresh plugin.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAutoTopAdapterWrapper;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.ArrayList;

public class ChooseRouteActivity extends PullToRefreshTabButtonActivity implements View.OnClickListener{

	private RouteAdapter mAdapter;
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.ok);
		// mAdapter is assigned only in onCreateAdapter, so this call needs the base onCreate to
		// have created the adapter first.
		mAdapter.setMultiSelectMode();
		setNoResultTextId(R.string.plan_no_route);
		
		View xscreenView = findViewById(R.id.xscreen_view);
		if(xscreenView != null){
			xscreenView.setBackgroundColor(Color.parseColor("#EDEDED"));
		}
		
		mTabButtonAdapter.addItem(R.string.plan_add_route, R.drawable.tab_btn_plus, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.launchActivity(ChooseRouteActivity.this, AddRouteActivity.class);
			}
		});
		
		// The extra is absent when the caller passes no prior selection, leaving nothing
		// preselected.
		ArrayList<Route> data = (ArrayList<Route>) getIntent().getSerializableExtra("data");
		if(data != null){
			mAdapter.addAllSelectItem(data);
		}
		
		mEventManager.registerEventRunner("/Patrol/RouteList", new SimpleGetListRunner("/Patrol/RouteList", Route.class));
		
		registerPlugin(new InputHttpValueActivityPlugin());
		registerActivityEventHandlerEx("/Patrol/AltRoute", new RefreshActivityEventHandler(mPullToRefreshPlugin));
		// The load request takes its parameters from the activity's http-value plugins, such as
		// the InputHttpValueActivityPlugin registered above.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
			.setLoadEventCode("/Patrol/RouteList")
			.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mTitleTextStringId = R.string.plan_insert_route;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new RouteAdapter();
		// The list shows the wrapper, while mAdapter keeps the bare route adapter for selection
		// and results.
		return new GraySeperatorAutoTopAdapterWrapper(mAdapter);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		Intent it = new Intent();
		DataContext dataContext = new DataContext("");
		// The selection is copied into a new ArrayList so the result holds a list of its own.
		dataContext.setItem(new ArrayList<Route>(mAdapter.getAllSelectItem()));
		it.putExtra("result", dataContext);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof Route){
			SystemUtils.launchIDActivity(this, RouteDetailActivity.class, ((Route)item).getId());
		}
	}


	@Override
	public void onClick(View v) {
		// The icon's tag holds the route bound to that row, so the toggle hits the route shown
		// now, even in a recycled row.
		if(v.getId() == R.id.ivSelect){
			Route route = (Route) v.getTag();
			mAdapter.toggleSelectItem(route);
		}
	}




	private class RouteAdapter extends SetBaseAdapter<Route>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.plan_adapter_route);
				// The listener is attached only when a row is first inflated; recycled rows keep
				// it, and the tag set below is refreshed on every bind.
				SimpleViewHolder.get(convertView).findView(R.id.ivSelect).setOnClickListener(ChooseRouteActivity.this);
			}
			Route route = (Route) getItem(position);
			SimpleViewHolder svh = SimpleViewHolder.get(convertView);
			PlanUtils.setRouteName((TextView) svh.findView(R.id.tvName), route);
			svh.setText(R.id.tvInfo, R.string.plan_total_client,route.cli_num);
			
			View ivSelect = svh.findView(R.id.ivSelect);
			ivSelect.setSelected(isSelected(route));
			ivSelect.setTag(route);
			return convertView;
		}

	}
	
	
}
