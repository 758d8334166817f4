/*
 * One statistic row's text fields, with pics typed as a list of String for the JSON annotation.
 */
package com.garbenor.waiqing.ui.daka;

import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

class DataItem{

	@JsonAnnotation(listItem = String.class)
	List<String> pics = new ArrayList<String>();
	
	String uname;
	String desc;
	String typename;
	String avatar;
	String id;
	String explain;
	
}
