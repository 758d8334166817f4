package com.garbenor.waiqing.ui.a.voice;

import android.view.View;
import android.widget.EditText;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

/**
 * The click of a fill item's voice button: starts speech input into the item's EditText (both
 * carried in the button's ViewTag).
 */
public class VoiceRecogSimpleClickListener implements View.OnClickListener{

	public static class ViewTag{
		public InfoItemAdapter.InfoItem mInfoItem;
		public EditText mEditText;

		public ViewTag(InfoItemAdapter.InfoItem item,EditText et){
			mInfoItem = item;
			mEditText = et;
		}
	}

	private FillActivity mActivity;

	public VoiceRecogSimpleClickListener(FillActivity activity){
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag instanceof ViewTag){
			ViewTag vt = (ViewTag)tag;
			VoiceRecogProvider p = mActivity.getVoiceRecogProvider();
			if(p.isVoiceRecoging(vt.mInfoItem)){
				p.stopVoiceRecog();
			}else{
				if(vt.mEditText != null){
					vt.mEditText.requestFocus();
				}
				p.startVoiceRecog(vt.mInfoItem, vt.mEditText);
			}
		}
	}
}
