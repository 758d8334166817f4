package com.garbenor.waiqing.ui.a.fieldsitem.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * An info row of a dialog-style fill screen: name icon and text
 */
public class DialogNameInfoViewProvider implements InfoItemAdapter.FillItemViewProvider{

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_dialog_name_info);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView tv = (TextView) convertView.findViewById(R.id.tvInfo);
		iv.setImageResource(item.mNameIcon);
		if(item.mIsRefresh){
			tv.setText(item.mRefreshInfo);
		}else{
			InfoItemAdapter.setInfoItemInfo(item, tv);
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
