package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;
import it.sephiroth.android.library.widget.AdapterView;

import com.garbenor.waiqing.activity.LookPhotosActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal photo list of a list item; a click shows the photo large; the url list is in the list's tag
 */
public class ListPhotoHListViewItemClickListener implements AdapterView.OnItemClickListener{

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object tag = parent.getTag();
		if(tag instanceof List){
			ArrayList<String> urls = new ArrayList<String>((List<String>)tag);
			if(position < urls.size()){
				if(view.getContext() instanceof android.app.Activity){
					LookPhotosActivity2.launch((android.app.Activity)view.getContext(), urls.get(position), urls);
				}
			}
		}
	}
}
