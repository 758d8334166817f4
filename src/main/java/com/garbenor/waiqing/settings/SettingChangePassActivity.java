package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.http.LoginRunner;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

/**
 * Changes the login password: the old one, the new one twice; /setting/pwd takes old_pwd and
 * new_pwd encrypted as the login sends them.
 */
public class SettingChangePassActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText mEditTextOld;
	private EditText mEditTextNew;
	private EditText mEditTextConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(URLUtils.SettingModifyPsk, new SimpleRunner(URLUtils.SettingModifyPsk));
		addAndManageEventListener(URLUtils.SettingModifyPsk);
		
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int padding = SystemUtils.dipToPixel(this, 15);
		root.setPadding(padding, padding, padding, padding);
		mEditTextOld = addPasswordEdit(root);
		mEditTextNew = addPasswordEdit(root);
		mEditTextConfirm = addPasswordEdit(root);
		mEditTextOld.setHint(R.string.password);
		mEditTextNew.setHint("新密码");
		mEditTextConfirm.setHint("确认新密码");
		Button btn = new Button(this);
		btn.setText(R.string.sure);
		btn.setOnClickListener(this);
		root.addView(btn);
		setContentView(root);
	}
	
	private EditText addPasswordEdit(LinearLayout root){
		EditText et = new EditText(this);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et.setSingleLine();
		root.addView(et, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return et;
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mSetContentView = false;
	}

	@Override
	public void onClick(View v) {
		String oldPwd = mEditTextOld.getText().toString();
		String newPwd = mEditTextNew.getText().toString();
		if(TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)){
			mToastManager.show(R.string.login_toast_input_pwd);
			return;
		}
		if(!newPwd.equals(mEditTextConfirm.getText().toString())){
			mEditTextConfirm.requestFocus();
			return;
		}
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("old_pwd", LoginRunner.getEncrptPwd(oldPwd));
		values.put("new_pwd", LoginRunner.getEncrptPwd(newPwd));
		pushEvent(URLUtils.SettingModifyPsk, values);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(URLUtils.SettingModifyPsk) && event.isSuccess()){
			mToastManager.show(R.string.toast_modify_success);
			finish();
		}
	}
}
