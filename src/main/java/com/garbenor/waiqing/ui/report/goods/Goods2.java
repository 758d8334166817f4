/*
 * Goods line with error and count fields that writes itself into a JSON object.
 */
package com.garbenor.waiqing.ui.report.goods;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id annotation lists both "id" and "mer_id" as id keys.
 */
@JsonImplementation(idJsonKey="id,mer_id")
public class Goods2 extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public String error,error_num,num;
	
	public Goods2(String id) {
		super(id);
	}
	
	/**
	 * Only error, error_num and num are written. The id is not put into the JSON object.
	 */
	public void json(JSONObject j) throws JSONException{
		j.put("error", error);
		j.put("error_num", error_num);
		j.put("num", num);
	}
}
