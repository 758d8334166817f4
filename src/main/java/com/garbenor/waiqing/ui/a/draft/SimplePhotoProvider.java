/*
 * Stores a photo list as a JSON array under a key in a Propertys object, and reads it back as a
 * list of strings.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.Propertys;

import java.util.List;

import org.json.JSONArray;

public class SimplePhotoProvider implements DraftUploadManager.PhotoProvider{
	
	@Override
	public List<String> getPhotos(String key, Propertys p) {
		return JsonParseUtils.parseStringArray(p.getJSONArray(key));
	}
	
	@Override
	public void setPhotos(String key, Propertys p, JSONArray ja) {
		p.put(key, ja);
	}

}
