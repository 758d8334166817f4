/*
 * Lists the clients for one person or department over a time range from the intent, split into
 * three tabs (complete, uncomplete, out of plan) that each load "/patrol/Patrol/ClientList" with
 * type 1, 2 or 3. onCreateAdapter builds the tab section and a TabLoadActivityPlugin with one
 * loader per tab; mTabAdapter is used right after super.onCreate, so it must already have been set
 * by onCreateAdapter during that call. Each list response updates the counts in all three tab
 * labels, and tapping a client opens its inspection record screen.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.tab.SimpleEventTabLoader;
import com.garbenor.waiqing.ui.a.tab.SimpleTabAdapter;
import com.garbenor.waiqing.ui.a.tab.TabLoadActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInspectionAnalysisProgressActivity extends PullToRefreshActivity{

	private String uid;
	private String dept_id;
	private long start_time;
	private long end_time;
	private TabLoadActivityPlugin mTabLoadActivityPlugin;
	private SimpleTabAdapter mTabAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		uid = getIntent().getStringExtra("uid");
		dept_id = getIntent().getStringExtra("dept_id");
		// Missing extras default to the current fixed system time in seconds for start_time (for
		// example 1700000000123 ms becomes 1700000000) and to 0 for end_time.
		start_time = getIntent().getLongExtra("start_time", XApplication.getFixSystemTime() / 1000);
		end_time = getIntent().getLongExtra("end_time",0);
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner("/patrol/Patrol/ClientList", 
				new SimpleGetListRunner<ShopInspectionAnalysisProgressActivity.Client>("/patrol/Patrol/ClientList", Client.class));
		
		// Automatic refresh on creation and load-more are turned off; loading is started by
		// initTab through the tab loaders.
		setIsCreateRefresh(false);
		getEndlessAdapter().setUseLoadMore(false);
		
		mTabAdapter.initTab();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// The start time uses the same default as onCreate, so the title date matches the
		// start_time that is sent; a missing "name" extra is concatenated as "null".
		baseAttribute.mTitleText = getIntent().getStringExtra("name") + ", " +
				DateFormatUtils.format(getIntent().getLongExtra("start_time", XApplication.getFixSystemTime() / 1000),
						DateFormatUtils.getDotYMd());
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		// Pull-down only marks the current tab for reloading, and completeRefresh is posted so the
		// refresh indicator closes without waiting for data.
		mTabLoadActivityPlugin.setNeedRefresh(mTabAdapter.getCurrentTabId());
		post(new Runnable() {
			@Override
			public void run() {
				completeRefresh();
			}
		});
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		
		SimpleTabAdapter tabAdapter = new SimpleTabAdapter(this);
		// Tab ids "1" to "3" match the loader ids built in the loop below (i + 1).
		tabAdapter.addTab("1", getString(R.string.complete));
		tabAdapter.addTab("2", getString(R.string.uncomplete));
		tabAdapter.addTab("3", getString(R.string.shopinsepction_out_plan));
		((TextView)tabAdapter.getTabView(1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_popout_line, 0, 0, 0);
		((TextView)tabAdapter.getStickyTabView(1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_popout_line, 0, 0, 0);
		((TextView)tabAdapter.getTabView(2)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_popout_line, 0, 0, 0);
		((TextView)tabAdapter.getStickyTabView(2)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_popout_line, 0, 0, 0);
		tabAdapter.setBackground(R.drawable.gen_list_withe);
		mTabAdapter = tabAdapter;
		adapter.addSection(mTabAdapter);
		
		TabLoadActivityPlugin tabLoadActivityPlugin = new TabLoadActivityPlugin();
		for(int i = 0 ; i < tabAdapter.getTabCount() ; ++i){
			// type is a final copy of i + 1 so the anonymous plugin can capture it; the first tab
			// sends type=1, the second type=2, the third type=3.
			final int type = i + 1;
			tabLoadActivityPlugin.addTabLoader(new SimpleEventTabLoader<Client>(""+(i+1), "/patrol/Patrol/ClientList")
				.addHttpValuePlugin(new HttpParamActivityPlugin(){
					@Override
					public void onAddHttpParam(HashMap<String, String> hpvs) {
						hpvs.putAll(ShopInspectionAnalysisProgressActivity.this.buildHttpValues(type));
					}
				})
				.setSetAdapter(new ClientAdapter()));
		}
		// Kept in a field because onPullDownToRefresh marks tabs for reloading through it.
		mTabLoadActivityPlugin = tabLoadActivityPlugin;
		registerPlugin(mTabLoadActivityPlugin);
		mTabLoadActivityPlugin.createWithSectionAdapter(adapter);

		return adapter;
	}
	
	/**
	 * Shows each client row with its name and a history count built from num, inflating a row only
	 * when no recycled view is given.
	 */
	private static class ClientAdapter extends SetBaseAdapter<Client>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.shopinspection_adapter_client);
				SimpleViewHolder.get(convertView);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			Client client = (Client) getItem(position);
			holder.setText(R.id.tvName, client.name);
			holder.setText(R.id.tvInfo, 
					WUtils.getString(R.string.shopinsepction_history_num,client.num));
			return convertView;
		}
	}
	
	/**
	 * uid and dept_id are sent only when non-empty, while both times and type are always sent; for
	 * uid "u1", no dept_id and type 2 this gives uid=u1, start_time, end_time=0 when no end extra
	 * was given, and type=2.
	 */
	protected HashMap<String, String> buildHttpValues(int type){
		HashMap<String, String> values = new HashMap<String, String>();
		if(!TextUtils.isEmpty(uid)){
			values.put("uid", uid);
		}
		if(!TextUtils.isEmpty(dept_id)){
			values.put("dept_id", dept_id);
		}
		values.put("start_time", ""+start_time);
		values.put("end_time", ""+end_time);
		values.put("type", ""+type);
		return values;
	}
	
	/**
	 * The object id comes from the JSON key "cli_id"; name and num are shown in the rows and
	 * passed to the record screen.
	 */
	@JsonImplementation(idJsonKey="cli_id")
	private static class Client extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public String name;
		public int num;
		
		public Client(String id) {
			super(id);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only Client items open the record screen; other rows, such as the tab row, get only the
		// parent handling.
		if(item instanceof Client){
			Client client = (Client)item;
			SystemUtils.launchActivity(this, ShopInspectionRecordClientActivity.class,
					ShopInspectionUtils.buildClientBundle(client.getId(),client.name,client.num));
		}
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if("/patrol/Patrol/ClientList".equals(evt.getStringCode())){
			// A response from any tab updates all three counts. All three keys are read before any
			// label is set, so if one is missing the JSONException leaves every label unchanged.
			JSONObject json = evt.findReturnParam(JSONObject.class);
			if(json != null){
				try {
					String com_num = json.getString("complete_num");
					String no_com_num = json.getString("not_complete_num");
					String no_plan_num = json.getString("no_plan_num");
					
					((TextView)mTabAdapter.getTabView(0)).setText(getString(R.string.completed)+"("+com_num+")");
					((TextView)mTabAdapter.getStickyTabView(0)).setText(getString(R.string.completed)+"("+com_num+")");
					
					((TextView)mTabAdapter.getTabView(1)).setText(getString(R.string.uncomplete)+"("+no_com_num+")");
					((TextView)mTabAdapter.getStickyTabView(1)).setText(getString(R.string.uncomplete)+"("+no_com_num+")");
					
					((TextView)mTabAdapter.getTabView(2)).setText(getString(R.string.shopinsepction_out_plan)+"("+no_plan_num+")");
					((TextView)mTabAdapter.getStickyTabView(2)).setText(getString(R.string.shopinsepction_out_plan)+"("+no_plan_num+")");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
