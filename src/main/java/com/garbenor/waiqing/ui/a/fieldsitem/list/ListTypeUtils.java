package com.garbenor.waiqing.ui.a.fieldsitem.list;

import com.garbenor.waiqing.utils.WUtils;
import com.linearlistview.LinearListView;

import java.util.List;

/**
 * Display helpers for list items
 */
public class ListTypeUtils {
	
	/**
	 * The photo grid of a list item, hidden without photos
	 */
	public static void updateListPhotoUI(LinearListView lv,List<String> photos){
		WUtils.updateListPhoto(lv, photos);
	}
}
