/*
 * Binds a selectable info row from the adapter_info_item_selectable layout, showing name, info and
 * a check mark when the adapter reports the item as selected. Rows are inflated only when no
 * recycled view is given.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class InfoItemSelectViewProvider implements FillItemViewProvider{

	@Override
	public View getView(int position, InfoItem infoItem, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_info_item_selectable);
		}
		SimpleViewHolder vh = SimpleViewHolder.get(convertView);
		vh.setText(R.id.tvName, infoItem.mName);
		vh.setText(R.id.tvInfo, infoItem.mInfo);
		if(adapter.isSelected(infoItem)){
			vh.setImageResId(R.id.ivCheck,R.drawable.gen_icon_check_s);
		}else{
			// Resource 0 clears the check image, so a recycled row does not keep a previous item's
			// mark.
			vh.setImageResId(R.id.ivCheck, 0);
		}
		return convertView;
	}
	
	/**
	 * Equality is delegated to WUtils.equalsCheckClass.
	 */
	@Override
	public boolean equals(Object o) {
		return WUtils.equalsCheckClass(this, o);
	}

}
