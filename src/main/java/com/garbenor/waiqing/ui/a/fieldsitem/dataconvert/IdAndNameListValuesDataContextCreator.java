package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

import java.util.ArrayList;

/**
 * The key holds an array of id/name objects: the id is the ids joined by commas, the text the names joined by commas
 */
public class IdAndNameListValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mKey;
	
	public IdAndNameListValuesDataContextCreator(String key){
		mKey = key;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		ArrayList<IdAndName> list = p.getListValue(mKey, IdAndName.class);
		return new DataContext(IdAndName.getIds(list), IdAndName.getNames(list));
	}
}
