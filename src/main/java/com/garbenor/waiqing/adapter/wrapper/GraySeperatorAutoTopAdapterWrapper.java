package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * Adds a gray gap at the top while there are items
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
