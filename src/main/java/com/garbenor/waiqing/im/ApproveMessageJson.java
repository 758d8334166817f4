package com.garbenor.waiqing.im;

import org.json.JSONObject;

/**
 * The JSON of an approval result message.
 */
public class ApproveMessageJson {
	
	public boolean	agree;
	public String	remark;
	public String	cost;
	public String	typename;
	public String	applyinfo;
	public String	to_uid;
	public String	to_uname;
	
	public ApproveMessageJson(JSONObject json){
		String a = json.optString("agree");
		agree = "1".equals(a) || "true".equals(a);
		remark = json.optString("remark");
		cost = json.optString("cost");
		typename = json.optString("typename");
		applyinfo = json.optString("applyinfo");
		to_uid = json.optString("to_uid");
		to_uname = json.optString("to_uname");
	}
}
