package com.garbenor.waiqing.test;

import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The web views' traffic of each day (the "webtraffic" table of InterceptingWebViewClient), newest first.
 */
public class WebTrafficActivity extends PullToRefreshActivity{
	
	private ArrayAdapter<String> mAdapter;
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.traffic_web;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				List<JavaSocketTrafficManager.TrafficData> datas = XDB.getInstance().readAllOrderById("webtraffic", null, false, false);
				final List<String> rows = new ArrayList<String>();
				for(JavaSocketTrafficManager.TrafficData d : datas){
					rows.add(d.getId() + "  read:" + WUtils.formatDataOfFlow(d.getReadBytes()) 
							+ " write:" + WUtils.formatDataOfFlow(d.getWriteBytes()));
				}
				XApplication.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						completeRefresh();
						mAdapter.clear();
						mAdapter.addAll(rows);
					}
				});
			}
		});
	}
}
