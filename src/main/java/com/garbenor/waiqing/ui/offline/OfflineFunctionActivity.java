/*
 * Shows the functions that have offline data as a list that cannot be refreshed, and opens a
 * function when its row is tapped. onCreate fills the adapter from the offline function ids in
 * OfflineManager. It relies on mFunctionAdapter having been set by onCreateAdapter during
 * super.onCreate; otherwise the loop would hit a null adapter. Each row reads its pending upload
 * count from OfflineManager every time it is drawn. Because of that, the upload-data removed and
 * updated events only need to redraw the list.
 */
package com.garbenor.waiqing.ui.offline;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing_core.R;

public class OfflineFunctionActivity extends PullToRefreshTabButtonActivity{

	private FunctionAdapter mFunctionAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the setting is already in place while the base activity
		// is created.
		setUseDefaultAnimation(false);
		super.onCreate(savedInstanceState);
		disableRefresh();
		
		// Ids with no FunctionInfo, and ids that WQApplication.filterFunction rejects, are skipped
		// and never shown.
		for(String id:OfflineManager.getInstance().getOfflineFunIds()){
			FunctionInfo functionInfo = WQApplication.getFunctionInfo(id);
			if(functionInfo != null && !WQApplication.filterFunction(functionInfo.getId())){
				mFunctionAdapter.addItem(functionInfo);
			}
		}
		
		// Both events end in onEventRunEnd, which redraws the rows so their counts are read again.
		addAndManageEventListener(OfflineManager.Event_Notify_OfflineUploadDataRemoved);
		addAndManageEventListener(OfflineManager.Event_Notify_OfflineUploadDataUpdated);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.offline_function;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mFunctionAdapter = new FunctionAdapter();
		return mFunctionAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Object obj = parent.getItemAtPosition(position);
		// The instanceof test alone already rules out null; rows that hold anything other than a
		// FunctionInfo do nothing when tapped.
		if(obj != null && obj instanceof FunctionInfo){
			FunUtils.launchFunctionActivity(this, (FunctionInfo)obj,true);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(OfflineManager.Event_Notify_OfflineUploadDataRemoved)
			||event.isEventCode(OfflineManager.Event_Notify_OfflineUploadDataUpdated)){
			mFunctionAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds the FunctionInfo items and reuses convertView when the list passes one in, inflating a
	 * new row only when it is null.
	 */
	private static class FunctionAdapter extends SetBaseAdapter<FunctionInfo>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.offline_adapter_function);
			}
			
			ImageView ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			TextView tvNumber = (TextView)convertView.findViewById(R.id.tvNumber);
			
			FunctionInfo fi = (FunctionInfo)getItem(position);
			ivIcon.setImageResource(fi.getIcon());
			// The function name is followed by the bracketed offline suffix string.
			tvName.setText(FunUtils.getFunName(fi.getId(), null)+parent.getContext().getString(R.string.offline_with_brackets));
			int number = OfflineManager.getInstance().readUploadDataCount(fi.getId());
			// A count of zero or less hides the badge; a count of 3 shows "3".
			if(number <= 0){
				tvNumber.setVisibility(View.GONE);
			}else{
				tvNumber.setVisibility(View.VISIBLE);
				tvNumber.setText(String.valueOf(number));
			}
			
			return convertView;
		}
	}
}
