/*
 * Screen for adding or editing a client contact. The mode depends on whether the intent carries a
 * "data" extra, which launch sets. onAddFieldsItem puts the fixed fields into a
 * CustomFieldsBuilder through buildFillItem, and onInitValue then loads custom fields into that
 * same builder. When adding, scan and phone-contact imports fill fields by key. Saving pushes an
 * event to the add or modify URL, and the runners registered in onCreate post the values and
 * return the contact as ContactsDetail and Adb objects.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.EmptyFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddClientAddressBooksActivity extends FillActivity implements PhoneAdbImportActivityPlugin.OnImportListener,
		ScanImportActivityPlugin.OnScanImportListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Scan and phone-contact import are offered only when adding, that is, when there is no
		// "data" extra.
		if(!isModify()){
			registerPlugin(new ScanImportActivityPlugin(mTabButtonAdapter)
					.setOnScanImportListener(this));
			registerPlugin(new PhoneAdbImportActivityPlugin(mTabButtonAdapter)
					.setOnImportListener(this));
		}
		
		// Both URLs come from the provider for this activity's function id and serve as event
		// codes. pushAddEvent and pushModifyEvent use the same provider fields, which is how their
		// events reach these runners.
		String mModifyUrl = ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ModifyClientAddressBooks;
		String mAddUrl = ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).AddClientAddressBooks;
		mEventManager.registerEventRunner(mModifyUrl, new ModifyRunner(mModifyUrl));
		mEventManager.registerEventRunner(mAddUrl, new AddRunner(mAddUrl));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
        if (isModify()) {
			ba.mTitleTextStringId = R.string.clientmanage_modify_contact;
		} else {
			ba.mTitleTextStringId = R.string.add_contact;
		}
	}
	
	/**
	 * The detail goes in under "data", which is what isModify checks. Even a null detail stores
	 * the key, so the screen still opens in modify mode.
	 */
	public static void launch(Activity activity,ClientManageContactsDetailActivity.ContactsDetail contactsDetail){
		Intent intent = new Intent(activity, AddClientAddressBooksActivity.class);
		intent.putExtra("data", contactsDetail);
		activity.startActivity(intent);
	}
	
	/**
	 * Kept in a field so that onInitValue can load custom fields into the same builder that built
	 * the fixed items.
	 */
	private FieldsBuildHandler.FieldsBuilder mListener;
	@Override
	protected void onAddFieldsItem() {
		// An empty builder is set as the custom-fields builder. The real custom fields come later
		// in onInitValue through mListener.
		setUseCustomFields(new EmptyFieldsBuilder());
		mListener = new CustomFieldsBuilder(this, mSectionAdapter);
		buildFillItem(mListener);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
	
	/**
	 * Static, and uses only the builder passed in, so it reads no state of this activity.
	 */
	public static void buildFillItem(FieldsBuildHandler.FieldsBuilder listener){
		new SimpleFieldsItem("name", R.string.user_info_name)
			.setSimpleHttpValueProvider()
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("name"){
				@Override
				public DataContext createDataContext(Propertys obj) {
					// Besides the name, the data context carries the source's is_major flag as its
					// item.
					DataContext dc = super.createDataContext(obj);
					dc.setItem(obj.getBooleanValue("is_major"));
					return dc;
				}
			})
			.setUseEdit()
			.addToBuild(listener);
		
		
		// The company field holds two values, cli_id and company name. It has no edit box and is
		// picked in CompanyChooseTabActivity.
		new SimpleFieldsItem("cli_id",R.string.company)
		.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("cli_id",
				"company"))
        .setFillInfoBuilder(new FillActivity.FillInfoBuilder()
        		.httpProvider(new FillActivity.TwoParamFillDataContextHttpValueProvider("cli_id", 
        				"company"))
        		.launchClass(CompanyChooseTabActivity.class))
        .addToBuild(listener);
		
		new SimpleFieldsItem("position", R.string.post)
			.setSimpleValuesDataContextCreator()
			.setSimpleHttpValueProvider("")
			.setUseEdit()
			.setCanEmpty(true)
			.addToBuild(listener);
		
		// Opens a numeric keyboard. It is not marked as allowed to be empty, unlike the other text
		// fields after it. Its 15-character limit is set in onInfoItemAdded.
		new SimpleFieldsItem("cellphone", R.string.mobile)
		    .setSimpleValuesDataContextCreator()
		    .setSimpleHttpValueProvider("")
			.setUseEdit(InputType.TYPE_CLASS_NUMBER)
			.addToBuild(listener);
		
		new SimpleFieldsItem("telephone", R.string.phone)
		    .setSimpleValuesDataContextCreator()
		    .setSimpleHttpValueProvider("")
			.setUseEdit(InputType.TYPE_CLASS_PHONE)
			.setCanEmpty(true)
			.addToBuild(listener);
		
		new SimpleFieldsItem("fax", R.string.fax)
			.setSimpleValuesDataContextCreator()
			.setSimpleHttpValueProvider("")
			.setUseEdit(InputType.TYPE_CLASS_PHONE)
			.setCanEmpty(true)
			.addToBuild(listener);
		
		new SimpleFieldsItem("qq", "QQ")
			.setSimpleValuesDataContextCreator()
			.setSimpleHttpValueProvider("")
			.setUseEdit(InputType.TYPE_CLASS_NUMBER)
			.setCanEmpty(true)
			.addToBuild(listener);
		
		// The item id is "mail", but its value is read and sent under the key "email".
		new SimpleFieldsItem("mail", R.string.email)
			.setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("email")
			   .setEmptyDefaultValue(""))
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("email"))
			.setUseEdit(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
			.setCanEmpty(true)
			.addToBuild(listener);
		
		new SimpleFieldsItem("weixin", R.string.weixin)
			.setSimpleValuesDataContextCreator()
			.setSimpleHttpValueProvider("")
			.setUseEdit()
			.setCanEmpty(true)
			.addToBuild(listener);
		
		new SimpleFieldsItem("remark", R.string.remark)
			.setSimpleValuesDataContextCreator()
			.setSimpleHttpValueProvider("")
			.setUseEdit()
			.setCanEmpty(true)
			.addToBuild(listener);
	}
	
	@Override
	public void onInfoItemAdded(InfoItemAdapter adapter, InfoItemAdapter.InfoItem infoItem) {
		// Limits only the cellphone input to 15 characters. Other items pass through unchanged.
		if("cellphone".equals(infoItem.getId())){
			infoItem.editInputFilter(WUtils.buildLengthInputFilter(15));
		}
		super.onInfoItemAdded(adapter, infoItem);
	}
	
	@Override
	protected void onInitValue() {
		super.onInitValue();
		// Uses mListener, so it depends on onAddFieldsItem having run first.
		getCustomFieldsHandler().loadCustomFields(getSubCustomFields(), mListener);
		// The extra defaults to true. A caller that passes false locks the company field, so the
		// contact stays under the company it was given.
		if(!getIntent().getBooleanExtra("cli_can_fill", true)){
		    FieldsItem fieldsItem = getFieldsItem("cli_id");
    	    if (fieldsItem != null) {
    	    	fieldsItem.setCanFill(false);
    		}
		}
	}
	
	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).AddClientAddressBooks, 
				R.string.clientmanage_add_contact_success, buildHttpValuesByFillProvider());
	}

	@Override
	protected void pushModifyEvent() {
		// Adds the contact id from the detail, if there is one. The detail is also passed with the
		// event, so ModifyRunner can find it by class.
		HashMap<String, String> values = buildHttpValuesByFillProvider();
		ClientManageContactsDetailActivity.ContactsDetail detail = (ClientManageContactsDetailActivity.ContactsDetail) getIntent().getSerializableExtra("data");
		if (detail!=null) {
			values.put("id", detail.getId());
		}
		pushEventSuccessFinish(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ModifyClientAddressBooks, 
				R.string.toast_modify_success, values,detail);
	}

    @Override
    public boolean isModify() {
        return getIntent().hasExtra("data");
    }
    
    @Override
	public void onPhoneContactImported(HashMap<String, Propertys> map) {
		for(Map.Entry<String, Propertys> entry : map.entrySet()){
			String key = entry.getKey();
			if(key.startsWith("contact_json")){
				String id = key.split("-")[1];
				FieldsItem fieldsItem = getFieldsItem(id);
				if(fieldsItem!=null){
					fieldsItem.updateFieldsItemValue(this, entry.getValue());
				}
			}
		}
		// The empty state is checked once, after all imported values are in.
		checkInfoItemEmpty();
	}
	
	@Override
	public void onScanImported(HashMap<String, Propertys> map) {
		for(Map.Entry<String, Propertys> entry : map.entrySet()){
			String key = entry.getKey();
			if(key.startsWith("contact_json")){
				String id = key.split("-")[1];
				FieldsItem fieldsItem = getFieldsItem(id);
				if(fieldsItem!=null){
					fieldsItem.updateFieldsItemValue(this, entry.getValue());
				}
			}
		}
		checkInfoItemEmpty();
	}
	
	/**
	 * Returns, in order: cli_id from the response, cli_id from the original detail, and then
	 * ContactsDetail and Adb built from the submitted values.
	 */
	private static class ModifyRunner extends SimpleRunner {
		public ModifyRunner(String eventCode) {
			super(eventCode);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			// The value map is looked up by class, so the event must carry exactly the HashMap
			// that pushModifyEvent builds.
			HashMap<String, String> values = (HashMap<String, String>) event.findParam(HashMap.class);
			RequestParams params = new RequestParams(values);
			JSONObject json = doPost(event, mUrl, params);
			String cli_id = json.getString("cli_id");
			event.addReturnParam(cli_id);
			JSONObject dataJson = new JSONObject(values);
			ClientManageContactsDetailActivity.ContactsDetail cd = event.findParam(ClientManageContactsDetailActivity.ContactsDetail.class);
			// is_major is not a form field, so it is copied from the original detail. cli_id is
			// taken from the detail only when the form did not send one.
			dataJson.put("is_major", cd.is_major);
			if(!dataJson.has("cli_id")){
			    dataJson.put("cli_id", cd.cli_id);
			}
			event.addReturnParam(cd.cli_id);
			event.addReturnParam(JsonParseUtils.buildObject(ClientManageContactsDetailActivity.ContactsDetail.class, dataJson));
			event.addReturnParam(JsonParseUtils.buildObject(ClientAddressBooksActivity.Adb.class, dataJson));
			event.setSuccess(true);
		}
	}
	
	private static class AddRunner extends SimpleRunner {
		public AddRunner(String eventCode) {
			super(eventCode);
		}
		
		/**
		 * Uses the map at index 0 and returns cli_id from the submitted values, then
		 * ContactsDetail and Adb built from the response.
		 */
		@Override
		public void onEventRun(Event event) throws Exception {
			HashMap<String, String> map = (HashMap<String, String>) event.getParamAtIndex(0);
			RequestParams params = new RequestParams(map);
			JSONObject json = doPost(event, mUrl, params);
			// The response is filled in with the submitted name, gender, position and company so
			// the built objects have them. For a key missing from the map, JSONObject.put with
			// null removes that key instead.
			json.put("name", map.get("name"));
			json.put("gender", map.get("gender"));
			json.put("position", map.get("position"));
			json.put("company", map.get("company"));
			event.addReturnParam(map.get("cli_id"));
			event.addReturnParam(JsonParseUtils.buildObject(ClientManageContactsDetailActivity.ContactsDetail.class, json));
			event.addReturnParam(JsonParseUtils.buildObject(ClientAddressBooksActivity.Adb.class, json));
			event.setSuccess(true);
		}
	}
}
