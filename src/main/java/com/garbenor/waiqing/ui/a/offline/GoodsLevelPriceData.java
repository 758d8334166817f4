/*
 * Stored record for a goods price entry tied to a client level and mer_id. The base class keeps
 * the JSON first, then JsonParseUtils copies the matching keys into the three fields that carry
 * the extField annotation.
 */
package com.garbenor.waiqing.ui.a.offline;

import com.garbenor.core.db.XDBAnnotation;
import com.garbenor.core.db.XDBImplementation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.offline.OfflineBaseData;

import org.json.JSONException;
import org.json.JSONObject;

@XDBImplementation
public class GoodsLevelPriceData extends OfflineBaseData{

	private static final long serialVersionUID = 1L;
	
	@XDBAnnotation(extField=true)
	String cli_level_id;
	@XDBAnnotation(extField=true)
	String mer_id;
	@XDBAnnotation(extField=true)
	String name;

	public GoodsLevelPriceData(JSONObject jsonData) throws JSONException {
		super(jsonData);
		JsonParseUtils.parse(jsonData, this);
	}

}
