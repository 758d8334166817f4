/*
 * Strategy that MenuDialog uses for its look: onSetContentView is called first, then
 * onCreateMenuAdapter, getListView and getCancelView.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.menu.Menu;

public interface MenuDialogStyle {

    public void onSetContentView(Dialog dialog);
    
    public ListView getListView();
    
    public View getCancelView();
    
    public SetBaseAdapter<Menu> onCreateMenuAdapter();
}
