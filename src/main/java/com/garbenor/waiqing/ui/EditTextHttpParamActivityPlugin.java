package com.garbenor.waiqing.ui;

import android.widget.EditText;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

import java.util.HashMap;

/**
 * 输入框内容作为请求参数（默认"keyword"）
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
