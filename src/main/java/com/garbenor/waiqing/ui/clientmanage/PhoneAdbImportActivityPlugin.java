package com.garbenor.waiqing.ui.clientmanage;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ToastManager;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * Adds a tab button that picks a phone contact and hands its fields, keyed by form field, to an
 * OnImportListener.
 */
public class PhoneAdbImportActivityPlugin extends ActivityPlugin<BaseActivity> implements TabButtonClickActivityPlugin{
	
	public static interface OnImportListener{
		public void onPhoneContactImported(HashMap<String,Propertys> map);
	}
	
	/**
	 * Must not collide with request codes used by other plugins on the same activity.
	 */
	private final int REQUEST_CODE_PICK_CONTACT = 4421;
	private int mNameId;
	private String BUTTON_ID = "phone_adb_import";
	private TabButtonAdapter mTabButtonAdapter;
	private boolean mChangeBtnTextAfterImport = true;
	private OnImportListener mListener;
	
	public PhoneAdbImportActivityPlugin(TabButtonAdapter adapter) {
		mTabButtonAdapter = adapter;
	}
	
	public PhoneAdbImportActivityPlugin setNameId(int nameId){
		mNameId = nameId;
		return this;
	}
	
	public PhoneAdbImportActivityPlugin setChangeBtnTextAfterImport(boolean change){
		mChangeBtnTextAfterImport = change;
		return this;
	}
	
	public PhoneAdbImportActivityPlugin setOnImportListener(OnImportListener l){
		mListener = l;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// A value of 0 means no label was set, so the default import label is used.
		if(mNameId == 0){
			mNameId = R.string.clientmanage_adb_import;
		}
		if(mTabButtonAdapter != null){
			mTabButtonAdapter.addItem(BUTTON_ID, mNameId, R.drawable.tab_btn_address);
		}
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info) {
		if(info.getId().equals(BUTTON_ID)){
			requestImport(); 
			return true;
		}
		return false;
	}
	
	public void requestImport(){
		// Returns true when the permission is already granted, so the picker opens at once.
		// Otherwise the picker opens only from the grant callback, and denial does nothing more.
		if(PermissionManager.getInstance().checkAndRequestPermissions(mActivity, 
				new PermissionManager.SimpleRequestPermissionsListener() {
					
					@Override
					protected void onRequestPermissionsResultOk(BaseActivity activity, String permision) {
						super.onRequestPermissionsResultOk(activity, permision);
						jumpContact();
					}
					
					@Override
					protected void onRequestPermissionsResultNo(BaseActivity activity, String permision) {
						super.onRequestPermissionsResultNo(activity, permision);
					}
				},Manifest.permission.READ_CONTACTS)){
			jumpContact();
		}
	}
	
	private void jumpContact(){
		Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// Avoids starting an intent that no installed app can handle.
		if(it.resolveActivity(mActivity.getPackageManager()) != null){
			mActivity.startActivityForResult(it, REQUEST_CODE_PICK_CONTACT);
		}else{
			ToastManager.getInstance(mActivity).show(WUtils.getString(R.string.clientmanage_adb_import_no_contact_app));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pick only counts as a result when it returns a contact URI.
		if(requestCode == REQUEST_CODE_PICK_CONTACT && data != null && data.getData() != null){
			HashMap<String, String> values = ClientManageUtils.getContactInfo(mActivity, data.getData());
			String name = values.get("name");
			// A contact without a name does not call the listener. Instead a dialog offers to pick
			// again.
			if(!TextUtils.isEmpty(name)){
				if(mListener != null){
					// Each map key names the form field, and the Propertys inside hold that
					// field's value.
					HashMap<String, Propertys> map = new HashMap<String, Propertys>();
					Propertys p = new Propertys();
					p.put("name", name);
					map.put("contact_json-name", p);
					
					p = new Propertys();
					String cellphone = values.get("phone1");
					if(cellphone != null && !TextUtils.isEmpty(cellphone)){
						// Strips spaces and dashes, for example "010-1234 5678" becomes
						// "01012345678". A null number is still stored as null.
						cellphone = cellphone.replace(" ", "");
						cellphone = cellphone.replace("-", "");
					}
					p.put("cellphone", cellphone);
					map.put("contact_json-cellphone", p);
					
					p = new Propertys();
					String tel = values.get("phone2");
					if(tel != null && !TextUtils.isEmpty(tel)){
						tel = tel.replace(" ", "");
						tel = tel.replace("-", "");
					}
					p.put("telephone", tel);
					map.put("contact_json-telephone", p);
					
					p = new Propertys();
					p.put("email", values.get("email"));
					map.put("contact_json-mail", p);
					
					p = new Propertys();
					p.put("company", values.get("company"));
					// The company is stored under the "name" field.
					map.put("name", p);

					mListener.onPhoneContactImported(map);
				}
			}else{
				mActivity.showYesNoDialog(R.string.clientmanage_adb_import_redo, R.string.cancel,
						R.string.clientmanage_adb_import_failed, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
									mActivity.startActivityForResult(it, REQUEST_CODE_PICK_CONTACT);
								}
							}
						});
			}
			// The button is relabelled after every returned contact, including ones rejected for
			// having no name.
			if(mChangeBtnTextAfterImport){
				if(mTabButtonAdapter != null){
					mTabButtonAdapter.setTabButtonText(BUTTON_ID, R.string.clientmanage_adb_import_redo);
				}
			}
		}
	}
	
	/**
	 * Opens the fill form with the imported values as defaults. Subclasses can add extras in
	 * onInitBundle, or return false there to cancel the launch.
	 */
	public static class LaunchFillImportListener implements OnImportListener{
		
		private String mFunId;
		private Activity mActivity;
		
		public LaunchFillImportListener(String funId,Activity activity) {
			mActivity = activity;
			mFunId = funId;
		}
		
		@Override
		public void onPhoneContactImported(HashMap<String, Propertys> map) {
			Bundle b = new Bundle();
			if(onInitBundle(b)){
				b.putString("tab_button_type", "adb");
				b.putSerializable("default_values", map);
				FunUtils.launchFillActivity(mActivity, mFunId, b);
			}
		}
		
		protected boolean onInitBundle(Bundle bundle){
			return true;
		}
	}
}
