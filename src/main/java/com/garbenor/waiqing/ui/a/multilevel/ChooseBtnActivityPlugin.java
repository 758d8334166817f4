/*
 * Keeps a confirm button's enabled state and its count label in step with the number of chosen
 * items, driven by choose-change callbacks.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**底部确定按钮增加选择数显示**/
public class ChooseBtnActivityPlugin<T> extends ActivityPlugin<BaseActivity> implements 
			ChooseActivityPlugin.ChooseChangePlugin<T>{

	private TextView mBtn;
	
	public ChooseBtnActivityPlugin(TextView btn) {
		mBtn = btn;
		// The button starts disabled until the first change is reported.
		WUtils.setViewEnable(mBtn, false);
	}
	
	@Override
	public void onChooseChanged(ChooseActivityPlugin<T> plugin) {
		updateOKBtn(plugin);
	}
	
	protected void updateOKBtn(ChooseActivityPlugin<T> plugin) {
		if(mBtn != null){
			int max = plugin.getChooseCount();
			// Unless the intent extra can_choose_empty is true, the button is enabled only with at
			// least one choice. The label is the ok string followed by the count, e.g. "(3)".
			if(!mActivity.getIntent().getBooleanExtra("can_choose_empty", false)){
				WUtils.setViewEnable(mBtn, max > 0);
			}else{
				WUtils.setViewEnable(mBtn, true);
			}
			mBtn.setText(WUtils.getString(R.string.ok) + "("+max+")");
		}
	}

}
