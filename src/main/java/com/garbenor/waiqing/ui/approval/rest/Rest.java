/*
 * One approval record whose public fields are filled from JSON. Once parsing ends, the record's
 * name is copied into the inherited uname field.
 */
package com.garbenor.waiqing.ui.approval.rest;

import com.garbenor.waiqing.ui.approval.common.ApprovalCommon;

import org.json.JSONObject;

public class Rest extends ApprovalCommon{
	
	public Rest(String id) {
		super(id);
	}
	
	public String name;
	public String hours_type;
	public String hours_text;
	public String status_text;
	String hours;
	public String hours_val;
	public String day_val;
	public String time_text;
	
	@Override
	public void onJsonParseEnd(JSONObject json) {
		super.onJsonParseEnd(json);
		// This runs after the superclass step, so the parsed name replaces whatever uname held
		// before.
		uname=name;
	}
}
