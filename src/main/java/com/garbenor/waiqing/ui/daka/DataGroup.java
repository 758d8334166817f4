/*
 * Group of statistic rows whose data_list is typed as DataItem for the JSON annotation and
 * returned by getDataItems, with a duration alongside.
 */
package com.garbenor.waiqing.ui.daka;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroup;

import java.util.ArrayList;
import java.util.List;

class DataGroup extends SimpleDataGroup<DataItem>{

	@JsonAnnotation(listItem=DataItem.class)
	List<DataItem> data_list = new ArrayList<DataItem>();
	
	public int duration;
	
	@Override
	public List<DataItem> getDataItems() {
		return data_list;
	}

}
