package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * A record of a function, as its list and detail replies give it: the fields a subclass declares,
 * every key of the JSON in mPropertys, and the custom fields in ext_field. is_del and is_edit
 * tell whether the user may delete or modify it; a record read back from a draft is a draft.
 */
public class BaseItem extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public Propertys mPropertys = new Propertys();
	
	@JsonAnnotation(listItem=CustomFields.class)
	public List<CustomFields> ext_field = new ArrayList<CustomFields>();
	
	public boolean is_del;
	public boolean is_edit;
	
	private boolean mIsDraft;
	
	public BaseItem(String id) {
		super(id);
	}
	
	/**
	 * Called by JsonParseUtils after the fields are filled.
	 */
	public void onJsonParseEnd(JSONObject json){
		mPropertys.setValues(json);
	}
	
	/**
	 * Sets the keys of the JSON, e.g. after a change made on the server.
	 */
	public void update(JSONObject json){
		JsonParseUtils.parse(json, this);
		for(Iterator<String> it = json.keys();it.hasNext();){
			String key = it.next();
			mPropertys.put(key, json.opt(key));
		}
	}
	
	public boolean isDraft(){
		return mIsDraft;
	}
	
	public void setIsDraft(boolean isDraft){
		mIsDraft = isDraft;
	}
	
	public boolean canEdit(){
		return is_edit;
	}
	
	/**
	 * The detail screen offers modify and delete as the record allows.
	 */
	public boolean useEditMode(){
		return true;
	}
}
