/*
 * Report type that carries a list of photo URLs, filled from the JSON keys named in the
 * annotation. getExtInfo and showBracket are hooks the list adapter reads; by default they give no
 * extra text and no brackets.
 */
package com.garbenor.waiqing.ui.report;

import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ReportPhoto extends Report{

	private static final long serialVersionUID = 1L;

	public static final String Extra_Intent = "data";
	
	@JsonAnnotation(jsonKey = "photo,pics",listItem = String.class)
	public List<String> urls = new ArrayList<String>();
	
	public ReportPhoto(String type) {
		super(type);
	}
	
	public String getExtInfo(){
		return "";
	}
	
	public boolean showBracket(){
		return false;
	}
}
