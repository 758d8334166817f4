/*
 * Lists MenuInfo entries as rows inflated from the menu_adapter layout, showing each name in red
 * when the base adapter reports it selected and in gray otherwise.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class MenuAdapter extends SetBaseAdapter<MenuInfo>{
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.menu_adapter);
		}
		
		
		TextView tv = (TextView) convertView.findViewById(R.id.tvName);
		MenuInfo menu = (MenuInfo) getItem(position);
		// Colour is set on both branches because a recycled row would otherwise keep its previous
		// entry's colour.
		if(isSelected(menu)){
			SystemUtils.setTextColorResId(tv, R.color.red);
		}else{
			SystemUtils.setTextColorResId(tv, R.color.gray);
		}
		tv.setText(menu.mName);
		return convertView;
	}
}
