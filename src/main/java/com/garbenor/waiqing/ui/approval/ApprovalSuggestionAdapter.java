/*
 * Wraps one inflated suggestion layout, a label and an edit box bound through afinal's id-string
 * injection, as a hideable single-view adapter.
 */
package com.garbenor.waiqing.ui.approval;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ApprovalSuggestionAdapter extends HideableAdapter {
	
	View mConvertView;
	@ViewInject(idString = "tvSuggestion")
	public TextView mTextView;
	@ViewInject(idString = "etSuggestion")
	public EditText mEditText;
	
	public ApprovalSuggestionAdapter(Context context) {
		mConvertView = SystemUtils.inflate(context, R.layout.approval_adapter_suggestion);
		FinalActivity.initInjectedView(this, mConvertView);
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// The edit box requests focus every time the list asks for this view, not only the first
		// time.
		mEditText.requestFocus();
		return mConvertView;
	}
	
}
