/*
 * Lists stored TrafficData records in a pull-to-refresh list and lets a swipe-to-delete action
 * remove them. onCreateAdapter builds the TrafficAdapter and sets mAdapter, which the delete
 * handler and onPullDownToRefresh then use, so it must run before either of them. A pull-down ends
 * the refresh animation at once and shows a progress dialog. It then reads every record from XDB
 * on a background thread and swaps the list contents in on the UI thread. Each row shows a
 * record's id beside its formatted read and write byte counts.
 */
package com.garbenor.waiqing.test;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity.BaseAttribute;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.wrapper.SwipAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.SwipAdapterWrapper.DeleteSwipeLayoutCallback;
import com.garbenor.waiqing.test.JavaSocketTrafficManager.TrafficData;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class JavaTrafficActivity extends PullToRefreshActivity{
	
	/**
	 * Set only in onCreateAdapter, so it stays null until that method has run.
	 */
	private TrafficAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// The assignment inside the constructor call keeps a direct handle on the inner adapter,
		// since the list itself receives the swipe wrapper rather than this adapter.
		SwipAdapterWrapper wrapper = new SwipAdapterWrapper(mAdapter = new TrafficAdapter());
		wrapper.setSwipLayoutId(R.layout.swip_delete);
		wrapper.setSwipeLayoutUpdater(
				new DeleteSwipeLayoutCallback(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object obj = v.getTag();
						// Only views tagged with a TrafficData act; any other tag, or none, makes
						// the click do nothing.
						if(obj != null && obj instanceof TrafficData){
							TrafficData data = (TrafficData)obj;
							// Only ids made of digits are deleted: "12" is removed from both XDB
							// and the list, while "a1" is left in both.
							if(TextUtils.isDigitsOnly(data.getId())){
								XDB.getInstance().delete(data.getId(), TrafficData.class, false);
								// Removing the item from the adapter after the database delete
								// keeps the visible list in step without a full reload.
								mAdapter.removeItem(data);
							}
						}
					}
				}));
		return wrapper;
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		baseAttribute.mTitleTextStringId = R.string.traffic_java;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		// Posting completeRefresh lets the pull indicator close right away; the progress dialog,
		// not the indicator, covers the load.
		post(new Runnable() {
			
			@Override
			public void run() {
				completeRefresh();
			}
		});
		showXProgressDialog();
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the UI thread so the database read cannot block drawing; the result is
				// held in a final variable for the UI-thread runnable.
				final List<TrafficData> datas = XDB.getInstance().readAllOrderById(TrafficData.class, true, false);
				// Dismissing the dialog and replacing the adapter data both touch views, so they
				// are sent back to the UI thread.
				WQApplication.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						dismissXProgressDialog();
						mAdapter.replaceAll(datas);
					}
				});
			}
		});
	}

	private class TrafficAdapter extends SetBaseAdapter<TrafficData>{

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			// Rows are built in code only when nothing can be recycled; a recycled row already
			// holds both TextViews, which are found again below by id.
			if(convertView == null){
				LinearLayout ll = new LinearLayout(viewgroup.getContext());
				convertView = ll;
				ll.setBackgroundResource(R.drawable.gen_list_withe);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				ll.setMinimumHeight(WUtils.dipToPixel(50));
				TextView tvTime = new TextView(viewgroup.getContext());
				tvTime.setId(R.id.tvTime);
				tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tvTime.setTextColor(Color.BLACK);
				tvTime.setPadding(WUtils.dipToPixel(10), 0, 0, 0);
				// Zero width with weight 1 makes this view take all the space the right-hand text
				// leaves.
				ll.addView(tvTime, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
				
				TextView tv = new TextView(viewgroup.getContext());
				tv.setId(R.id.tv);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setTextColor(Color.BLACK);
				tv.setPadding(0, 0, WUtils.dipToPixel(10), 0);
				ll.addView(tv);
			}
			TrafficData data = (TrafficData)getItem(position);
			TextView tvTime = (TextView)convertView.findViewById(R.id.tvTime);
			TextView tv = (TextView)convertView.findViewById(R.id.tv);
			tvTime.setText(data.getId());
			// Both counts pass through WUtils.formatDataOfFlow, giving text of the form "read:X
			// write:Y".
			tv.setText("read:" + WUtils.formatDataOfFlow(data.getReadBytes()) + " write:" + WUtils.formatDataOfFlow(data.getWriteBytes()));
			return convertView;
		}
	}
}
