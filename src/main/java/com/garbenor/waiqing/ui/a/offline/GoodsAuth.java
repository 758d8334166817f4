/*
 * Holds the goods permission flag is_show_warehouse, filled from JSON by JsonParseUtils; every
 * instance gets the fixed id "goods_auth", so all of them share one id.
 */
package com.garbenor.waiqing.ui.a.offline;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class GoodsAuth extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public boolean is_show_warehouse;

	public GoodsAuth(JSONObject jsonData) {
		super("goods_auth");
		JsonParseUtils.parse(jsonData, this);
	}
}
