package com.garbenor.waiqing.ui.a.filteritem;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * The default filter style: each filter uses its own default display, whose tapped option is the
 * filter's choice
 */
public class FindStyleBlank extends FindStyle{
	
	@Override
	public FillItemViewProvider onCreateItemViewProvider(BaseActivity activity, final FilterItem fi) {
		return new DefaultInfoItemViewProvider(){
			@Override
			public View getView(int position, final InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
				View v = super.getView(position, item, convertView, parent, adapter);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						fi.findItemChoosed(item);
					}
				});
				return v;
			}
		};
	}
}
