/*
 * Shows the local user's profile as a sectioned list: an avatar row, personal detail rows filled
 * from the cached vCard and from HTTP_GetUserDetail results, account rows, a tip line and a logout
 * button. Tapping the avatar background opens a camera/album menu, and the chosen local picture is
 * handed to the upload plugin. When the upload finishes, onUploadFinish pushes SettingModifyAvatar
 * with the uploaded URL, and a successful result reloads the local vCard. Logout pushes the Logout
 * event, runs WQApplication.logout on a background thread, then returns to the login activity on
 * the UI thread. The string ids set in onInitAttribute double as the keys that updateUI and
 * onInfoItemClicked use to find rows.
 */
package com.garbenor.waiqing.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.baseui.WQUIProvider;
import com.garbenor.waiqing.model.Sex;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.ui.XUploadFileActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingUserInfoActivity extends PullToRefreshTabButtonActivity implements View.OnClickListener,
		UploadFileHandler.OnUploadListener, WQUIProvider.LaunchCameraPreviewInterface{
	
    /**
     * Posts the event's HashMap parameter as form fields to URLUtils.Logout and attaches the
     * response as the event's return value; the event counts as successful whenever doPost returns
     * without throwing.
     */
    static class logoutRunner extends XHttpRunner{
		
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams rp = new RequestParams(event.findParam(HashMap.class));
			event.addReturnParam(doPost(event, 
					URLUtils.Logout, 
					rp));
			event.setSuccess(true);
		}
	}

	/**
	 * Single-row adapter for the avatar and name header, whose view is inflated once in the
	 * constructor and reused for every call.
	 */
	class AvatarInfoItemAdapter extends BaseAdapter{
		
		View mConvertView;

		public AvatarInfoItemAdapter(Context context){
			mConvertView = SystemUtils.inflate(context, R.layout.setting_adapter_avatar_info_item);
			// Fills the activity's @ViewInject fields (avatar image, name text and both background
			// views) from views inside this row, which is where the fields used in onCreate get
			// their views.
			FinalActivity.initInjectedView(context, mConvertView);
		}
		
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return "head";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Ignores convertView and always returns the one prebuilt view, which works because
			// getCount is fixed at 1.
			return mConvertView;
		}
		
	}
	
	@ViewInject(idString="ivAvatar")
	ImageView mImageViewAvatar;
	@ViewInject(idString="tvInfo")
	TextView mTextViewName;
	@ViewInject(idString="viewBgAvatar")
	View mViewBgAvatar;
	@ViewInject(idString="viewBgName")
	View mViewBgName;
	protected XUploadFileActivityPlugin mUploadHelper;
	
	/**
	 * Each id is a string resource used both as a row label and as the key that updateInfoItem and
	 * equalTextId match rows on.
	 */
	int mInfoItemUserAdavarId;
	int mInfoItemNameId;
	int mInfoItemSexId;
	int mInfoItemDeptId;
	int mInfoItemDutiesId;
	int mInfoItemMobileId;
	int mInfoItemTelId;
	int mInfoItemAccountId;
	int mInfoItemChangePassId;
	
	SectionAdapter mSectionAdapter;
	
	/**
	 * Local path of the last chosen picture, set in onPictureChoosed; onUploadFinish uses it to
	 * look up the uploaded URL, and a successful avatar change removes that mapping.
	 */
	String mToUploadFilePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		disableRefresh();
		mIsCropPhotoSquare = true;
		findViewById(R.id.prlv).setBackgroundColor(getResources().getColor(R.color.bg_color_version2));
		// Fills the detail rows from the locally cached vCard so the screen shows data before the
		// server answers.
		updateUI((UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), true));
		// Subscribes to user-detail results so the rows refresh when a newer detail arrives in
		// onEventRunEnd.
		addAndManageEventListener(WQEventCode.HTTP_GetUserDetail);
		VCardProvider.getInstance().setAvatar(mImageViewAvatar, IMKernel.getLocalUser());
		VCardProvider.getInstance().setName(mTextViewName, IMKernel.getLocalUser());
		
		mViewBgAvatar.setOnClickListener(this);
		mViewBgName.setOnClickListener(this);
		mImageViewAvatar.setOnClickListener(this);
		
		mUploadHelper = new XUploadFileActivityPlugin(this).setShowProgress(false);
		registerPlugin(mUploadHelper);
		
		// The avatar change uses a generic SimpleRunner, logout uses logoutRunner, and the
		// activity also listens for Logout results.
		mEventManager.registerEventRunner(URLUtils.SettingModifyAvatar, new SimpleRunner(URLUtils.SettingModifyAvatar));
		mEventManager.registerEventRunner(URLUtils.Logout, new logoutRunner());
		mEventManager.addEventListener(URLUtils.Logout, this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mTitleTextStringId = R.string.setting_user_info;
		mInfoItemUserAdavarId = R.string.user_info_avatar;
		mInfoItemNameId = R.string.user_info_name;
		mInfoItemSexId = R.string.user_info_sex;
		mInfoItemDeptId = R.string.user_info_dept;
		mInfoItemDutiesId = R.string.user_info_duties;
		mInfoItemMobileId = R.string.mobile;
		mInfoItemTelId = R.string.user_info_tel;
		mInfoItemAccountId = R.string.user_info_account;
		mInfoItemChangePassId = R.string.user_info_change_pass;
		
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		// Each section is preceded by a 10dp blank spacer.
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		AvatarInfoItemAdapter avatarInfoItemAdapter = new AvatarInfoItemAdapter(this);
		mSectionAdapter.addSection(avatarInfoItemAdapter);
		
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		InfoItemAdapter baseInfoItemAdapter = new InfoItemAdapter();
		baseInfoItemAdapter.setDefaultViewProvider(new SettingViewProvider());
		baseInfoItemAdapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemSexId));
		baseInfoItemAdapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemDeptId));
		baseInfoItemAdapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemDutiesId));
		baseInfoItemAdapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemMobileId));
		baseInfoItemAdapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemTelId));
		mSectionAdapter.addSection(baseInfoItemAdapter);
		
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		InfoItemAdapter accountInfoItemAdapter = new InfoItemAdapter();
		accountInfoItemAdapter.setDefaultViewProvider(new SettingViewProvider());
		// The account row shows the stored "httpuser" preference, or an empty string when none is
		// saved.
		accountInfoItemAdapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemAccountId)
				.info(SharedPreferenceDefine.getStringValue("httpuser", "")));
		// Added by string id only; taps on it are routed through onInfoItemClicked.
		accountInfoItemAdapter.addItem(mInfoItemChangePassId);
		
		mSectionAdapter.addSection(accountInfoItemAdapter);
		
		mSectionAdapter.addSection(new TipTextAdapter());
		mSectionAdapter.addSection(new LogoutBtnAdapter());
		
		return mSectionAdapter;
	}
	
	void updateUI(UserDetail details){
		if(details != null){
			String[] asexs = getResources().getStringArray(R.array.sexes);
			// Gender maps to the first entry of R.array.sexes when it equals MALE and to the
			// second otherwise; for example, "MALE" gives asexs[0].
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemSexId
					, Sex.valueOf(details.gender).equals(Sex.MALE)?asexs[0]:asexs[1]);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemDeptId, details.dept_name);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemDutiesId, details.duty_name);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemMobileId, details.phone);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemTelId, details.telephone);
		}
	}

	/**
	 * The menu listener dispatches on the tapped position (0 = camera, 1 = album), not on the menu
	 * ids 1 and 2, so reordering the list changes which action runs.
	 */
	@Override
	public void choosePhoto(final boolean isCrop, String path) {
		// Stored in a field so the dialog callback, which runs later, reads the same crop flag.
		mIsChoosePhotoCrop = isCrop;
		
		
		Context context = getDialogContext();
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(1, R.string.photograph));
		menus.add(new Menu(2, R.string.choose_from_albums));
		MenuFactory.getInstance().showMenu(context, menus, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==0){
					launchCameraPhoto(mIsChoosePhotoCrop);
				}else if(which==1){
					launchPictureChoose(mIsChoosePhotoCrop);
				}
			}
		});
	}	
	
	@Override
	protected void onPictureChoosed(String data, String outPut) {
		super.onPictureChoosed(data, outPut);
		List<UploadFileHandler.FileInfo> filePaths = new ArrayList<UploadFileHandler.FileInfo>();
		// Only local paths are queued for upload. For a path starting with "http", an empty list
		// is still sent to requestUpload, and mToUploadFilePath keeps its previous value.
		if(!data.startsWith("http")){
			UploadFileHandler.FileInfo fileInfo = new UploadFileHandler.FileInfo(data,"1");
			filePaths.add(fileInfo);
			mToUploadFilePath = data;
		}
		mUploadHelper.setFileInfo(filePaths);
		mUploadHelper.requestUpload();
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View view) {
		super.onInfoItemClicked(item, view);
		
		// Only the change-password row navigates; other rows are left to the base class.
		if(item.equalTextId(mInfoItemChangePassId)){
			SystemUtils.launchActivity(this, SettingChangePassActivity.class);
		}
	}

	@Override
	// 头像
	public void onClick(View view) {
		// Tapping the avatar background starts the photo picker through the no-argument
		// choosePhoto overload.
		if(view.getId()==R.id.viewBgAvatar){
			choosePhoto();
		}else if(view.getId() == R.id.ivAvatar){
			// isSettedAvatar always returns true, so tapping the avatar image always opens
			// LookAvatarActivity.
			if(isSettedAvatar()){
				startActivity(new Intent(this, LookAvatarActivity.class));
			}
		}
	}

	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Asks the cropper for a 200 by 200 pixel output, which matches the square crop enabled in
		// onCreate.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
	}

	@Override
	public void onUploadFinish() {
		// Sends the server the URL the upload plugin recorded for the local path; when no local
		// path was chosen, it only logs.
		if(mToUploadFilePath!=null){
			pushEvent(URLUtils.SettingModifyAvatar
					,new HttpMapValueBuilder()
					.put("avatar", mUploadHelper.getUrl(mToUploadFilePath)).build());
		}else{
			Log.e("DEBUG","filePath is empty");
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.isEventCode(URLUtils.SettingModifyAvatar)){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_modify_success);
				// Reloads the local user's vCard so the new avatar replaces the cached one.
				VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), true);
				try{
					// Drops the path-to-URL mapping after success; any failure there is only
					// printed, so the success toast still stands.
					if(mToUploadFilePath!=null)
					mUploadHelper.removeUrl(mToUploadFilePath);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else if(event.getEventCode() == WQEventCode.HTTP_GetUserDetail
				&& event.isSuccess()
				&& IMKernel.getLocalUser().equals(event.getParamAtIndex(0))){
			UserDetail details = event.findReturnParam(UserDetail.class);
			updateUI(details);
		}
	}
	
	public void launchLoginActivity(){
		SystemUtils.launchActivity(this, WQApplication.getLoginClass());
	}
	
	private boolean isSettedAvatar() {
		return true;
	}

	/**
	 * Logout row built once when convertView is null; the button text comes from a
	 * LoginOutBtnPlugin when one provides non-empty text, and falls back to
	 * R.string.setting_login_out otherwise.
	 */
	private class LogoutBtnAdapter extends HideableAdapter{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				TextView tvLogout = new TextView(parent.getContext());
				convertView = tvLogout;
				tvLogout.setBackgroundResource(R.drawable.selector_list_item_bg);
				((TextView) convertView).setMinHeight(WUtils.dipToPixel(60));
				
				// only the first registered plugin supplies the button text
				String button = null;
				for(LoginOutBtnPlugin plugin : XApplication.getManagers(LoginOutBtnPlugin.class)){
					button = plugin.getBtnText();
					break;
				}
				if(TextUtils.isEmpty(button)){
					tvLogout.setText(R.string.setting_login_out);
				}else{
					tvLogout.setText(button);
				}
				SystemUtils.setTextColorResId(tvLogout, R.color.red);
				tvLogout.setGravity(Gravity.CENTER);
				tvLogout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvLogout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String dialog_msg = null;
						// Unlike the button text, keeps scanning plugins until one returns a
						// non-empty message, and falls back to the default string after the loop.
						for(LoginOutBtnPlugin plugin : XApplication.getManagers(LoginOutBtnPlugin.class)){
							dialog_msg =  plugin.getDialogMsg();
							if(!TextUtils.isEmpty(dialog_msg)){
								break;
							}
						}
						if(TextUtils.isEmpty(dialog_msg)){
							dialog_msg = getString(R.string.setting_login_out_dialog_msg);
						}
						
						showYesNoDialog(R.string.ok, R.string.cancel, dialog_msg, 
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(which == DialogInterface.BUTTON_POSITIVE){
											// The Logout request is pushed without waiting for its
											// result; the local logout then runs off the UI
											// thread, and the progress dialog is dismissed and the
											// login screen opened back on the UI thread.
											mEventManager.pushEvent(URLUtils.Logout);
											
											setIsXProgressFocusable(true);
											showXProgressDialog();
								    		WQApplication.runOnBackground(new Runnable() {
												@Override
												public void run() {
													WQApplication.logout();
													WQApplication.runOnUIThread(new Runnable() {
														
														@Override
														public void run() {
															dismissXProgressDialog();
															launchLoginActivity();
														}
													});
												}
											});								
										}
									}
								});
					}
				});
			}
			return convertView;
		}
		
	}
	
	/**
	 * Static tip row with an info icon on its left: 12dp left padding, 10dp top and 18dp bottom,
	 * with the bottom value converted without a context.
	 */
	private static class TipTextAdapter extends HideableAdapter{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				Context context = parent.getContext();
				TextView tvTips = new TextView(context);
				convertView = tvTips;
				tvTips.setText(R.string.user_info_extra_info);
				tvTips.setTextColor(0xff849ca6);
				tvTips.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_info, 0, 0, 0);
				tvTips.setCompoundDrawablePadding(SystemUtils.dipToPixel(context, 2));
				tvTips.setPadding(SystemUtils.dipToPixel(context, 12), SystemUtils.dipToPixel(context, 10), 0, WUtils.dipToPixel(18));
			}
			return convertView;
		}
	}
	
	/**
	 * Fills the shared setting_item layout and looks its children up on every call instead of
	 * caching them; the arrow is shown only when the item's mShowArrow is set.
	 */
	private static class SettingViewProvider implements InfoItemAdapter.FillItemViewProvider{
		
		@Override
		public View getView(int position, InfoItemAdapter.InfoItem info, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.setting_item);
			}
			
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			TextView tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
			View ivArrow = convertView.findViewById(R.id.ivArrow);
			
			tvName.setText(info.mName);
			tvInfo.setText(info.mInfo);
			if(info.mShowArrow){
				ivArrow.setVisibility(View.VISIBLE);
			}else{
				ivArrow.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}

	/**
	 * Both camera-preview hooks answer false.
	 */
	@Override
	public boolean userPreview() {
		return false;
	}

	@Override
	public boolean onHandleCompress(String filePath, boolean isCompress) {
		return false;
	}
}
