package com.garbenor.waiqing.ui.a.fieldsitem.dialog;

import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivityStyle;
import com.garbenor.waiqing_core.R;

/**
 * 对话框样式的填写界面：内容在对话框中，底部一个提交按钮
 */
public class DialogFillActivityStyle extends FillActivityStyle{
	
	private String mSubmitText;
	
	public DialogFillActivityStyle(String submitText){
		mSubmitText = submitText;
	}
	
	@Override
	public int getActivityLayoutId() {
		return R.layout.fields_activity_dialog_fill;
	}
	
	@Override
	public void onFillActivityCreate(final FillActivity activity) {
		super.onFillActivityCreate(activity);
		View btn = activity.findViewById(R.id.btnSubmit);
		if(btn != null){
			if(btn instanceof TextView){
				((TextView)btn).setText(mSubmitText);
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.requestSubmit();
				}
			});
		}
		View cancel = activity.findViewById(R.id.btnCancel);
		if(cancel != null){
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}
}
