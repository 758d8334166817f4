package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.NameObject;
import com.garbenor.waiqing.model.IdAndName;

import java.util.List;

/**
 * Turns the returned list (id, name) into options; with no more options than the hide count the filter hides
 */
public class ListMultiItemDataProvider {
	
	private int mHideCount = -1;
	
	public ListMultiItemDataProvider setHideCount(int hideCount){
		mHideCount = hideCount;
		return this;
	}
	
	public void onProvideItems(MultiItemFilterItem filterItem,List<?> list){
		filterItem.clearInfoItems();
		if(list != null){
			for(Object obj : list){
				if(obj instanceof IdAndName){
					IdAndName in = (IdAndName) obj;
					filterItem.addInfoItem(in.getId(), in.name);
				}else if(obj instanceof NameObject){
					NameObject no = (NameObject) obj;
					filterItem.addInfoItem(no.getId(), no.getName());
				}
			}
		}
		if(filterItem.getInfoItems().size() <= mHideCount){
			filterItem.hide();
		}else{
			filterItem.show();
		}
	}
}
