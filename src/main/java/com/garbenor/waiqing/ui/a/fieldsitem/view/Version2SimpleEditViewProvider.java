/*
 * Renders an item as a single EditText row built in code, with fixed text size, color, padding and
 * minimum height. In fill mode the field is editable with the item's input type, hint, text and
 * text watchers. Otherwise it shows the info and hides items whose info is empty. It also gives
 * the wrapper its separator preferences: a bottom line, and no gray block of its own.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class Version2SimpleEditViewProvider implements FillItemViewProvider
												,Version2SperatorProvider{
	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if (convertView == null) {
			// The EditText itself is the row. Its styling is applied only when it is created, so
			// recycled rows keep it.
			convertView = new EditText(parent.getContext());
			((EditText) convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			SystemUtils.setTextColorResId(((EditText) convertView), R.color.normal_black);
			convertView.setMinimumHeight(WUtils.dipToPixel(70));
			((EditText) convertView).setGravity(Gravity.CENTER_VERTICAL);
			
			convertView.setBackgroundColor(Color.WHITE);
			convertView.setPadding(parent.getResources().getDimensionPixelSize(R.dimen.info_item_fields_version2_padding_horizontal), 
					WUtils.dipToPixel(22), 0, WUtils.dipToPixel(22));
			
			// Inside FillActivity, the field is handed to the activity's list EditText helper and
			// its outside-click registration. Anywhere else it is disabled and only displays text.
			if(parent.getContext() instanceof FillActivity){
				((FillActivity)parent.getContext()).getEditTextInListViewHelper().manageEditText(((EditText) convertView));
				((FillActivity)parent.getContext()).registerEditTextForClickOutSideHideIMM(convertView);
			}else{
				((EditText) convertView).setEnabled(false);
			}
		}
		EditText et = (EditText) convertView;
		if (adapter.isFill()) {
			et.setInputType(item.mEditInputType);
			// A "hint" extra on the item overrides the default hint string, using its toString
			// value.
			Object value = item.getExtra("hint");
			et.setHint(value == null ? WUtils
					.getString(R.string.info_item_hint) : value.toString());

			// The tag holds the watcher list attached on the previous bind. Removing those
			// watchers before setText keeps the previous item's watchers from firing on this
			// item's text or piling up on the field.
			WUtils.removeTextWatchers(et,
					(List<TextWatcher>) et.getTag());
			et.setText(item.mInfo);
			if (item.mEditTextWatchers != null) {
				WUtils.addTextWatchers(et, item.mEditTextWatchers);
				et.setTag(item.mEditTextWatchers);
			}
		} else {
			// Outside fill mode, an empty item is hidden and its text is left unchanged. A
			// non-empty item is shown with its info.
			if (TextUtils.isEmpty(item.mInfo)) {
				adapter.hideItem(item);
			} else {
				adapter.showItem(item);
				et.setText(item.mInfo);
			}
		}
		return convertView;
	}

	@Override
	public boolean isBottomLine() {
		return true;
	}

	@Override
	public boolean isAllSeperator() {
		return false;
	}

	@Override
	public BottomGraySeperatorType getBottomGraySeperator() {
		return BottomGraySeperatorType.UnKnow;
	}

	@Override
	public boolean isTopGraySeperator() {
		return false;
	}

}
