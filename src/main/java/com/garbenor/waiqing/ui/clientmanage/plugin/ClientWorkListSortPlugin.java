/*
 * Declares a plugin that supplies, for a given activity, the menu entries used to sort the client
 * work list.
 */
package com.garbenor.waiqing.ui.clientmanage.plugin;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunIdBasePlugin;
import com.garbenor.waiqing.ui.a.menu.MenuInfo;

import java.util.List;

public interface ClientWorkListSortPlugin extends FunIdBasePlugin{

	public List<MenuInfo> onCreateListSortInfos(BaseActivity activity);
}
