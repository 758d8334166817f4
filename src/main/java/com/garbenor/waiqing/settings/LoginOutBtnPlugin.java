package com.garbenor.waiqing.settings;

import com.garbenor.core.module.AppBaseListener;

/**
 * Changes the logout button of the user info screen: its text and the question it asks (empty:
 * the default).
 */
public interface LoginOutBtnPlugin extends AppBaseListener{
	public String getBtnText();
	
	public String getDialogMsg();
}
