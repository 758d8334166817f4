/*
 * Bottom-anchored dialog that lists Menu items through a pluggable MenuDialogStyle, which supplies
 * the layout, list, adapter and cancel view. Tapping a row dismisses the dialog and reports the
 * item to an OnMenuClickListener, while the cancel view only dismisses it.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;

public class MenuDialog extends BaseDialog implements AdapterView.OnItemClickListener{
	
	OnMenuClickListener mListener;
	
	MenuDialogStyle mMenuDialogStyle;
	SetBaseAdapter<Menu> mMenuAdapter;
	Collection<Menu> mMenus = new ArrayList<Menu>();
	
	public MenuDialog(Context context) {
		super(context);
	}
	
	public MenuDialog(Context context,MenuDialogStyle style) {
		super(context,style);
	}
	
	public MenuDialog setOnMenuClickListener(OnMenuClickListener listener){
		mListener = listener;
		return this;
	}
	
	/**
	 * Runs inside the BaseDialog constructor, before this class's field initializers.
	 * mMenuDialogStyle and mMenuAdapter have no initializers, so the values set here survive.
	 * Because the adapter then exists, addMenu, removeMenu and replaceAll act on it directly. A
	 * param that is not a MenuDialogStyle falls back to the simple style.
	 */
	protected void onSetContentView() {
		if(mParam!=null&&mParam instanceof MenuDialogStyle){
			mMenuDialogStyle = (MenuDialogStyle) mParam;
		}
		if(mMenuDialogStyle==null){
		    mMenuDialogStyle = new MenuDialogSimpleStyle();
		}
		mMenuDialogStyle.onSetContentView(this);
		
		mMenuAdapter = mMenuDialogStyle.onCreateMenuAdapter();
		mMenuAdapter.replaceAll(mMenus);
		final ListView lv = mMenuDialogStyle.getListView();
		lv.setAdapter(mMenuAdapter);
		lv.setOnItemClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is anchored at the bottom, full width with wrapped height, and uses the
		// bottom animation.
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_bottom_anim);
    	window.setGravity(Gravity.BOTTOM);
    	window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	protected View onCreateBtnOK() {
		return null;
	}

	@Override
	protected View onCreateBtnCancel() {
		// Relies on onSetContentView having already set the style, which the init order
		// guarantees.
		return mMenuDialogStyle.getCancelView();
	}

	@Override
	protected void onBtnCancleClicked(View view) {
		super.onBtnCancleClicked(view);
		dismiss();
	};
	
	/**
	 * Edits the adapter once it exists, otherwise the buffered list, and returns this for
	 * chaining.
	 */
	public MenuDialog addMenu(Menu menu){
		if(mMenuAdapter==null){
			mMenus.add(menu);
		}else{
			mMenuAdapter.addItem(menu);
		}
		return this;
	}
	
	public void removeMenu(Menu menu){
		if(mMenuAdapter==null){
			mMenus.remove(menu);
		}else{
			mMenuAdapter.removeItem(menu);
		}
	}
	
	public MenuDialog replaceAll(Collection<Menu> menus){
		if(mMenuAdapter==null){
			mMenus.clear();
			if(menus!=null){
				mMenus.addAll(menus);
			}
		}else{
			mMenuAdapter.replaceAll(menus);
		}
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dismisses before the lookup, so the dialog closes even when the row holds null or a
		// non-Menu item; in that case no listener is called.
		dismiss();
		Object obj = parent.getItemAtPosition(position);
		if(obj == null){
			return;
		}
		if(obj instanceof Menu){
			Menu item = (Menu) obj;
			if(mListener!=null)
				mListener.onMenuClicked(MenuDialog.this, item);
		}
	}

    
}
