/*
 * Turns a stored value into a DataContext whose id and name are that same value.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.waiqing.DataContext;

public class SimpleDataContextCreator implements CustomFieldsDataContextCreator{

	@Override
	public DataContext createDataContext(String val) {
		return new DataContext(val,val);
	}

}
