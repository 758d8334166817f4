/*
 * Overrides getTopView from AutoTopAdapterWrapper to supply a FrameLayout with 8dp bottom padding
 * that holds the list line drawable stretched to full width.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class LineAutoTopAdapterWrapper extends AutoTopAdapterWrapper{

	public LineAutoTopAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}

	@Override
	public View getTopView(View convertView, ViewGroup parent) {
		// A recycled view is returned as is, because the line view holds no data for a position;
		// only a null convertView builds a new one.
		if(convertView == null){
			FrameLayout fl = new FrameLayout(parent.getContext());
			convertView = fl;
			fl.setPadding(0, 0, 0, WUtils.dipToPixel(8));
			ImageView iv = new ImageView(parent.getContext());
			iv.setBackgroundResource(R.drawable.gen_list_line);
			fl.addView(iv,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		return convertView;
	}
}
