/*
 * Keeps one downloaded warehouse element, with its "id" field as the record id and the full JSON
 * as text for later re-parsing.
 */
package com.garbenor.waiqing.ui.a.offline;

import com.garbenor.core.IDObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WareHouseOffline extends IDObject{

	private static final long serialVersionUID = 1L;

	String mJsonData;
	
	public WareHouseOffline(JSONObject object) throws JSONException{
		super(object.getString("id"));
		this.mJsonData = object.toString();
	}
}
