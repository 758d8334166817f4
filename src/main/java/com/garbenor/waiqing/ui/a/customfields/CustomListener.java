/*
 * Groups custom-field listeners under AppBaseListener without adding any methods.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.core.module.AppBaseListener;

public interface CustomListener extends AppBaseListener{
	
}
