package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

import java.util.List;

/**
 * The key holds an array of photo urls
 */
public class PhotoValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mKey;
	
	public PhotoValuesDataContextCreator(String key){
		mKey = key;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		List<String> photos = JsonParseUtils.parseArrays(p.getJSONObject(), mKey, String.class);
		return PhotoFieldsItem.buildFindResult(photos);
	}
}
