package com.garbenor.waiqing.ui.a.filteritem;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

/**
 * An input filter of the version 2 filter screen: title and field; the text is the filter value
 */
public class InputFilterItemViewProviderVersion2 implements InfoItemAdapter.FillItemViewProvider,InfoItemAdapter.InfoItemUpdater{
	
	protected FilterItem mFilterItem;
	
	public InputFilterItemViewProviderVersion2(FilterItem fi){
		mFilterItem = fi;
	}
	
	protected TextView createTitle(ViewGroup parent,InfoItemAdapter adapter){
		TextView tv;
		if(adapter.getUIStyleProvider() != null){
			tv = (TextView) adapter.getUIStyleProvider().buildView(FindStyleVersion2.UIStyleCreator_Title);
		}else{
			tv = new TextView(parent.getContext());
		}
		tv.setText(mFilterItem.getName());
		return tv;
	}
	
	protected EditText createEditText(ViewGroup parent,InfoItem item){
		EditText et = new EditText(parent.getContext());
		et.setSingleLine();
		et.setInputType(item.mEditInputType);
		if(item.mEditInputFilters != null){
			et.setFilters(item.mEditInputFilters);
		}
		WUtils.addTextWatchers(et, item.mEditTextWatchers);
		return et;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			int padding = WUtils.dipToPixel(20);
			ll.setPadding(padding, padding / 2, padding, 0);
			ll.addView(createTitle(parent, adapter));
			EditText et = createEditText(parent, item);
			DataContext dc = mFilterItem.getCurrentFilterData();
			et.setText(dc == null ? null : dc.getId());
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString().trim();
					mFilterItem.setCurrentFilterData(TextUtils.isEmpty(text) ? null : new DataContext(text, text));
				}
			});
			ll.addView(et);
			convertView = ll;
		}
		return convertView;
	}

	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dc) {
		item.info(dc == null ? null : dc.showString);
		return true;
	}
}
