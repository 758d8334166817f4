/*
 * Lets MenuFactory build its menus as MenuDialog instances, passing on the menus, the click
 * listener and an optional style.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.app.Dialog;
import android.content.Context;

import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;

import java.util.List;

public class WQMenuDialogCreator implements MenuFactory.MenuDialogCreator{

    private MenuDialogStyle mStyle;
    
    /**
     * With no style, mStyle stays null and MenuDialog falls back to its simple style.
     */
    public WQMenuDialogCreator() {
    }
    
    public WQMenuDialogCreator(MenuDialogStyle style) {
        mStyle = style;
    }
    
    @Override
    public Dialog onCreateMenuDialog(Context context, List<Menu> menus, OnMenuClickListener listener) {
        MenuDialog dialog = new MenuDialog(context, mStyle);
        // Applied after construction, so the menus go straight to the adapter that
        // onSetContentView created.
        dialog.replaceAll(menus);
        dialog.setOnMenuClickListener(listener);
        return dialog;
    }

}
