/*
 * Chooses subordinates from a department tree. Levels load through "/index/subordinate", which
 * sends the department id as "deptid", and search goes through "/index/searchsubordinate". Every
 * request carries only_lead, taken from the "only_leader" extra. When mAddSelf is set, the local
 * user is inserted into the root level right after the leading department rows. A single select
 * returns a result at once only when multi-choose is off, while the OK button always does.
 */
package com.garbenor.waiqing.activity.choose;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.addressbooks.OrgHttpParamActivityPlugin;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.Subordinate;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;

public class SubordinateActivity extends BaseUserMultiLevelActivity{

	public static final String Extra_AddSelf = "isadd";
	
	protected boolean mAddSelf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An explicit extra wins; if it is absent, the local user is added by default only in
		// single-choose mode.
		if (isMultiChoose()) {
			mAddSelf = getIntent().getBooleanExtra(Extra_AddSelf, false);
		} else {
			mAddSelf = getIntent().getBooleanExtra(Extra_AddSelf, true);
		}
		handleInputData();
		registerPlugin(new OrgHttpParamActivityPlugin());
		setNoResultTextId(R.string.no_result_subordinate);
		// mEditText can be null, so the hint is set only when it exists.
		if(mEditText != null){
			mEditText.setHint(R.string.org_search_hint);
		}
		
		mEventManager.registerEventRunner("/index/subordinate", new GetRunner());
		mEventManager.registerEventRunner("/index/searchsubordinate", new SearchRunner());
		
		if(getIntent().getBooleanExtra("add_cancel", false)){
			addCancelButton();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		if(getIntent().hasExtra("title")){
			baseAttribute.mTitleText = getIntent().getStringExtra("title");
		}else if(getIntent().hasExtra("name")){
			baseAttribute.mTitleText = getIntent().getStringExtra("name");
		}else{
			baseAttribute.mTitleText = getIntent().getStringExtra("id");
		}
		baseAttribute.mAddBackButton = true;
	}
	
	protected void addCancelButton(){
		addTextButtonInTitleRight(R.string.cancel);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		if(getIntent().getBooleanExtra("add_cancel", false)){
			finish();
		}
	}
	
	@Override
	protected void onHandleSingleSelect() {
		if (isMultiChoose()) {
			super.onHandleSingleSelect();
		} else {
			handleChooseResult();
		}
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> hmValues) {
		super.onBuildHttpValues(hmValues);
		hmValues.put("only_lead", getIntent().getBooleanExtra("only_leader", false) ? "1" : "0");
	}

	@Override
	public boolean isMultiChoose() {
		if (getIntent().hasExtra("multichoose")) {
			return getIntent().getBooleanExtra("multichoose", true);
		} else {
			return true;
		}
	}

	@Override
	public Class<?> getItemClass() {
		return Subordinate.class;
	}

	@Override
	protected void onOKBtnClick(View v) {
		handleChooseResult();
	}
	
	@Override
	protected <T extends BaseUser> void updateAdapter(String deptId,
			BaseUserAdapter adapter, Collection<T> listNew) {
		super.updateAdapter(deptId, adapter, listNew);
		// The containUser check keeps the local user from being added twice when the root level is
		// updated again.
		if(mAddSelf && isRootLevel(deptId) && !adapter.containUser(IMKernel.getLocalUser())){
			int count = 0;
			try {
				// Counts the leading department rows and stops at the first user. For example,
				// with [deptA, deptB, userX] the count is 2, so self is inserted between deptB and
				// userX.
				for(BaseUser user : adapter.getAllItem()){
					if(user.isDept()){
						++count;
					}else{
						break;
					}
				}
				Subordinate self = buildSelf();
				adapter.addItem(count, self);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the local user's entry from their vCard, copying name, avatar, department and duty.
	 */
	protected static Subordinate buildSelf() throws JSONException{
		UserDetail detail = (UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
		Subordinate subordinate = new Subordinate(IMKernel.getLocalUser());
		subordinate.setName(detail.getName());
		subordinate.avatar = detail.avatar;
		subordinate.dept_name = detail.dept_name;
		subordinate.duty_name = detail.duty_name;
		return subordinate;
	}

	@Override
	public String getSearchEventCode() {
		return "/index/searchsubordinate";
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return "/index/subordinate";
	}
	
	private static class SearchRunner extends BaseUserMultiLevelActivity.SimpleSearchHttpRunner{
		public SearchRunner() {
			super("/index/searchsubordinate", Subordinate.class);
		}
	}
	
	private static class GetRunner extends BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner{
		public GetRunner() {
			super("/index/subordinate",Subordinate.class);
			setDepartIdHttpKey("deptid");
		}
	}
}
