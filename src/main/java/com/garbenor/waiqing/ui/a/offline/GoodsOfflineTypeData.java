/*
 * Stored record for one goods type. The base class keeps the JSON, then JsonParseUtils copies pid
 * and name into fields marked with extField, and the class annotation also sets extField.
 */
package com.garbenor.waiqing.ui.a.offline;

import com.garbenor.core.db.XDBAnnotation;
import com.garbenor.core.db.XDBImplementation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.offline.OfflineBaseData;

import org.json.JSONException;
import org.json.JSONObject;

@XDBImplementation(extField=true)
public class GoodsOfflineTypeData extends OfflineBaseData{

	private static final long serialVersionUID = 1L;
	
	@XDBAnnotation(extField=true)
	String pid;
	@XDBAnnotation(extField=true)
	String name;

	public GoodsOfflineTypeData(JSONObject jsonData) throws JSONException {
		super(jsonData);
		JsonParseUtils.parse(jsonData, this);
	}

}
