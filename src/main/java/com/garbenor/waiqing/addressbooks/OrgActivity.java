/*
 * Shows the organisation tree as a multi-level list of departments and people, either to open a
 * chat with a person or, in choose mode, to pick one or more people and return them to the caller.
 * onCreate sets up the search hint, the HTTP parameter plugin and the two runners that load a
 * level and run searches. The "-1" placeholder id links updateAdapter, onItemClicked and isNoItem:
 * together they offer an optional caller-labelled entry at the top of the root level.
 */
package com.garbenor.waiqing.addressbooks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.Collection;

public class OrgActivity extends BaseUserMultiLevelActivity implements AdapterView.OnItemClickListener{
 
	/**
	 * Boolean intent extra, false by default; when true, onCreate registers
	 * HideSelfFilterItemPlugin.
	 */
	public static final String Extra_HideSelf = "hide_self";
	/**
	 * Boolean intent extra read by OrgHttpParamActivityPlugin to fill the is_need_all request
	 * parameter.
	 */
	public static final String Extra_NeedAll = "need_all";
	public static final String Extra_AddNo = "add_no";//加一个暂无考勤人员
	
	
	/**
	 * Label for the placeholder row, read from Extra_AddNo in onCreate; when it is null or empty
	 * no placeholder is inserted.
	 */
	protected String mAddNo;
	/**
	 * Id given to the placeholder row; isNoItem and onItemClicked recognise the row by it, and a
	 * single choice of that row returns an empty id instead.
	 */
	private final String EmptyID = "-1";
	
	/**
	 * Row model for both departments and people loaded by GetRunner and SearchRunner; isdept
	 * decides which kind it is, and getInfo shows the inherited duty_name.
	 */
	public static class OrgItem extends BaseUser{
		private static final long serialVersionUID = 1L;
		
		public boolean isdept;
		public int num;
		public boolean is_mycontact;
		
		public OrgItem(String id){
			super(id);
		}
		
		@Override
		public boolean isDept() {
			return isdept;
		}
		
		@Override
		public void setIsDept(boolean bDept){
			isdept = bDept;
		}
		@Override
		public int getNum() {
			return num;
		}
		
		@Override
		public String getInfo() {
			return duty_name;
		}
		
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return URLUtils.Org;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAddNo = getIntent().getStringExtra(Extra_AddNo);
		if(getIntent().getBooleanExtra(Extra_HideSelf, false)){
			registerPlugin(new HideSelfFilterItemPlugin());
		}
		mEditText.setHint(R.string.org_search_hint);
		setNoResultTextId(R.string.org_no_result);
		registerPlugin(new OrgHttpParamActivityPlugin());
		// Runners are registered under the codes that getExcuteEventCode and getSearchEventCode
		// return, so loading a level or searching dispatches to GetRunner or SearchRunner.
		mEventManager.registerEventRunner(getExcuteEventCode(), new GetRunner());
		mEventManager.registerEventRunner(getSearchEventCode(), new SearchRunner());
		
		// In choose mode handleInputData runs only after the plugins and runners are registered.
		if(WUtils.isChoose(this)){
			handleInputData();
		}
	}

	@Override
	protected int initLeftWidth() {
		// 125 dp converted to pixels for the current screen density.
		return SystemUtils.dipToPixel(this, 125);
	}

	@Override
	public String getSearchEventCode() {
		// The event code is the search URL with "_search" appended, so it stays distinct from the
		// URL that SearchRunner requests.
		return URLUtils.OrgSearch + "_search";
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		if(WUtils.isChoose(this)){
			ba.mTitleText = WUtils.getInputTitle(this);
		}else{
			ba.mTitleTextStringId = R.string.org;
		}
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		BaseUserAdapter adapter = super.onCreateUserAdapter();
		// Ids from the "disable_ids" extra are handed to addDisableIds on each adapter this
		// activity creates.
		adapter.addDisableIds(getIntent().getStringArrayListExtra("disable_ids"));
		return adapter;
	}

	@Override
	protected void onOKBtnClick(View v) {
		// In choose mode OK goes through handleChooseResultWithHandleNoItem instead of the base
		// handler.
		if(WUtils.isChoose(this)){
			handleChooseResultWithHandleNoItem();
		}else{
			super.onOKBtnClick(v);
		}
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser user) {
		// Department rows always go to the base handler; only person rows reach the choose or chat
		// logic below.
		if(user.isDept()){
			super.onItemClicked(adapter, user);
		}else{
			if(WUtils.isChoose(this)){
				// Rows that fail checkChooseUserFilter are ignored without feedback.
				if (WUtils.checkChooseUserFilter(this, user)) {
					if(isMultiChoose()){
						toggleChooseItem(user);
					}else{
						Intent data = new Intent();
						// Picking the placeholder returns an empty id with the placeholder label,
						// so the caller gets no person id; real people also carry the item itself
						// through setItem.
						if(EmptyID.equals(user.getId())){
							data.putExtra("result", new DataContext("", user.getName()));
						}else{
							data.putExtra("result", new DataContext(user.getId(), user.getName()).setItem(user));
						}
						setResult(RESULT_OK, data);
						finish();
					}
				}
			}else{
				// Outside choose mode, tapping a person opens a chat with that person's id and
				// name.
				ActivityType.launchChatActivity(this, 6, user.getId(),user.getName());
			}
		}
	}

	public static class SearchRunner extends SimpleSearchHttpRunner{
		
		public SearchRunner(){
			super(URLUtils.OrgSearch,OrgItem.class);
		}

	}

	/**
	 * Request key under which GetRunner sends the department id of the level being loaded.
	 */
	public static String HttpDeptKey = "deptid";
	public static class GetRunner extends SimpleMultiLevelHttpRunner{
		
		public GetRunner(){
			super(URLUtils.Org,OrgItem.class);
			this.setDepartIdHttpKey(HttpDeptKey);
		}

	}

	@Override
	public Class<?> getItemClass() {
		return OrgItem.class;
	}

	@Override
	public boolean isNoItem(BaseUser bu) {
		// Only the placeholder row built in updateAdapter matches, because it is the row created
		// with EmptyID.
		return EmptyID.equals(bu.getId());
	}

	
	@Override
	protected <T extends BaseUser> void updateAdapter(String id,
			BaseUserAdapter adapter, Collection<T> listIn) {
		// The placeholder is inserted after the base fills the adapter, at index 0, so it heads
		// the list. It is added only when a label was given, only at the root level and not when
		// WUtils.isFromFind is true.
		super.updateAdapter(id, adapter, listIn);
		if(!TextUtils.isEmpty(mAddNo) && isRootLevel(id)
				&& !WUtils.isFromFind(this) ){
			OrgItem emptyItem = new OrgItem(EmptyID);
			emptyItem.setName(mAddNo);
			adapter.addItem(0, emptyItem);
		}
	}

}
