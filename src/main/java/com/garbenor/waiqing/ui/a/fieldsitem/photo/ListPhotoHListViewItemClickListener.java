package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;
import it.sephiroth.android.library.widget.AdapterView;

import com.garbenor.waiqing.activity.LookPhotosActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项中横向图片列表，点击查看大图；图片地址列表在列表的tag中
 */
public class ListPhotoHListViewItemClickListener implements AdapterView.OnItemClickListener{

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object tag = parent.getTag();
		if(tag instanceof List){
			ArrayList<String> urls = new ArrayList<String>((List<String>)tag);
			if(position < urls.size()){
				LookPhotosActivity2.launch(view.getContext(), urls.get(position), urls);
			}
		}
	}
}
