package com.garbenor.waiqing.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the clear button while the field has text; a click clears it
 */
public class EditTextClearHelper implements TextWatcher, View.OnClickListener{
	
	private EditText mEditText;
	private View mClearView;
	
	public EditTextClearHelper(EditText et,View clearView){
		mEditText = et;
		mClearView = clearView;
		et.addTextChangedListener(this);
		clearView.setOnClickListener(this);
		updateClearView();
	}
	
	private void updateClearView(){
		mClearView.setVisibility(mEditText.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateClearView();
	}

	@Override
	public void onClick(View v) {
		mEditText.setText(null);
	}
}
