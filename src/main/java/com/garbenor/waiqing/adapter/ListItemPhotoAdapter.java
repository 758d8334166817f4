/*
 * Shows each path in the list as a centre-cropped thumbnail, with a default add-photo image passed
 * to WQApplication.setThumbBitmap. Only the first row shows a tip with the photo total.
 */
package com.garbenor.waiqing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

public class ListItemPhotoAdapter extends HideableSetAdapter<String>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_photo,null);
		}
		ImageView imgv = (ImageView) convertView.findViewById(R.id.ivPhoto);
		TextView tv = (TextView) convertView.findViewById(R.id.viewTip);
		imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		WQApplication.setThumbBitmap(imgv, (String)getItem(position), R.drawable.default_add_photo);
		// The total is the size of the backing list, so with 3 paths row 0 shows the
		// photo_total_num text formatted with 3. Other rows hide the tip so recycled views do not
		// keep it.
		if(position == 0){
			tv.setVisibility(View.VISIBLE);
			tv.setText(parent.getContext().getString(R.string.photo_total_num, mListObject.size()));
		}else{
			tv.setVisibility(View.GONE);
		}
		return convertView;
	}

}
