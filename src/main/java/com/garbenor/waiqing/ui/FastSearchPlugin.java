/*
 * Runs a search shortly after typing pauses, or when a string suggestion is clicked. Each text
 * change restarts a 200 ms timer posted on the edit text. When it fires, the search listener is
 * called, or, if none is set, the activity's search button is clicked.
 */
package com.garbenor.waiqing.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Listener;
import com.garbenor.waiqing_core.R;

public class FastSearchPlugin extends ActivityPlugin<BaseActivity> implements TextWatcher ,
		AdapterView.OnItemClickListener,Runnable{

	private EditText		mEditText;
	private Listener<EditText> mSearchListener;
	
	public FastSearchPlugin(BaseActivity activity,EditText et) {
		if(et != null){
			mEditText = et;
			mEditText.addTextChangedListener(this);
		}
	}
	
	public FastSearchPlugin setSearchListener(Listener<EditText> l){
		mSearchListener =l;
		return this;
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Removing the pending run means only the last change in a burst searches. Example: three
		// letters typed 100 ms apart give one search, 200 ms after the third.
		mEditText.removeCallbacks(this);
		mEditText.postDelayed(this, 200);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof String){
			requestSearch();
		}
	}

	@Override
	public void run() {
		requestSearch();
	}
	
	private void requestSearch(){
		if(mSearchListener == null){
			View v = mActivity.findViewById(R.id.btnSearch);
			if(v != null){
				v.performClick();
			}
		}else{
			mSearchListener.onListenCallback(mEditText);
		}
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {
	}
}
