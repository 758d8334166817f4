/*
 * Renders each Menu entry as an inflated row showing its text and a left icon loaded from its icon
 * resource. The divider is hidden only on the last entry. Positions at or beyond mListObject's
 * size get the footer layout instead of an entry row.
 */
package com.garbenor.waiqing.ui.daka;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuItemAdapter;

public class ProcessMenuAdapter extends MenuItemAdapter {

	private Context context;
	public ProcessMenuAdapter(Context context) {
		super(context);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView at a footer position is returned unchanged; a new footer is
		// inflated only when none is given.
		if(mListObject.size()>position){
			View view =convertView;
			if(view==null){
				view = LayoutInflater.from(context).inflate(R.layout.daka_item_popupwindow_process_func, null);
			}
			View vDivider = view.findViewById(R.id.daka_item_popupwindow_finc_view_divider);
			TextView tv=((TextView)view.findViewById(R.id.tv));
			Menu menuItem=(Menu) getItem(position);
			tv.setText(menuItem.getText());
			tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, menuItem.getIcon()), null, null, null);
			//最后一条隐藏分割线
            if (position == mListObject.size() - 1) {
                vDivider.setVisibility(View.GONE);
            } else {
            	// Reset to visible because a recycled row may have last been shown as the final
            	// entry with its divider hidden.
            	vDivider.setVisibility(View.VISIBLE);
            }
			return view;
		}
		return convertView == null ? LayoutInflater.from(context).inflate(R.layout.xlibrary_menuitem_footer, null) : convertView;
		
	}
}
