package com.garbenor.waiqing.ui.locus;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.Propertys;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A business done at a track point (a visit, a clock-in ...): its function, name and time
 * (seconds). propertys keeps the whole JSON, which is sent back to ask for the business details.
 */
public class BusinessInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public String fun_id;
	public String name;
	public long time;
	public Propertys propertys;

	public BusinessInfo(JSONObject jo){
		JsonParseUtils.parse(jo, this);
		propertys = new Propertys(jo);
	}
}
