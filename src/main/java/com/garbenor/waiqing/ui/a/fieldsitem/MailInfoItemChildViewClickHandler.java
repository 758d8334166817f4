package com.garbenor.waiqing.ui.a.fieldsitem;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * A click on the mail address opens a new mail
 */
public class MailInfoItemChildViewClickHandler implements FieldsBaseActivity.InfoItemChildViewClickHandler{

	@Override
	public void onHandleChildViewClicked(InfoItem infoItem, int viewId, View view) {
		if(infoItem.mInfo != null && !TextUtils.isEmpty(infoItem.mInfo)){
			try{
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + infoItem.mInfo.toString().trim()));
				view.getContext().startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
