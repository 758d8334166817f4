package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.waiqing.activity.LookPhotosActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项中的图片网格，点击查看大图；图片地址列表在网格所在View的tag中
 */
public class ListPhotoGridItemClickListener implements GridAdapterWrapper.OnGridItemClickListener{

	@SuppressWarnings("unchecked")
	@Override
	public void onGridItemClicked(GridAdapterWrapper wrapper, View view, int position) {
		View parent = (View) view.getParent();
		while(parent != null && !(parent.getTag() instanceof List)){
			parent = parent.getParent() instanceof View ? (View)parent.getParent() : null;
		}
		if(parent != null){
			ArrayList<String> urls = new ArrayList<String>((List<String>)parent.getTag());
			if(position < urls.size()){
				LookPhotosActivity2.launch(view.getContext(), urls.get(position), urls);
			}
		}
	}
}
