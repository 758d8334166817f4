package com.garbenor.waiqing.settings;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One page of a phone-settings tutorial: its title, summary and the page content (a web page).
 */
public class SafetyDetail implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String title;
	public String desc;
	public String content;
	
	public SafetyDetail(JSONObject json){
		JsonParseUtils.parse(json, this);
	}
}
