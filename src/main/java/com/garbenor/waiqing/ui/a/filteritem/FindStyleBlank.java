package com.garbenor.waiqing.ui.a.filteritem;

import android.widget.BaseAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

/**
 * The default filter style: each filter uses its own default display (its options as rows), under the
 * filter's name and closed by a line, with the rows of the version 2 style (the chosen option checked)
 */
public class FindStyleBlank extends FindStyle{
	
	private FindStyleVersion2 mRowStyle = new FindStyleVersion2();
	
	@Override
	public InfoItemAdapter createInfoItemAdapter(BaseActivity activity, FilterItem fi) {
		return mRowStyle.createInfoItemAdapter(activity, fi);
	}
	
	@Override
	public BaseAdapter onCreateHeadAdapter(InfoItemAdapter infoAdapter, BaseActivity activity, FilterItem fi) {
		return mRowStyle.onCreateHeadAdapter(infoAdapter, activity, fi);
	}
}
