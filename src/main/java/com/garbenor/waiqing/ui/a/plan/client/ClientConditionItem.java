/*
 * A node in a multi-level list of client conditions, read from JSON. The istype flag tells the
 * list whether the node has children. The caller sets the parent link afterwards.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import com.garbenor.core.IDObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConditionItem extends IDObject implements MultiLevelListView.MultiLevelListViewAdapterItem {

	private static final long serialVersionUID = 1L;

	private String name;
	private boolean istype;
	
	private ClientConditionItem parent;
	
	public ClientConditionItem(String id) {
		super(id);
	}
	
	/**
	 * id and name are required, and getString throws JSONException if either is missing. istype is
	 * true only for "1", and false when absent.
	 */
	public ClientConditionItem(JSONObject jsonObject) throws JSONException{
		this(jsonObject.getString("id"));
		if(jsonObject.has("istype")){
			istype = jsonObject.getString("istype").equals("1");
		}
		name = jsonObject.getString("name");
	}
	
	@Override
	public boolean hasChild() {
		return istype;
	}
	
	public String getName(){
		return name;
	}
	
	public String getParentId(){
		// A parent must be set first, so check hasParent before calling.
		return parent.getId();
	}

	public void setParent(ClientConditionItem parent) {
		this.parent = parent;
	}

	public ClientConditionItem getParent() {
		return parent;
	}

	public boolean hasParent() {
		return parent != null;
	}
}
