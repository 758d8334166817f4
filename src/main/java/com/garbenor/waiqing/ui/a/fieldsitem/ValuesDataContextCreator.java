package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;

/**
 * Reads the field's value from the detail record (or draft)
 */
public interface ValuesDataContextCreator {
	public DataContext createDataContext(Propertys p);
}
