/*
 * Adapter with one prebuilt view holding a progress bar and a LinearListView that shows the
 * adapter passed in; setIsRefresh switches between the two.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;

public class DataGroupAdapter extends HideableAdapter{

	private View mConvertView;
	
	private View mListView;
	
	private View mProgressBar;
	
	public DataGroupAdapter(Context context,BaseAdapter adapter){
		mConvertView = SystemUtils.inflate(context, R.layout.workreport_adapter_workergroup);
		mProgressBar = mConvertView.findViewById(R.id.pbWorker);
		// The progress bar starts hidden until setIsRefresh(true) is called.
		mProgressBar.setVisibility(View.GONE);
		mListView = (LinearListView) mConvertView.findViewById(R.id.lvWorker);
		((LinearListView) mListView).setAdapter(adapter);
		((LinearListView) mListView).setFocusable(false);
	}
	
	/**
	 * true shows only the progress bar; false shows only the list.
	 */
	public void setIsRefresh(boolean isReresh){
		if(isReresh){
			mProgressBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position and convertView are ignored, and each call returns the same view built in the
		// constructor.
		return mConvertView;
	}

}
