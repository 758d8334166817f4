/*
 * Listener callback through which plugins add entries to the message menu list for an activity.
 */
package com.garbenor.waiqing.im.ui;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;

import java.util.List;

public interface MessageMenuPlugin extends AppBaseListener{
	
	void onCreateMenu(BaseActivity activity,List<MessageMenu> list);

}
