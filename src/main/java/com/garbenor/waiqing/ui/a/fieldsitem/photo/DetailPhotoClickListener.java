package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.waiqing.activity.LookPhotosActivity2;
import com.garbenor.waiqing.adapter.PhotoAdapter;

import java.util.ArrayList;

/**
 * 详情中点击图片查看大图
 */
public class DetailPhotoClickListener implements GridAdapterWrapper.OnGridItemClickListener{

	@Override
	public void onGridItemClicked(GridAdapterWrapper wrapper, View view, int position) {
		PhotoAdapter adapter = PhotoViewProvider.findPhotoAdapter(wrapper);
		if(adapter != null && position < adapter.getRealCount()){
			ArrayList<String> photos = new ArrayList<String>(adapter.getAllItem());
			LookPhotosActivity2.launch(view.getContext(), photos.get(position), photos);
		}
	}
}
