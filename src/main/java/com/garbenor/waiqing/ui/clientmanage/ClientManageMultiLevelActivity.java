/*
 * Displays a multi-level chooser for a client field, loading its entries from a URL passed in by
 * the caller. The URL does two jobs: it is the endpoint, and it is the event code under which
 * GetRunner is registered and which onGetExcuteEventCode returns to the base class. Each request
 * posts the current level's key under the parameter name given by the "httpkey" extra, and parses
 * the response's "list" array into Type items. Single selection and the OK button both finish the
 * choice the same way.
 */
package com.garbenor.waiqing.ui.clientmanage;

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
import com.garbenor.waiqing.ui.common_module.R;

public class ClientManageMultiLevelActivity  extends BaseUserMultiLevelActivity {

	public static final String Extra_Url = "url";
	public static final String Extra_Key = "httpkey";
	
	private String mCode;
	
	/**
	 * Entries from the server carry an id in either "id" or "uid", according to the annotation.
	 * istype decides whether an entry is treated as a department through isDept, and is_no is what
	 * isNoItem reports.
	 */
	@JsonImplementation(idJsonKey = "id,uid")
	public static class Type extends BaseUser{

		private static final long serialVersionUID = 1L;

		public Type(String id) {
			super(id);
		}

		@Override
		public boolean isDept() {
			return istype;
		}

		@Override
		public String getInfo() {
			return "";
		}
		
		boolean istype;
		boolean is_no;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String url = getIntent().getStringExtra(Extra_Url);
		String httpkey = getIntent().getStringExtra(Extra_Key);
		// The URL is reused as the event code, so the registered runner and the code the base
		// executes always match.
		mCode = url;
		
		// The "no result" text is built from the title that is already shown when onCreate runs.
		setNoResultText(getString(R.string.clientmanage_client_field_no_result, mTextViewTitle.getText()));
		
		handleInputData();
		mEventManager.registerEventRunner(mCode, new GetRunner(url, Type.class,httpkey));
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
	protected void onOKBtnClick(View view) {
		handleChooseResult(true);
	}
	
	@Override
	public boolean isNoItem(BaseUser user) {
		return ((Type)user).is_no;
	}
	
	@Override
	protected int initLeftWidth() {
		return SystemUtils.dipToPixel(this, 125);
	}
	
	@Override
	public boolean isChooseBarImageMode() {
		return false;
	}
	
	private static class GetRunner extends SimpleItemBaseRunner{

		private final String mHttpKey;
		
		public GetRunner(String url, Class<?> itemClass,String httpKey) {
			super(url, itemClass);
			mHttpKey = httpKey;
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			// The first event parameter is sent under the caller-supplied key; a key that does not
			// match the server leaves the list empty or unparsed.
			String item = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams();
			params.add(mHttpKey, item);
			String response = doPost(event, mUrl, params);
			event.addReturnParam(JsonParseUtils.parseArrays(response, "list", mItemClass));
			event.setSuccess(true);
		}
	}
}
