package com.garbenor.waiqing.ui.a.fieldsitem.list;

import com.garbenor.waiqing.utils.WUtils;
import com.linearlistview.LinearListView;

import java.util.List;

/**
 * 列表项中的显示工具
 */
public class ListTypeUtils {
	
	/**
	 * 列表项中的图片网格，没有图片时隐藏
	 */
	public static void updateListPhotoUI(LinearListView lv,List<String> photos){
		WUtils.updateListPhoto(lv, photos);
	}
}
