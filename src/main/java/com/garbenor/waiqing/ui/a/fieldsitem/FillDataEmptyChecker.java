package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.Propertys;

/**
 * Decides from sent values (draft, offline data) whether the field is empty
 */
public interface FillDataEmptyChecker {
	public boolean onCheckEmpty(Propertys values);
}
