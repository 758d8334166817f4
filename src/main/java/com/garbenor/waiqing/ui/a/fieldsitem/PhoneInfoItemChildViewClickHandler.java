package com.garbenor.waiqing.ui.a.fieldsitem;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

/**
 * A click on the phone number calls or texts it
 */
public class PhoneInfoItemChildViewClickHandler implements FieldsBaseActivity.InfoItemChildViewClickHandler{

	@Override
	public void onHandleChildViewClicked(InfoItem infoItem, int viewId, View view) {
		if(infoItem.mInfo != null && !TextUtils.isEmpty(infoItem.mInfo.toString().trim())){
			WUtils.showClickMobileDialog((Activity)view.getContext(), infoItem.mInfo.toString().trim());
		}
	}
}
