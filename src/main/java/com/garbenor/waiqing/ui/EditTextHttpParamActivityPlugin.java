package com.garbenor.waiqing.ui;

import android.widget.EditText;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

import java.util.HashMap;

/**
 * Sends the field's text as a request param ("keyword" by default)
 */
public class EditTextHttpParamActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin{
	
	private EditText mEditText;
	private String mHttpKey = "keyword";
	
	public EditTextHttpParamActivityPlugin(EditText et){
		mEditText = et;
	}
	
	public EditTextHttpParamActivityPlugin setHttpKey(String key){
		mHttpKey = key;
		return this;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		params.put(mHttpKey, mEditText.getText().toString().trim());
	}
}
