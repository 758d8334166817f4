/*
 * Sets up the user-picking screen for client visits, with request codes taken from the URL
 * provider of the current function id. onCreate registers two runners. The execute event loads
 * branch data through ClientVisitUserActivity.GetRunner, and the ClientVisitSetUser code posts the
 * selection. Pressing OK pushes that set-user event with the built parameters, adds is_set=1, and
 * finishes with a set_success message on success. buildUser makes ClientVisitUser items that carry
 * the department flag.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserLookActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserSetupActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class ClientVisitSetupActivity extends BaseUserSetupActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runner is registered under getExcuteEventCode(), which onGetExcuteEventCode
		// resolves to ClientVisitBranch, the same URL the runner is given.
		mEventManager.registerEventRunner(getExcuteEventCode(), 
				new ClientVisitUserActivity.GetRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitBranch));
		mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitSetUser, 
				new SimpleRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitSetUser));
	}
	
	@Override
	public String getTitleFunName() {
		return WUtils.getString(R.string.visit);
	}

	@Override
	protected String onGetExcuteEventCode() {
		return ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitBranch;
	}
	
	@Override
	protected void onOKBtnClick(View v) {
		pushEventSuccessFinish(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitSetUser,
				R.string.set_success,buildHttp());
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> mapParam) {
		super.onBuildHttpValues(mapParam);
		// The base class fills in its parameters first; is_set is then added on top of them.
		mapParam.put("is_set", "1");
	}
	
	@Override
	public Class<?> getItemClass() {
		return ClientVisitUserActivity.ClientVisitUser.class;
	}
	
	@Override
	public BaseUserLookActivity.BaseUserLook buildUser(String id, String name, boolean isDep) {
		ClientVisitUserActivity.ClientVisitUser user = new ClientVisitUserActivity.ClientVisitUser(id);
		user.setName(name);
		user.isdept = isDep;
		return user;
	}
}
