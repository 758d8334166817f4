package com.garbenor.waiqing.ui.a.fieldsitem.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * The location row of a dialog-style fill screen: a hint while locating, then the location
 */
public class DialogLocationInfoViewProvider implements InfoItemAdapter.FillItemViewProvider{

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_dialog_location);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tvInfo);
		if(item.mIsRefresh){
			tv.setText(item.mRefreshInfo);
		}else{
			tv.setText(item.mInfo);
		}
		return convertView;
	}
	
	@Override
	public boolean equals(Object o) {
		return WUtils.equalsCheckClass(this, o);
	}
	
	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
