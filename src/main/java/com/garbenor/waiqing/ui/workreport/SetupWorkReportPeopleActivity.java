package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserLookActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserSetupActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * Picks the users and departments whose reports of this type the org view counts. It loads the
 * branch list (with the current setup) and saves through WorkReportSetUser.
 */
public class SetupWorkReportPeopleActivity extends BaseUserSetupActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(getExcuteEventCode(), new WorkReportOrgActivity.GetRunner());
		mEventManager.registerEventRunner(WorkReportURLs.WorkReportSetUser, new SimpleRunner(WorkReportURLs.WorkReportSetUser));
	}

	@Override
	protected String onGetExcuteEventCode() {
		return WorkReportURLs.WorkReportBranch;
	}

	private String getType(){
		return WorkReportUtils.funIdToHttpType(WUtils.getFunId(this));
	}

	@Override
	protected void onOKBtnClick(View v) {
		HashMap<String, String> values = buildHttp();
		values.put("type", getType());
		pushEventSuccessFinish(WorkReportURLs.WorkReportSetUser, R.string.set_success, values);
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> mapParam) {
		super.onBuildHttpValues(mapParam);
		mapParam.put("type", getType());
		mapParam.put("is_set", "1");
	}

	@Override
	public Class<?> getItemClass() {
		return WorkReportOrgActivity.WorkReportUser.class;
	}

	@Override
	public BaseUserLookActivity.BaseUserLook buildUser(String id, String name, boolean isDept) {
		WorkReportOrgActivity.WorkReportUser user = new WorkReportOrgActivity.WorkReportUser(id);
		user.setName(name);
		user.isdept = isDept;
		return user;
	}
}
