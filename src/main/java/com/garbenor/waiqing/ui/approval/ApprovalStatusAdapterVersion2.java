/*
 * Variant of the status block whose title and visibility are mirrored onto a divider FieldsItem
 * instead of a header view. It finds its views by id, keeps the suggestion EditText hidden and
 * hands it out through getSuggestionEditText, and listens for the soft keyboard so that opening it
 * scrolls the activity's list to its last row. Measuring uses screen width minus 24 dip, and the
 * call button uses its own icon.
 */
package com.garbenor.waiqing.ui.approval;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.InputMethodHelper;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ApprovalStatusAdapterVersion2 extends ApprovalStatusAdapter implements
										ApprovalFieldsDetailActivityPlugin.SuggestionEditTextProvider,InputMethodHelper.OnInputMethodListener{
	
	PullToRefreshActivity mActivity;
	FieldsItem mDividerFields;
	
	EditText mEditTextSuggestion;
	View mConvertView;
	LinearLayout mViewProcess;
	View mViewLine;
	
	public ApprovalStatusAdapterVersion2(PullToRefreshActivity act,FieldsItem dividerfields) {
		mActivity  = act;
		mDividerFields = dividerfields;
		
		mConvertView = SystemUtils.inflate(act, R.layout.approval_adapter_detail_status_version2);
		mViewProcess = (LinearLayout)mConvertView.findViewById(R.id.viewProcess);
		mViewLine = mConvertView.findViewById(R.id.viewLine);
		mEditTextSuggestion = (EditText)mConvertView.findViewById(R.id.etSuggestion);
		mEditTextSuggestion.setVisibility(View.GONE);
		
		// The helper is started once here and is not kept in a field.
		InputMethodHelper helper = new InputMethodHelper();
		helper.startListen(act, this);
	}

	/**
	 * Keeps the divider's visibility in step, so when updateUI hides an empty list the divider is
	 * hidden too.
	 */
	@Override
	public void setIsShow(boolean is) {
		super.setIsShow(is);
		mDividerFields.setIsShow(is);
	}
	
	@Override
	public void setTitle(CharSequence cs) {
		mDividerFields.setName(String.valueOf(cs));
	}

	@Override
	protected void onUpdate(ApprovalProcessDetail detail) {
		buildProcessListView(detail,mViewProcess,mViewLine);
	}

	@Override
	public int getPhoneIcon() {
		return R.drawable.tab2_btn_call_b;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		return mConvertView;
	}

	@Override
	public EditText getSuggestionEditText() {
		return mEditTextSuggestion;
	}

	@Override
	public void onInputMethodOpend() {
		// Selecting count - 1 brings the final row into view; a null list is skipped.
		ListView lv = mActivity.getPullToRefreshPlugin().getListView();
		if(lv != null){
			lv.setSelection(lv.getCount() - 1);
		}
	}

	@Override
	public void onInputMethodClosed() {
		
	}

	@Override
	protected int getViewProcessWidth() {
		return XApplication.getScreenWidth() - WUtils.dipToPixel(24);
	}
}
