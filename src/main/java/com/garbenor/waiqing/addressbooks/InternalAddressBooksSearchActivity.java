package com.garbenor.waiqing.addressbooks;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garbenor.adapter.FilterAdapterWrapper;

/**
 * Searching the colleagues by name.
 */
public class InternalAddressBooksSearchActivity {
	
	/**
	 * Drops the items whose name (getName()) doesn't hold the edit text; each change of the text
	 * filters again.
	 */
	public static class EditTextNameItemFilter implements FilterAdapterWrapper.ItemFilter{
		
		private final EditText mEditText;
		
		public EditTextNameItemFilter(final FilterAdapterWrapper adapter,EditText et){
			mEditText = et;
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					adapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public boolean onFilter(Object obj) {
			String key = mEditText.getText().toString().trim();
			if(TextUtils.isEmpty(key)){
				return false;
			}
			String name = null;
			try{
				Object o = obj.getClass().getMethod("getName").invoke(obj);
				name = o == null ? null : o.toString();
			}catch(Exception e){
			}
			return name == null || !name.contains(key);
		}
	}
}
