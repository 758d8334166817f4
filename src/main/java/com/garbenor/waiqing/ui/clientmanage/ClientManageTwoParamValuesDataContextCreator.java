/*
 * Builds an id-and-name DataContext from a property set, reading the two values under the keys
 * given to the constructor.
 */
package com.garbenor.waiqing.ui.clientmanage;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

public class ClientManageTwoParamValuesDataContextCreator implements ValuesDataContextCreator{

	private String mIdKey;
	private String mNameKey;
	
	public ClientManageTwoParamValuesDataContextCreator(String idKey,String nameKey){
		mIdKey = idKey;
		mNameKey = nameKey;
	}
	
	@Override
	public DataContext createDataContext(Propertys propertys) {
		String value = propertys.getStringValue(mIdKey);
		// An id of "0" produces an empty context. Any other value, including a missing one, is
		// passed on together with its name.
		if("0".equals(value)){
			return new DataContext("", "");
		}else{
			return new DataContext(value, propertys.getStringValue(mNameKey));
		}
	}

}
