package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.waiqing.activity.LookPhotosActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid of a list item; a click shows the photo large; the url list is in the grid view's tag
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
				if(view.getContext() instanceof android.app.Activity){
					LookPhotosActivity2.launch((android.app.Activity)view.getContext(), urls.get(position), urls);
				}
			}
		}
	}
}
