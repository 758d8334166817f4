/*
 * Adapter that shows AMap search tips as rows of name and district, reusing the location-choice
 * row layout.
 */
package com.garbenor.waiqing.ui;

import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.help.Tip;
import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class SearchLocationTipAdapter extends HideableSetAdapter<Tip> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_chooselocation_adapter_poi);
			// The select icon is hidden only when a row is inflated; recycled rows keep it hidden.
			SimpleViewHolder.get(convertView).hide(R.id.ivSelect);
		}
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		Tip poiItem = (Tip)getItem(position);
		holder.setText(R.id.tvName, poiItem.getName());
		// The tip's district fills the address field.
		holder.setText(R.id.tvAddress, poiItem.getDistrict());
		
		return convertView;
	}

}
