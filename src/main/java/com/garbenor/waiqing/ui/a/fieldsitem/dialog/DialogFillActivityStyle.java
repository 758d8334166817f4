package com.garbenor.waiqing.ui.a.fieldsitem.dialog;

import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivityStyle;
import com.garbenor.waiqing_core.R;

/**
 * A fill screen in dialog style: the content in a dialog with a submit button at the bottom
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
