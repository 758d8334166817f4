/*
 * A multi-level picker whose items come from a POST to a URL passed in the intent. One event
 * parameter is sent under a request key that also comes from the intent, and the response's "data"
 * array is parsed into Type items. The URL also serves as the event code: onCreate registers a
 * GetRunner under it, and onGetExcuteEventCode returns it, so the base class's load events reach
 * that runner. A single tap and the OK button both finish through handleChooseResult(true). When
 * the activity has no input data, the first item of each loaded level is added as a chosen item.
 */
package com.garbenor.waiqing.ui.approval.abnormal;

import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleItemBaseRunner;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageMultiLevelActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class AbnormalMultilevelActivity extends BaseUserMultiLevelActivity{
	public static final String Extra_Key = "httpkey";
    public static final String Extra_Url = "url";
    private String mCode;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read once here. The URL becomes both the endpoint and mCode, so the
		// runner registered below and onGetExcuteEventCode share one key.
		String url = getIntent().getStringExtra(Extra_Url);
        String key = getIntent().getStringExtra(Extra_Key);
        String code = url;
        mCode = code;
		// The empty-result text is formatted with the current title text, so it relies on
		// super.onCreate having already set mTextViewTitle.
		setNoResultText(getString(R.string.clientmanage_client_field_no_result,mTextViewTitle.getText()));
		handleInputData();
        // The runner parses results as Type, the same class getItemClass returns, so every list
        // item can be cast to Type later.
        mEventManager.registerEventRunner(code, new GetRunner(url,Type.class,key));
        
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	}
	@SuppressWarnings("unchecked")
    @Override
    protected <T extends BaseUser> void handleDeptChilds(boolean clear, String deptId, Collection<T> collection) {
		
		// Runs only without an input data context. The first item is copied into a new item built
		// from its id and name as a "uid"/"name" JSON object, keeping its department flag and
		// parent. An empty collection skips this, a build failure is only printed, and the base
		// handling runs in every case.
		if(WUtils.getInputDataContext(this)==null){
			if(!((List<Type>)collection).isEmpty()){
				Type type = ((List<Type>)collection).get(0);
				JSONObject jsonObject = new JSONObject();
				try{
					jsonObject.put("uid", type.getId());
					jsonObject.put("name", type.getName());
					BaseUser user = (BaseUser) JsonParseUtils.buildObject(getItemClass(), jsonObject);
					user.setIsDept(type.isDept());
					user.mParent = type.mParent;
					addChooseItem(user);
				} catch (Exception e) {e.printStackTrace();}
			}
		}
		super.handleDeptChilds(clear, deptId, collection);
	}
	@Override
	protected void handleInputData() {
		super.handleInputData();
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		BaseUserAdapter adapter = super.onCreateUserAdapter();
		adapter.setShowAvatar(false);
		return adapter;
	}
	@Override
	protected String onGetExcuteEventCode() {
		return mCode;
	}

	@Override
	public Class<?> getItemClass() {
		return Type.class;
	}

	@Override
	protected void onHandleSingleSelect() {
		handleChooseResult(true);
	}

	@Override
	protected void onOKBtnClick(View btn) {
		handleChooseResult(true);
	}

	@Override
	public boolean isNoItem(BaseUser user) {
		// The cast holds because the runner and getItemClass both produce Type items.
		Type type = (Type) user;
		return type.is_no;
	}
	
	@Override
	protected int initLeftWidth() {
		return SystemUtils.dipToPixel(this, 125);
	}
	
	@Override
	public boolean isChooseBarImageMode() {
		return false;
	}
	
	/**
	 * The annotation lets the id come from either "id" or "uid", which is why the preselection
	 * above can build a Type from a "uid" key. istype marks a department level and is_no marks the
	 * no-item entry.
	 */
	@JsonImplementation(idJsonKey="id,uid")
	public static class Type extends BaseUser{
		private static final long serialVersionUID = 1L;
		boolean istype;
		boolean is_no;
		public Type(String name) {
			super(name);
		}
		@Override
		public boolean isDept() {
			return istype;
		}
		
		@Override
		public String getInfo() {
			return "";
		}
	}
	private static class GetRunner extends SimpleItemBaseRunner{

        private final String mHttpKey;
		
		public GetRunner(String url,Class<?> clazz,String key) {
			super(url,clazz);
			mHttpKey = key;
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			// The first event parameter is posted as the value of the intent-supplied key: for key
			// k and parameter "12", the body is k=12. The "data" array of the reply becomes a list
			// of mItemClass, which is returned as the event's result.
			String param = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams();
			params.add(this.mHttpKey, param);
			String result = doPost(event, mUrl, params);
			event.addReturnParam(JsonParseUtils.parseArrays(result, "data", mItemClass));
			event.setSuccess(true);
		}
	}

}
