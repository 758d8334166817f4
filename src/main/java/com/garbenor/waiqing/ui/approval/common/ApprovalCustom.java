/*
 * Holds a titled piece of data; its id is read from the "title" JSON key, per the
 * JsonImplementation annotation.
 */
package com.garbenor.waiqing.ui.approval.common;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey="title")
public class ApprovalCustom extends IDObject{

	private static final long serialVersionUID = 1L;

	public String title;
	
	public String data;

	public ApprovalCustom(String id) {
		super(id);
	}

}
