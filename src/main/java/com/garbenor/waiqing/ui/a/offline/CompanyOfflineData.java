/*
 * Stored record for one downloaded client; it adds nothing to OfflineBaseData, whose constructor
 * takes the client's JSON.
 */
package com.garbenor.waiqing.ui.a.offline;

import com.garbenor.waiqing.ui.offline.OfflineBaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyOfflineData extends OfflineBaseData{

	private static final long serialVersionUID = 1L;
	
	public CompanyOfflineData(JSONObject jsonData) throws JSONException {
		super(jsonData);
	}
}
