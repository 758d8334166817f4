package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.waiqing.activity.LookPhotosActivity2;
import com.garbenor.waiqing.adapter.PhotoAdapter;

import java.util.ArrayList;

/**
 * A click on a photo of a detail shows it large
 */
public class DetailPhotoClickListener implements GridAdapterWrapper.OnGridItemClickListener{

	@Override
	public void onGridItemClicked(GridAdapterWrapper wrapper, View view, int position) {
		PhotoAdapter adapter = PhotoViewProvider.findPhotoAdapter(wrapper);
		if(adapter != null && position < adapter.getRealCount()){
			ArrayList<String> photos = new ArrayList<String>(adapter.getAllItem());
			if(view.getContext() instanceof android.app.Activity){
				LookPhotosActivity2.launch((android.app.Activity)view.getContext(), photos.get(position), photos);
			}
		}
	}
}
