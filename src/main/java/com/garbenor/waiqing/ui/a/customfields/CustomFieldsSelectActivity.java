/*
 * Shows the options of a select-type custom field as a multi-level list. It parses the options as
 * a JSON array from the field's content and links them into a tree through each option's pid.
 * Options with children count as departments, so the base activity treats them as levels that can
 * be opened, and requestOpenNextLevel serves their children from the local map. Selection becomes
 * multiple when the field type is "multiselect", and both the single-select and OK paths end with
 * handleChooseResult(false).
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.XApplication;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomFieldsSelectActivity extends BaseUserMultiLevelActivity{

	private ArrayList<Type> mRootTypes = new ArrayList<Type>();
	private HashMap<String, ArrayList<Type>> mIdToTypes = new HashMap<String, ArrayList<Type>>();
	
	private CustomFields mFields;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so overrides such as isMultiChoose already see the field
		// if they are called during that call.
		mFields = (CustomFields)getIntent().getSerializableExtra("custom_fields");
		super.onCreate(savedInstanceState);
		if(mFields == null){
			finish();
			return;
		}
		disableRefresh();

		// A malformed option list is only logged, and the list then shows no levels from it.
		try{
			List<Type> types = new ArrayList<Type>();
			JSONArray jsonArray = new JSONArray(mFields.content);
			int size = jsonArray.length();
			for(int i=0;i<size;i++){
				Type t = JsonParseUtils.buildObject(Type.class, jsonArray.getJSONObject(i));
				types.add(t);
			}
			inputData(types);
			
			handleInputData();
			// Shows the root options first, with "" as their parent id.
			handleDeptChilds(false, "", mRootTypes);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		BaseUserAdapter adapter =  super.onCreateUserAdapter();
		adapter.setShowAvatar(false);
		return adapter;
	}
	
	/**
	 * Compares every pair of options. Those with pid "0" or empty become roots, and each option
	 * whose pid matches another's id is added to that option's child list, which also marks the
	 * parent as a type. For example, {id 1, pid 0} and {id 2, pid 1} give roots [1] and children
	 * {1:[2]}. An option whose pid names no other option appears nowhere.
	 */
	private void inputData(List<Type> allDepts) {
		for (Type dept : allDepts) {
			if("0".equals(dept.pid) || TextUtils.isEmpty(dept.pid)){
				mRootTypes.add(dept);
			}
			for (Type dept1 : allDepts) {
				if (!dept.equals(dept1)) {
					if (dept.getId().equals(dept1.pid)) {
						ArrayList<Type> childList = mIdToTypes.get(dept.getId());
						if (childList == null) {
							childList = new ArrayList<CustomFieldsSelectActivity.Type>();
							dept.istype = true;
							mIdToTypes.put(dept.getId(), childList);
						}
						childList.add(dept1);
						continue;
					}
				}
			}
		}
	}
	
	@JsonImplementation(idJsonKey = "id,uid")
	private static class Type extends BaseUser{
		
		private static final long serialVersionUID = 1L;

		boolean istype;

		String pid;

		public Type(String id) throws JSONException {
			super(id);
		}

		@Override
		public boolean isDept() {
			return istype;
		}

		@Override
		public Type clone() {
			try {
				Type employee = new Type(this.mId);
				employee.name = this.name;
				employee.istype = istype;
				employee.pid = pid;
				return employee;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public String getInfo() {
			return "";
		}
		
	}

	@Override
	public Class<?> getItemClass() {
		return Type.class;
	}

	@Override
	protected void onHandleSingleSelect() {
		handleChooseResult(false);
	}

	@Override
	protected void onOKBtnClick(View v) {
		handleChooseResult(false);
	}

	@Override
	public boolean isNoItem(BaseUser employee) {
		String name = employee.getName();
		return XApplication.getApplication().getString(R.string.nothing).equals(name);
	}

	@Override
	protected int initLeftWidth() {
		// Left column width is 125 dp, converted to pixels for this device.
		return SystemUtils.dipToPixel(this, 125);
	}

	@Override
	public boolean isChooseBarImageMode() {
		return false;
	}

	@Override
	public boolean isMultiChoose() {
		if(super.isMultiChoose()){
			return true;
		}
		if(mFields != null){
			return "multiselect".equals(mFields.type);
		}
		return false;
	}

	@Override
	public void requestOpenNextLevel(String departId) {
		if(mIdToTypes.containsKey(departId)){
			if(!mIsAnimating){
				mClickDepartId = departId;
				handleDeptChilds(false, departId, mIdToTypes.get(departId));
			}
		}else{
			super.requestOpenNextLevel(departId);
		}
	}

}
