package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.Event;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserLookActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserSetupActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * Picks the users and departments that the group view of one template ("template_id") follows. It
 * loads the group's branch list (with the current setup) and saves through USERSETTING.
 */
public class SetupGroupPeopleActivity extends BaseUserSetupActivity{

	private String mTempletId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTempletId = getIntent().getStringExtra("template_id");
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(getExcuteEventCode(), new GroupViewActivity.GetRunner(getExcuteEventCode()));
		mEventManager.registerEventRunner(WorkReportURLs.USERSETTING, new SimpleRunner(WorkReportURLs.USERSETTING));
	}

	@Override
	protected String onGetExcuteEventCode() {
		return WorkReportUtils.getGroupUserUrl(WUtils.getFunId(this));
	}

	/**
	 * The group's runner brings the level's rows in the group's branch, so they are read from there,
	 * as the group view does.
	 */
	@Override
	protected void onExecuteEventRunEnd(Event event) {
		GroupViewActivity.WorkReport workReport = event.isSuccess() ? event.findReturnParam(GroupViewActivity.WorkReport.class) : null;
		if(workReport != null){
			handleDeptChilds(event.findParam(HttpPageParam.class) != null, (String) event.getParamAtIndex(0), workReport.list);
		}
	}

	@Override
	protected void onOKBtnClick(View v) {
		HashMap<String, String> values = buildHttp();
		values.put("templet_id", mTempletId);
		values.put("type", WorkReportUtils.funIdToHttpType(WUtils.getFunId(this)));
		pushEventSuccessFinish(WorkReportURLs.USERSETTING, R.string.set_success, values);
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> mapParam) {
		super.onBuildHttpValues(mapParam);
		mapParam.put("templet_id", mTempletId);
		mapParam.put("is_set", "1");
	}

	@Override
	public Class<?> getItemClass() {
		return GroupViewActivity.WorkReportUser.class;
	}

	@Override
	public BaseUserLookActivity.BaseUserLook buildUser(String id, String name, boolean isDept) {
		GroupViewActivity.WorkReportUser user = new GroupViewActivity.WorkReportUser(id);
		user.setName(name);
		user.isdept = isDept;
		return user;
	}
}
