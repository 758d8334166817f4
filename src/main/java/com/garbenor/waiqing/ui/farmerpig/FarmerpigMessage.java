package com.garbenor.waiqing.ui.farmerpig;

import com.garbenor.core.IDObject;

import org.json.JSONException;

public class FarmerpigMessage extends IDObject{

	private static final long serialVersionUID = 1L;
	public long time;
	public String uid;
	public String avatar;
	public String uname;
	public String content;
	public String cli_id;
	public String cli_name;
	public String pig_id;
	public String pig_uname;
	
	public FarmerpigMessage(String json) throws JSONException {
		super(json);
	}

}
