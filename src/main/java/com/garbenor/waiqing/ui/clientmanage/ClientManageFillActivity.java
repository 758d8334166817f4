/*
 * Client add and edit form built on FillActivity, whose fields come from the function
 * configuration for the current function id. Add and modify requests go through AddRunner,
 * registered under each URL as its event code. Server errors for those two events are matched by
 * error id. One path shows a dialog, another strips rejected ids from the selected fields and then
 * falls back to the base handler. Fields can also be filled from phone contacts or a scanned card
 * through two import plugins that call back into this class.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SureSubmitDialogSubmitIntercepter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClientManageFillActivity extends FillActivity
	implements PhoneAdbImportActivityPlugin.OnImportListener,ScanImportActivityPlugin.OnScanImportListener{
	
	public static final String TAB_BUTTON_TYPE_ADB = "adb";
	public static final String TAB_BUTTON_TYPE_SCAN = "scan";
	
	public static final String EXTRA_TAB_BUTTON_TYPE = "tab_button_type";
	public static final int REQUEST_CODE_PICK_CONTACT = 2235;
	public static final int REQUEST_CODE_SCAN_CARD = 3001;
	
	/**
	 * Posts the HashMap parameter carried by the event. It returns three parameters in this order:
	 * status, a ClientManage, and a Company, both built from the same response.
	 */
	private static class AddRunner extends SimpleRunner{
		public AddRunner(String httpUrl) {
			super(httpUrl);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			JSONObject jsonObject = doPost(event, mUrl, params);
			// On modify the request carries an id, and copying it into the response gives the
			// built ClientManage that id; on add the response is used as returned.
			if(TextUtils.isEmpty(params.getUrlParams("id")) == false){
				jsonObject.put("id", params.getUrlParams("id"));
			}
			int status = jsonObject.getInt("status");
			
			ClientManage clientManage = JsonParseUtils.buildObject(ClientManage.class, jsonObject);
			// The contact person's position, name and phone arrive nested in contact_json and are
			// lifted to the top-level fields.
			if(clientManage.contact_json != null){
				clientManage.position = clientManage.contact_json.position;
				clientManage.name = clientManage.contact_json.name;
				clientManage.cellphone = clientManage.contact_json.cellphone;
			}
			event.addReturnParam(status);
			event.addReturnParam(clientManage);
			event.addReturnParam(JsonParseUtils.buildObject(Company.class, jsonObject));
			event.setSuccess(true);
		}
	}
	
	/**
	 * Passing a client opens the form on that client's data, with the move_client flag taken from
	 * its auth when present; passing null opens an empty form.
	 */
	public static void launch(Activity activity,ClientManage clientmanage){
		Intent intent = new Intent(activity,ClientManageFillActivity.class);
		if(clientmanage != null){
			intent.putExtra("data", clientmanage);
			if(clientmanage.auth != null){
				intent.putExtra("move_client", clientmanage.auth.move_client);
			}
		}
		
		activity.startActivity(intent);
	}
	
	/**
	 * Opens nothing unless buildLaunchBundle returns a bundle, so a missing or non-adding auth
	 * stops the launch.
	 */
	public static void launch(Activity activity,String funId,ClientManageActivity.Auth auth){
		Bundle bundle = buildLaunchBundle(auth);
		if(bundle != null){
			Intent intent = new Intent(activity,ClientManageFillActivity.class);
			bundle.putString("fun_id", funId);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Returns null without a message when auth is null, and null with a toast when auth forbids
	 * adding; otherwise it returns a bundle carrying only move_client.
	 */
	public static Bundle buildLaunchBundle(ClientManageActivity.Auth auth){
		if(auth != null){
			if(auth.add){
				Bundle bundle = new Bundle();
				bundle.putBoolean("move_client", auth.move_client);
				return bundle;
			}else{
				ToastManager.getInstance(XApplication.getApplication()).show(R.string.clientmanage_can_not_add);
			}
		}
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both import plugins put buttons on the shared tab adapter and report filled values back
		// through the listener methods at the end of this class.
		ScanImportActivityPlugin scanImportActivityPlugin = new ScanImportActivityPlugin(mTabButtonAdapter);
		scanImportActivityPlugin.setNameId(R.string.clientmanage_scan_vcard)
			.setOnScanImportListener(this);
		registerPlugin(scanImportActivityPlugin);
		
		PhoneAdbImportActivityPlugin phoneAdbImportActivityPlugin = new PhoneAdbImportActivityPlugin(mTabButtonAdapter);
		phoneAdbImportActivityPlugin.setNameId(R.string.clientmanage_adb_import)
			.setOnImportListener(this);
		registerPlugin(phoneAdbImportActivityPlugin);
		
		registerPlugin(new SureSubmitDialogSubmitIntercepter());
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
		
		// The URL doubles as the event code, so pushAddEvent, pushModifyEvent and the error
		// handler all find the runner by the same string.
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageAdd, new AddRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageAdd));
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageModify, new AddRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageModify));
	}
	
	@Override
	public void onAddFieldsItem() {
		FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).onCreateFillFieldsItem(this);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
	
	@Override
    protected void pushAddEvent() {
		pushEventSuccessFinish(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageAdd, 
				R.string.toast_add_success, buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageModify, 
				R.string.toast_modify_success, buildHttpValuesByFillProvider());
	}
	
	/**
	 * Passes a flag that picks the "cannot add" or "cannot modify" text for dialogs; errors from
	 * other events go straight to the base handler.
	 */
	@Override
	protected void onHandleXHttpException(Event e, XHttpException exception) {
		if(e.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageAdd)){
			onHandleXHttpException(e, exception,true);
		}else if(e.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageModify)){
			onHandleXHttpException(e, exception,false);
		}else{
			super.onHandleXHttpException(e, exception);
		}
	}
	

	
	@Override
	public void onInfoItemAdded(InfoItemAdapter obj, InfoItemAdapter.InfoItem infoItem) {
		// Limits the nested contact phone field to 15 characters before the base class handles the
		// item.
		if("contact_json-cellphone".equals(infoItem.getId())){
			infoItem.editInputFilter(WUtils.buildLengthInputFilter(15));
		}
		super.onInfoItemAdded(obj, infoItem);
	}

	private void onHandleXHttpException(Event e, XHttpException exception , boolean isAdd) {
		if(exception instanceof XHttpException){
			XHttpException xHttpException = exception;
			// For error id 11001 the error body's id and the request's name parameter are captured
			// for the dialog's button.
			if(xHttpException.getErrorId() == 11001){
				final String id = xHttpException.getJSONObjectWrapper().getJSONObject().optString("id");
				final String name = new RequestParams( ((HashMap<?, ?>)e.findParam(HashMap.class))).getUrlParams("name");
				if(id != null){
					showYesNoDialog(getString(R.string.close),getString(R.string.clientmanage_client_look_the_customer), xHttpException.getMessage(), 0, isAdd?getString(R.string.clientmanage_client_cannot_add):getString(R.string.clientmanage_client_cannot_modify), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the negative button does anything: it opens
							// ClientManageDetailActivity for the id and name from the error; the
							// other button just closes.
							if(which == DialogInterface.BUTTON_NEGATIVE){
								SystemUtils.launchIDAndNameActivity(ClientManageFillActivity.this, ClientManageDetailActivity.class, id, name);
							}
						}
					});
				}
			}else if(xHttpException.getErrorId() == 11002 || xHttpException.getErrorId() == 11003){
				// Error ids 11002 and 11003 show the server message with only a close button and
				// no listener.
				showYesNoDialog(getString(R.string.close), null, xHttpException.getMessage(), 0, isAdd?getString(R.string.clientmanage_client_cannot_add):getString(R.string.clientmanage_client_cannot_modify), null);
			}else if(xHttpException.getErrorId() == 10291){
				// Error id 10291 is handled by onHandleExceptionChoose, which also runs the base
				// handler afterwards.
				onHandleExceptionChoose(e, xHttpException);
			}else{
				super.onHandleXHttpException(e, exception);
			}
		}
	}
	
	// Removes the ids listed per field in the error's "msg" from the matching selections
	protected void onHandleExceptionChoose(Event e, XHttpException xHttpException){
		try{
			// The msg value is itself a JSON string, parsed into a map from field id to a
			// comma-separated list of ids to drop.
			String sUsers = xHttpException.getJSONObjectWrapper().getJSONObject().optString("msg");
			JSONObject jsonObject = new JSONObject(sUsers);
			List<FieldsItem> list = getAllFieldsItem();
			for(FieldsItem fieldsItem : list){
				if(jsonObject.has(fieldsItem.getId())){
					DataContext dataContext = getDataContext(fieldsItem.getId());
					if(dataContext != null){
						String ss = dataContext.getId();
						String ss2 = dataContext.showString;
						
						
						// id and showString are parallel comma-separated lists, and entries are
						// removed at the same index in both to keep each id paired with its label.
						String [] aId = ss.split(",");
						String [] aShowstring = ss2.split(",");
						
						String sDels = jsonObject.getString(fieldsItem.getId());
						String [] deleteUserIds = sDels.split(",");
						List<String> listIds = new ArrayList<String>(Arrays.asList(aId));
						List<String> listShows = new ArrayList<String>(Arrays.asList(aShowstring));
						ArrayList<BaseUser> listUser = (ArrayList<BaseUser>) dataContext.getItems(BaseUser.class);
						
						// Example: with id "a,b,c", showString "A,B,C" and msg {"field":"b"},
						// index 1 is removed, so the lists become [a,c] and [A,C] and user b
						// leaves the item list.
						for(String s : deleteUserIds){
							for(int i = 0;i < aId.length;i++){
								if(s.equals(aId[i])){
									// indexOf looks in the shrinking list rather than aId, so the
									// position stays correct after earlier removals.
									int indexOf = listIds.indexOf(s);
									listIds.remove(indexOf);
									listShows.remove(indexOf);
									if(listUser != null){
										for(BaseUser user : listUser){
											if(user.getId().equals(s)){
												// The break right after remove stops the for-each
												// loop from going on over the list it just changed.
												listUser.remove(user);
												break;
											}
										}
									}
								}
							}
						}
						// The reduced lists are written back to the DataContext, which updateItem
						// then pushes into the field.
						dataContext.id = WUtils.arrayToHttpValue(listIds);
						dataContext.showString = WUtils.arrayToHttpValue(listShows);
						dataContext.setItem(listUser);
						
						updateItem(fieldsItem.getId(), dataContext);
						
					}
				}
			}
		}catch(Exception ee){
			// A parse or lookup failure only prints the error; the finally block still runs the
			// base handler in both cases.
			ee.printStackTrace();
		}finally{
			super.onHandleXHttpException(e, xHttpException);
		}
	}
	
	/**
	 * Each imported key is treated as a field id; keys with no matching field are skipped.
	 */
	@Override
	public void onPhoneContactImported(HashMap<String, Propertys> maps) {
		Iterator<Map.Entry<String, Propertys>> iterator = 
			maps.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Propertys> entry = iterator.next();
			FieldsItem item = getFieldsItem(entry.getKey());
			if(item != null){
				item.updateFieldsItemValue(this, entry.getValue());
			}
		}
		// Runs once after all fields are updated, so the empty-field check sees every imported
		// value.
		checkInfoItemEmpty();
	}

	/**
	 * Same steps as onPhoneContactImported, with the values taken from a scanned card.
	 */
	@Override
	public void onScanImported(HashMap<String, Propertys> maps) {
		Iterator<Map.Entry<String, Propertys>> iterator = 
			maps.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Propertys> entry = iterator.next();
			FieldsItem item = getFieldsItem(entry.getKey());
			if(item != null){
				item.updateFieldsItemValue(this, entry.getValue());
			}
		}
		checkInfoItemEmpty();
	}
}
