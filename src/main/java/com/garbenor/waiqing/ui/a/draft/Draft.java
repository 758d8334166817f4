package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A saved, not yet submitted form: the draft id and the string values the form built. Stored as
 * one row of a draft table; toItem turns it back into the function's item, marked as a draft.
 */
public class Draft extends IDObject{

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> mValues;

	public Draft(String id,HashMap<String, String> values){
		super(id);
		mValues = values == null ? new HashMap<String, String>() : values;
	}

	public HashMap<String, String> getValues(){
		return mValues;
	}

	/**
	 * Builds an item of the class from the values. The draft id is the item id unless the values
	 * hold an "id". Values written as JSON text are read as JSON for the item's fields; the item's
	 * propertys keep the strings as saved. Returns null when the class cannot be built.
	 */
	@SuppressWarnings("unchecked")
	public <T> T toItem(Class<T> cls){
		if(cls == null){
			return null;
		}
		try {
			JSONObject jo = new JSONObject();
			for(Map.Entry<String, String> e : mValues.entrySet()){
				jo.put(e.getKey(), toJsonValue(e.getValue()));
			}
			if(!jo.has("id") && getId() != null){
				jo.put("id", getId());
			}
			T item = JsonParseUtils.buildObject(cls, jo);
			if(item instanceof BaseItem){
				BaseItem bi = (BaseItem)item;
				HashMap<String, String> values = new HashMap<String, String>(mValues);
				if(!values.containsKey("id") && getId() != null){
					values.put("id", getId());
				}
				bi.mPropertys = new Propertys(values);
				bi.setIsDraft(true);
			}
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Object toJsonValue(String value){
		if(value == null){
			return JSONObject.NULL;
		}
		String v = value.trim();
		try {
			if(v.startsWith("{") && v.endsWith("}")){
				return new JSONObject(v);
			}
			if(v.startsWith("[") && v.endsWith("]")){
				return new JSONArray(v);
			}
		} catch (Exception e) {
			// not JSON: keep the text
		}
		return value;
	}
}
