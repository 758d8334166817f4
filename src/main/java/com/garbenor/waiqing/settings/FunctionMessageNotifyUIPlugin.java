package com.garbenor.waiqing.settings;

import com.garbenor.core.module.AppBaseListener;

/**
 * Adds a function's push switches to the new message notify screen.
 */
public interface FunctionMessageNotifyUIPlugin extends AppBaseListener{
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder builder);
}
