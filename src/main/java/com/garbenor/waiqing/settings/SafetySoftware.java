package com.garbenor.waiqing.settings;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A security app installed on the phone (packages) and the steps that let this app run beside it.
 */
public class SafetySoftware implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String packages;
	@JsonAnnotation(listItem=SafetyDetail.class)
	public List<SafetyDetail> step = new ArrayList<SafetyDetail>();
	
	public SafetySoftware(JSONObject json){
		JsonParseUtils.parse(json, this);
	}
}
