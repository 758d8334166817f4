/*
 * Stored row for one purchase record; after the base class keeps the raw JSON, cli_id and pid are
 * copied from it, and cli_id is the column GoodsPurchaseDownloadFileHandler filters and counts by.
 */
package com.garbenor.waiqing.ui.a.offline;

import com.garbenor.core.db.XDBAnnotation;
import com.garbenor.core.db.XDBImplementation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.offline.OfflineBaseData;

import org.json.JSONException;
import org.json.JSONObject;

@XDBImplementation(extField=true)
public class GoodsPurchaseOfflineData extends OfflineBaseData{

	private static final long serialVersionUID = 1L;
	
	@XDBAnnotation(extField=true)
	public String cli_id;
	@XDBAnnotation(extField=true)
	public String pid;

	public GoodsPurchaseOfflineData(JSONObject jsonData) throws JSONException {
		super(jsonData);
		JsonParseUtils.parse(jsonData, this);
	}

}
