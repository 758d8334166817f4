/*
 * Menu dialog style backed by XML layouts: the dialog layout supplies the list and the cancel
 * button by id, and each row is a text view whose appearance comes from its Menu item. The dialog
 * passed to onSetContentView is kept for the later lookups, so that call must come first.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing_core.R;

public class MenuDialogSimpleStyle implements MenuDialogStyle{
	
	private Dialog mDialog;

	@Override
	public void onSetContentView(Dialog dialog) {
		mDialog = dialog;
		dialog.setContentView(R.layout.common_dialog_menu);
	}

	@Override
	public ListView getListView() {
		final ListView lv = (ListView) mDialog.findViewById(R.id.lv);
		lv.setSelector(R.drawable.common_menu_dialog_list_selector);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setDivider(mDialog.getContext().getResources().getDrawable(R.drawable.common_menu_dialog_divider));
		
		return lv;
	}

	@Override
	public View getCancelView() {
		return mDialog.findViewById(R.id.btnCancel);
	}

	@Override
	public SetBaseAdapter<Menu> onCreateMenuAdapter() {
		return new MenuAdapter();
	}
	
	private static class MenuAdapter extends SetBaseAdapter<Menu>{

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = SystemUtils.inflate(parent.getContext(),
                        R.layout.common_dialog_menu_item);
            }
            // The holder caches lookups for this row view, whether the view is new or recycled.
            final SimpleViewHolder holder = SimpleViewHolder.get(convertView);

            // An error while filling a row is printed and the row is still returned, possibly
            // showing stale content from a recycled view.
            try{
                onUpdateUI(convertView, holder, position);
            }catch(Exception e){
                e.printStackTrace();
            }
            return convertView;
        }

        protected void onUpdateUI(View convertView, SimpleViewHolder holder,
                int position) {
            Menu item = (Menu) getItem(position);
            final Context context = convertView.getContext();
            TextView tvText = (TextView) holder.findView(R.id.tvText);
            tvText.setText(item.getText());
            int textAppearanceId = item.getTextAppearance();
            // 0 means the item sets no appearance, so the default dialog menu style applies.
            if(textAppearanceId == 0){
                textAppearanceId = R.style.dialog_menu_default;
            }
            tvText.setTextAppearance(context, textAppearanceId);
        }
	}
	
}
