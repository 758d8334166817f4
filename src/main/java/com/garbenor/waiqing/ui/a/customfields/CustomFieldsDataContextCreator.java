/*
 * Turns a field's text value into a DataContext.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.waiqing.DataContext;

public interface CustomFieldsDataContextCreator {
	
	public DataContext createDataContext(String text);
	
}
