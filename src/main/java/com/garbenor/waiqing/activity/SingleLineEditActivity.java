/*
 * Turns the inherited edit screen into a single-line field: Enter is filtered from the input and
 * consumed as a key, the IME action is disabled, and the minimum height is dropped.
 */
package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.garbenor.utils.SystemUtils;

public class SingleLineEditActivity extends EditActivity implements View.OnKeyListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SystemUtils.filterEnterKey(mEditText);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
		mEditText.setMinHeight(0);
		mEditText.setMinimumHeight(0);
		mEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mEditText.setOnKeyListener(this);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true only for Enter consumes that key, so every other key falls through to
		// normal handling.
		return keyCode == KeyEvent.KEYCODE_ENTER;
	}

}
