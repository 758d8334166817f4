package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garbenor.waiqing_core.R;

/**
 * Version 1 group style: each group sits on the input table background
 */
public class InfoItemGroupAdapterVersion1 extends InfoItemGroupAdapter{

	public InfoItemGroupAdapterVersion1(AdapterView.OnItemClickListener listener) {
		super(listener);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean create = convertView == null;
		convertView = super.getView(position, convertView, parent);
		if(create){
			convertView.findViewById(R.id.lvGroup).setBackgroundResource(R.drawable.gen_table_input);
		}
		return convertView;
	}
}
