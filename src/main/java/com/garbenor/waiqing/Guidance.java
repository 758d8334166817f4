/*
 * Holds about and start strings filled from a JSONObject by JsonParseUtils.parse, under the fixed
 * ID "guidance". read fetches that record with XDB's final argument set to true.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class Guidance extends IDObject{

	private static final long serialVersionUID = 1L;

	public String about;
	public String start;
	
	public Guidance(JSONObject jobj) {
		super("guidance");
		JsonParseUtils.parse(jobj, this);
	}
	
	public static Guidance read(){
		return XDB.getInstance().readById("guidance", Guidance.class,true);
	}
}
