package com.garbenor.common.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.library.R;

/**
 * The rows of a menu, followed by one footer row (cancel).
 */
public class MenuItemAdapter extends SetBaseAdapter<Menu>{
	
	protected Context mContext;
	
	public MenuItemAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return super.getCount() + 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position < mListObject.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position < mListObject.size()){
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xlibrary_menuitem, parent, false);
			}
			Menu menu = (Menu)getItem(position);
			TextView tv = (TextView)convertView.findViewById(R.id.tv);
			tv.setText(menu.getText());
			if(menu.getTextColor() != null){
				tv.setTextColor(menu.getTextColor());
			}
			tv.setCompoundDrawablesWithIntrinsicBounds(menu.getIcon(), 0, 0, 0);
			return convertView;
		}
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xlibrary_menuitem_footer, parent, false);
		}
		return convertView;
	}
}
