/*
 * Stored special-price record linking mer_id and cli_id, copied from the JSON after the base class
 * keeps it; unlike the goods records, its class annotation sets no extField.
 */
package com.garbenor.waiqing.ui.a.offline;

import com.garbenor.core.db.XDBAnnotation;
import com.garbenor.core.db.XDBImplementation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.offline.OfflineBaseData;

import org.json.JSONException;
import org.json.JSONObject;

@XDBImplementation
public class GoodsSpecialPriceData extends OfflineBaseData{

	private static final long serialVersionUID = 1L;
	
	@XDBAnnotation(extField=true)
	String mer_id;
	@XDBAnnotation(extField=true)
	String cli_id;

	public GoodsSpecialPriceData(JSONObject jsonData) throws JSONException {
		super(jsonData);
		JsonParseUtils.parse(jsonData, this);
	}

}
