/*
 * Edits or creates a remark on a client, then submits it to one shared upsert endpoint. The client
 * id ("kid"), remark id ("rid") and existing text arrive through launch. The submit button is
 * wired to the edit box, and its click handler sends the text as an add when there is no remark
 * id, or as a modify when there is one. Pressing back with text in the box asks for confirmation
 * before leaving.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.EditActivity;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.ViewEnableTextWatcher;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class ClientManageRemarkFillActivity extends EditActivity{
	
	private String kid;
	private String rid;
	private String remark;
	
	public static void launch(Activity act,String title,String kid,String rid,String remark){
		Intent it = new Intent(act,ClientManageRemarkFillActivity.class);
		it.putExtra("title", title);
		it.putExtra("kid", kid);
		it.putExtra("rid", rid);
		it.putExtra("remark", remark);
		act.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		kid = getIntent().getStringExtra("kid");
		rid = getIntent().getStringExtra("rid");
		remark = getIntent().getStringExtra("remark");
		
		// The submit button is handed to ViewEnableTextWatcher, which watches the edit box.
		mEditText.addTextChangedListener(new ViewEnableTextWatcher(addTextButtonInTitleRight(R.string.submit)));
		if (!TextUtils.isEmpty(remark)) {
			mEditText.setText(remark);
		}
		
		// Add and modify both go to the same ClientManageUpsertRemark URL, and the response is
		// parsed as a ClientManageRemark.
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageUpsertRemark, 
				new SimpleAddRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageUpsertRemark, ClientManageRemark.class));
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// While a request's progress dialog is showing, further clicks are ignored so the same
		// remark is not sent twice.
		if(isXProgressDialogShowing()){
			return;
		}
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("id", kid);
		params.put("remark", SystemUtils.getTrimText(mEditText));
		// An empty or missing rid means a new remark, and only the modify path sends rid. Each
		// path also shows its own success toast.
		if(TextUtils.isEmpty(rid)){
			pushEventSuccessFinish(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageUpsertRemark, R.string.toast_add_success, params);
		}else{
			params.put("rid", rid);
			pushEventSuccessFinish(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageUpsertRemark, R.string.toast_modify_success, params);
		}
	}
	
	@Override
	public void onBackPressed() {
		String text = SystemUtils.getTrimText(mEditText);
		// Text that was only prefilled also counts as non-empty, so leaving an unchanged existing
		// remark still asks for confirmation.
		if(!TextUtils.isEmpty(text)){
			showYesNoDialog(R.string.ok, R.string.cancel, getString(R.string.clientmanage_cancel_edit_remark), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						finish();
					}
				}
			});
		}else{
			finish();
		}
	}
}
