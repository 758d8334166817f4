package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.IDObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One downloaded row: its "id" and the whole JSON as text.
 */
public class OfflineBaseData extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public String mJsonData;
	
	public OfflineBaseData(JSONObject jsonData) throws JSONException {
		super(jsonData.getString("id"));
		mJsonData = jsonData.toString();
	}
}
