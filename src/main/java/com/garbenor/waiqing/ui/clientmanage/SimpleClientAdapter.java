/*
 * List adapter that shows each item's name in a simple row layout, reusing recycled rows and their
 * SimpleViewHolder.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.IDProtocol;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.common_module.R;

public class SimpleClientAdapter<T extends IDProtocol&VCardProvider.NameProtocol> extends SetBaseAdapter<T>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(),
					R.layout.clientmanage_adapter_simple);
		}
		
		// The unchecked cast holds because the adapter stores only T items; getName comes from the
		// NameProtocol bound.
		T obj = (T) getItem(position);
		SimpleViewHolder vh = SimpleViewHolder.get(convertView);
		vh.setText(R.id.tvName, obj.getName());
		return convertView;
	}
}
