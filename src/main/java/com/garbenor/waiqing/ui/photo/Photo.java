/*
 * A report photo that also carries the photo type id and display name, filled from the photo type
 * fields.
 */
package com.garbenor.waiqing.ui.photo;

import com.garbenor.waiqing.ui.report.ReportPhoto;

public class Photo extends ReportPhoto{
	private static final long serialVersionUID = 1L;
	
	public String photo_type_id;
	public String photo_type_name;

	public Photo(String functionId) {
		super(functionId);
	} 
	
}
