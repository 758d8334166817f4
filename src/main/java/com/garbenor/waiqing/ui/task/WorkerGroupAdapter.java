/*
 * Wraps a titled block holding an inner ListView as one list item. The view is inflated once in
 * the constructor and returned for every position. The title color shows whether the field is
 * required, and the given adapter supplies the inner list, drawn without dividers.
 */
package com.garbenor.waiqing.ui.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;

public class WorkerGroupAdapter extends HideableAdapter{

	/**
	 * Built once and shared by all positions; getView never inflates or binds again.
	 */
	private View mConvertView;

	public WorkerGroupAdapter(Context context, BaseAdapter adapter,boolean mustFit,String title) {
		mConvertView = SystemUtils.inflate(context, R.layout.task_adapter_workergroup);
		TextView tvTitle = (TextView) mConvertView.findViewById(R.id.tvTitle);
		if(mustFit){
			tvTitle.setTextColor(context.getResources().getColor(R.color.must_fit_light));
		}else{
			tvTitle.setTextColor(context.getResources().getColor(R.color.normal_black));
		}
		tvTitle.setText(title);
		ListView lv = (ListView) mConvertView.findViewById(R.id.lvWorker);
		lv.setDivider(null);
		lv.setAdapter(adapter);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

}
