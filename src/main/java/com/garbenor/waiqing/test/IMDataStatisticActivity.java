package com.garbenor.waiqing.test;

import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMDataStatistic;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's traffic of each day (IMDataStatistic), newest first.
 */
public class IMDataStatisticActivity extends PullToRefreshActivity{
	
	private ArrayAdapter<String> mAdapter;
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.traffic_im;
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
				List<IMDataStatistic.IMData> datas = XDB.getInstance().readAllOrderById(IMDataStatistic.IMData.class, false, false);
				final List<String> rows = new ArrayList<String>();
				for(IMDataStatistic.IMData d : datas){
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
