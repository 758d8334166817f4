package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garbenor.waiqing_core.R;

/**
 * 第1版分组样式：每组放在输入表格背景中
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
