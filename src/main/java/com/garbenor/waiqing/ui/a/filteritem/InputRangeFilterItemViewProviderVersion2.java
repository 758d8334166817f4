package com.garbenor.waiqing.ui.a.filteritem;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

/**
 * A number range of the version 2 filter screen: two fields
 */
public class InputRangeFilterItemViewProviderVersion2 extends InputFilterItemViewProviderVersion2{
	
	private InputRangeFilterItem mRangeFilterItem;

	public InputRangeFilterItemViewProviderVersion2(InputRangeFilterItem fi) {
		super(fi);
		mRangeFilterItem = fi;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			int padding = WUtils.dipToPixel(20);
			ll.setPadding(padding, padding / 2, padding, 0);
			ll.addView(createTitle(parent, adapter));
			LinearLayout llRange = new LinearLayout(parent.getContext());
			llRange.setOrientation(LinearLayout.HORIZONTAL);
			final EditText etStart = createEditText(parent, item);
			final EditText etEnd = createEditText(parent, item);
			etStart.setText(mRangeFilterItem.getStart());
			etEnd.setText(mRangeFilterItem.getEnd());
			TextWatcher watcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					mRangeFilterItem.setRange(etStart.getText().toString().trim(), etEnd.getText().toString().trim());
				}
			};
			etStart.addTextChangedListener(watcher);
			etEnd.addTextChangedListener(watcher);
			llRange.addView(etStart, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView tvTo = new TextView(parent.getContext());
			tvTo.setText("~");
			llRange.addView(tvTo);
			llRange.addView(etEnd, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			ll.addView(llRange);
			convertView = ll;
		}
		return convertView;
	}
}
