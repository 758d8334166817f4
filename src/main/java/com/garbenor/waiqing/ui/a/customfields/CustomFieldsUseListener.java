/*
 * Notified with whether custom fields are in use.
 */
package com.garbenor.waiqing.ui.a.customfields;

public interface CustomFieldsUseListener extends CustomListener{
	public void onCustomFieldsUse(boolean use);
}
