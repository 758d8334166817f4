package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;

/**
 * Shows "none" when the value is empty
 */
public class ShowNoDisplayer implements InfoItemAdapter.InfoItemDisplayer{

	@Override
	public boolean displayInfo(TextView textView, CharSequence text, InfoItem item) {
		if(TextUtils.isEmpty(text)){
			textView.setText(R.string.nothing);
			return true;
		}
		return false;
	}
}
