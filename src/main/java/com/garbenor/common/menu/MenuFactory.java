package com.garbenor.common.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of menus in a dialog and reports the clicked one. A {@link MenuDialogCreator}
 * may build the dialog; otherwise a plain list dialog is shown.
 */
public class MenuFactory {

	public interface MenuDialogCreator{
		public Dialog onCreateMenuDialog(Context context, List<Menu> menus, OnMenuClickListener listener);
	}
	
	public static class Builder{
		private Context				mContext;
		private List<Menu>			mMenus = new ArrayList<Menu>();
		private OnMenuClickListener	mOnMenuClickListener;
		private MenuDialogCreator	mMenuDialogCreator;
		
		public Builder(Context context){
			mContext = context;
		}
		
		public Builder setMenuDialogCreator(MenuDialogCreator creator){
			mMenuDialogCreator = creator;
			return this;
		}
		
		public Builder addMenu(Menu menu){
			mMenus.add(menu);
			return this;
		}
		
		private Builder addMenus(List<Menu> menus){
			mMenus.addAll(menus);
			return this;
		}
		
		public Builder setOnMenuClickListener(OnMenuClickListener listener){
			mOnMenuClickListener = listener;
			return this;
		}
		
		/**
		 * Builds and shows the dialog.
		 */
		public Dialog build(){
			Dialog dialog = mMenuDialogCreator == null ? 
					createMenuDialog(mContext, mMenus, mOnMenuClickListener) :
					mMenuDialogCreator.onCreateMenuDialog(mContext, mMenus, mOnMenuClickListener);
			dialog.show();
			return dialog;
		}
	}
	
	private static MenuFactory sInstance;
	
	public static synchronized MenuFactory getInstance(){
		if(sInstance == null){
			sInstance = new MenuFactory();
		}
		return sInstance;
	}
	
	private MenuFactory(){
	}
	
	public Dialog showMenu(Context context, List<Menu> menus, OnMenuClickListener listener){
		return new Builder(context).setOnMenuClickListener(listener).addMenus(menus).build();
	}
	
	public Dialog showMenu(Context context, List<Menu> menus, OnMenuClickListener listener, MenuDialogCreator creator){
		return new Builder(context).setMenuDialogCreator(creator).setOnMenuClickListener(listener).addMenus(menus).build();
	}
	
	/**
	 * The listener gets the index of the clicked menu.
	 */
	public Dialog showMenu(Context context, final List<Menu> menus, final DialogInterface.OnClickListener listener){
		return showMenu(context, menus, new OnMenuClickListener() {
			@Override
			public void onMenuClicked(Dialog dialog, Menu menu) {
				if(listener != null){
					listener.onClick(dialog, menus.indexOf(menu));
				}
			}
		});
	}
	
	private static Dialog createMenuDialog(Context context, List<Menu> menus, final OnMenuClickListener listener){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView lv = new ListView(context);
		final MenuItemAdapter adapter = new MenuItemAdapter(context);
		adapter.replaceAll(menus);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				Object item = adapter.getItem(position);
				if(item != null && listener != null){
					listener.onMenuClicked(dialog, (Menu)item);
				}
			}
		});
		dialog.setContentView(lv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return dialog;
	}
}
