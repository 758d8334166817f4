/*
 * Holds one attendance-exception record for the approval screens: the clock-in details, the
 * corrected time and place, the explanation and the status texts, all built from the JSON string
 * passed to the ApprovalCommon constructor.
 */
package com.garbenor.waiqing.ui.approval.abnormal;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.ui.approval.common.ApprovalCommon;

import java.util.Collections;
import java.util.List;

public class Abnormal extends ApprovalCommon{

	public String name;
	public String presence_status_text;
	public String presence_attendance;
	public String presence_type_text;
	public String presence_date_text;
	public String presence_time_text;
	public String presence_location;
	public String correct_time;
	public String correct_location;
	public String explain;
	public String created;
	public String presence_time;
	public String presence_lat;
	public String presence_id;
	public String exception_msg;
	public double correct_lat;
	public double correct_lng;
	public String presence_is_click_rang;
	public String status_text;
	
	/**
	 * Starts as an empty immutable list, so reading it before it is filled gives no entries
	 * instead of null.
	 */
	@JsonAnnotation(listItem=String.class,jsonKey="show_field_type")
	public List<String> show_field_type = Collections.emptyList();
	
	public Abnormal(String json) {
		super(json);
	}
}
