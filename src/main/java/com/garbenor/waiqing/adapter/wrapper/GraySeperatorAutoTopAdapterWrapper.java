package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * 有数据时顶部加灰色间隔
 */
public class GraySeperatorAutoTopAdapterWrapper extends AutoTopAdapterWrapper{

	public GraySeperatorAutoTopAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}

	@Override
	public View getTopView(View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = new View(parent.getContext());
			convertView.setBackgroundColor(WUtils.getColor(R.color.statistic_bg));
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(10)));
		}
		return convertView;
	}
}
