/*
 * Reads and replaces the photo list inside a text-plus-photo entry, whose JSON object in Propertys
 * keeps the photos under "pic".
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.draft.DraftUploadManager;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicTextPhotoProvider implements DraftUploadManager.PhotoProvider{

	@Override
	public List<String> getPhotos(String key, Propertys values) {
		JSONObject jo = values.getJSONObject(key);
		// A missing object or a missing "pic" array both yield an empty list instead of null.
		if(jo == null){
			return Collections.emptyList();
		}
		JSONArray ja = jo.optJSONArray("pic");
		if(ja == null){
			return Collections.emptyList();
		}
		return JsonParseUtils.parseStringArray(ja);
	}

	@Override
	public void setPhotos(String key, Propertys values, JSONArray ja) {
		JSONObject jo = values.getJSONObject(key);
		if(jo == null){
			// When no object exists yet, a new one is created, so the entry then holds only "pic"
			// and no "text".
			jo = new JSONObject();
		}
		try {
			jo.put("pic", ja);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		// The object is written back under the same key even if put failed, keeping any existing
		// fields such as "text".
		values.put(key, jo);
	}

}
