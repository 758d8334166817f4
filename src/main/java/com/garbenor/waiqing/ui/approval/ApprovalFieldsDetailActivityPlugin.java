/*
 * Adds approve, reject and modify actions to an approval detail screen hosted by DetailActivity.
 * onUpdateUI stores the item's process detail in mDetail, shows or hides the approval buttons, and
 * adds or hides the Modify tab. Pass and reject buttons or tabs open one of three dialogs, each
 * built on first use. Confirming a dialog turns the choice and the suggestion text into a request
 * map with buildApprovalHttpValues and pushes the approve event. AgreeRunner posts that map and
 * mirrors the result onto the local item, and onHandleEventEnd refreshes the screen when the
 * returned item matches mDetail.
 */
package com.garbenor.waiqing.ui.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each implemented interface is a hook that DetailActivity or BaseActivity calls: text changes,
 * custom-field setup, tab clicks, dialog view clicks, event completion and UI updates.
 */
public class ApprovalFieldsDetailActivityPlugin extends ActivityPlugin<DetailActivity>
									implements TextWatcher,DetailActivity.SetCustomFieldsPlugin,
									TabButtonClickActivityPlugin,View.OnClickListener,
									BaseActivity.ActivityEventHandler,DetailActivity.UpdateUIActivityPlugin<ApprovalItemBase>{
	
	/**
	 * The host supplies the pass and no-pass buttons; setIsShow from Hideable is what
	 * hideSuggestionView and showSuggestionView call.
	 */
	public interface ApprovalButtonProvider extends Hideable{
		public void setPassButtonClickListener(View.OnClickListener l);
		public void setNoPassButtonClickListener(View.OnClickListener l);
		
		public void setButtonEnable(boolean enable);
	}
	public interface SuggestionEditTextProvider{
		public EditText getSuggestionEditText();
	}
	/**
	 * The default refuses approver edits; a subclass passed to the constructor can allow them,
	 * which checkSelfApproverCanModify consults.
	 */
	public static class ApprovalSettingProvider{
		public boolean isApproverCanModify(){return false;}
	}
	
	private ApprovalStatusAdapter mStatusAdapter;
	private ApprovalInterface mApprovalInterface;
	private ApprovalButtonProvider mApprovalButtonProvider;
	private SuggestionEditTextProvider mSuggestionEditTextProvider;
	
	private ApprovalSettingProvider mApprovalSettingProvider;
	
	private boolean mIsSuggestionUse;
	/**
	 * When true, a dialog's confirm button stays disabled until its suggestion field has text; it
	 * is forced false whenever the remark field is not in use.
	 */
	private boolean mIsSuggestionMustFit;
	/**
	 * Guards buildApprovalSuggestionView so the button listeners are registered only once, though
	 * both onUpdateUI and handleSuggestionCustomFields call it.
	 */
	private boolean mApprovalButtonInited;
	
	/**
	 * Each dialog is created on first use and then reused, so its suggestion text survives between
	 * openings.
	 */
	private Dialog mNotApprovalDialog,mApprovalDialog,mApprovalDialogNoStep;
	private EditText mEtSuggestion,mEtSuggestionNoStep,etNotSuggestion;
	@ViewInject(idString="btnOK")
	private View mBtnOK;
	@ViewInject(idString="viewChooseNext")
	private View mViewChooseNext;
	private View mApprovalOk,mNotApprovalBtnOk;
	@ViewInject(idString="viewEnd")
	private View mViewEnd;
	@ViewInject(idString="tvName")
	private TextView mTextViewNextUserName;
	
	/**
	 * Matches the OrgActivity picker's result in onActivityResult.
	 */
	private int RequestCode_ChooseNextApprover = 20000;
	
	/**
	 * The chosen next approver is read from the stored DefaultNextApprover when the dialog is
	 * built, replaced by the picker's result, and stored again on confirm.
	 */
	private DataContext mNextApproverFindResult;
	
	private ApprovalProcessDetail mDetail;
	private String mApprovalName;
	
	/**
	 * A null settings provider is replaced by the default one. The button provider must be set
	 * through its setter before any UI update, because buildApprovalSuggestionView dereferences
	 * it.
	 */
	public ApprovalFieldsDetailActivityPlugin(ApprovalInterface approvalInterface,ApprovalSettingProvider settingProvider,ApprovalStatusAdapter statusAdapter) {
		mStatusAdapter = statusAdapter;
		mApprovalInterface = approvalInterface;
		mApprovalSettingProvider = settingProvider;
		if(mApprovalSettingProvider == null){
			mApprovalSettingProvider = new ApprovalSettingProvider();
		}
	}
	
	public ApprovalFieldsDetailActivityPlugin setApprovalButtonprovider(ApprovalButtonProvider provider){
		mApprovalButtonProvider = provider;
		return this;
	}
	
	public ApprovalFieldsDetailActivityPlugin setSuggestionEditTextProvider(SuggestionEditTextProvider provider){
		mSuggestionEditTextProvider = provider;
		return this;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(mApprovalDialog != null && mApprovalDialog.isShowing() && mIsSuggestionMustFit){
			// Typing deselects a chosen next approver and forces "end approval". enable is then
			// true, so the OK button depends only on the text being non-empty.
			mViewChooseNext.setSelected(false);
			mViewEnd.setSelected(true);//输入审批意见时强制选中结束审批
			boolean enable = mViewChooseNext.isSelected() || mViewEnd.isSelected();
			WUtils.setViewEnable(mBtnOK, enable && !TextUtils.isEmpty(s));
		}
		if(mNotApprovalDialog != null && mNotApprovalDialog.isShowing() && mIsSuggestionMustFit){
			WUtils.setViewEnable(mNotApprovalBtnOk, !TextUtils.isEmpty(s));
		}
		if(mApprovalDialogNoStep != null && mApprovalDialogNoStep.isShowing() && mIsSuggestionMustFit){
			WUtils.setViewEnable(mApprovalOk, !TextUtils.isEmpty(s));
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Passing opens the next-step dialog with its suggestion field when the user is the last
	 * approver; otherwise it opens the plain pass dialog.
	 */
	public void buildApprovalSuggestionView(){
		if(mApprovalButtonInited){
			return;
		}
		mApprovalButtonInited = true;
		mApprovalButtonProvider.setPassButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDetail.isSelfLastApproval()){
					showApprovalDialog(true);
				}else{
					requestApprovalDialog();
				}
			}
		});
		mApprovalButtonProvider.setNoPassButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNotApprovalDialog();
			}
		});
	}
	
	public void hideSuggestionView(){
		mApprovalButtonProvider.setIsShow(false);
	}
	
	public void showSuggestionView(){
		mApprovalButtonProvider.setIsShow(true);
	}
	
	@Override
	public void onUpdateUI(ApprovalItemBase item) {
		mDetail = item.getProcessDetail();
		// With no process detail the UI is left untouched, and mDetail stays null so the other
		// handlers return early.
		if(mDetail == null){
			return;
		}
		
		mStatusAdapter.updateUI(mDetail);
		
		if(mDetail.isSelfCurrentApproval()){
			buildApprovalSuggestionView();
			showSuggestionView();
		}else{
			hideSuggestionView();
		}
		
		TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
		if(mDetail.canModify() || mDetail.canModifyNextApprover()){
			// The lookup prevents duplicate Modify tabs over repeated updates. The tab goes at
			// position 1 when more than one tab exists, otherwise it is appended.
			if(adapter.findTabButtonInfo(R.string.modify) == null){
				if(adapter.getCount() > 1){
					adapter.insertItem(1, R.string.modify, R.drawable.tab_btn_edit);
				}else{
					adapter.addItem(R.string.modify,R.drawable.tab_btn_edit);
				}
			}
			adapter.showItem(R.string.modify);
			
			TabButtonAdapter.TabButtonInfo info = adapter.findTabButtonInfo(R.string.modify);
			if(info != null){
				// The listener is replaced on each update and reads mDetail at click time. The
				// submitter, or an approver the settings allow, opens the fill screen. Otherwise,
				// if the next approver can be changed, the next-step dialog opens with its
				// suggestion field hidden.
				info.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mDetail == null){
							return;
						}
						if(IMKernel.isLocalUser(mDetail.uid) || checkSelfApproverCanModify()){
							mActivity.launchFillActivity();
						}else if(mDetail.canModifyNextApprover()){
							showApprovalDialog(false);
						}
					}
				});
			}
		}else{
			adapter.hideItem(R.string.modify);
		}

	}
	
	private boolean checkSelfApproverCanModify(){
		// Both conditions are needed: the settings must allow edits and the detail must report
		// that the local user still needs to approve.
		return mApprovalSettingProvider.isApproverCanModify() && mDetail.isSelfNeedApproval();
	}
	
	@Override
	public void onHandleSetCustomFields(List<CustomFields> listCFields,
			SectionAdapter adapter) {
		// Only system fields matter: approve_remark sets the suggestion rules, and the alias of
		// approval_id or approve_id labels the next-approver text.
		for(CustomFields cf : listCFields){
			if(cf.is_system){
				if("approve_remark".equals(cf.name)){
					handleSuggestionCustomFields(cf);
				}else if("approval_id".equals(cf.name) || "approve_id".equals(cf.name)){
					mApprovalName = cf.getAlias();
				}
			}
		}
	}
	
	public void handleSuggestionCustomFields(CustomFields cf){
		boolean isUse = cf.is_use;
		boolean mustFit = cf.is_must;
		//初始化 布局
		buildApprovalSuggestionView();

		if(isUse){
			// An unused remark field is never required, whatever is_must says. The flag is read
			// when each dialog is first built (hint colour, initial enable), so later changes do
			// not restyle an existing dialog.
			mIsSuggestionMustFit = mustFit;
		}else{
			mIsSuggestionMustFit = false;
		}
		mIsSuggestionUse = isUse;
		// The field configuration may arrive after onUpdateUI, so visibility is applied again when
		// a detail is already known.
		if(mDetail != null){
			if(mDetail.isSelfCurrentApproval()){
				showSuggestionView();
			}else{
				hideSuggestionView();
			}
		}
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info) {
		// Tabs are identified by comparing their id with localized string resources. Every path
		// returns false.
		if(mDetail == null){
			return false;
		}
		if(info.getId().equals(WUtils.getString(R.string.approval_chat))){
			handleChatBtnClicked();
		}else if(info.getId().equals(WUtils.getString(R.string.delete))){
			mActivity.showYesNoDialog(R.string.dialog_delete_msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								// On confirmation, pushes the host's delete event with the item id
								// and a success toast.
								mActivity.pushEventSuccessFinish(mApprovalInterface.getDeleteEventCode(), R.string.toast_delete_success, mDetail.id);
							}
						}
					});
		}else if(info.getId().equals(WUtils.getString(R.string.approval_agree))){
			if(mDetail.isSelfLastApproval()){
				showApprovalDialog(true);
			}else{
				requestApprovalDialog();
			}
		}else if(info.getId().equals(WUtils.getString(R.string.approval_disagree))){
			showNotApprovalDialog();
		}
		return false;
	}
	
	private void showNotApprovalDialog(){
		if(mNotApprovalDialog == null){
			mNotApprovalDialog = new Dialog(mActivity.getDialogContext(), R.style.dialog);
			mNotApprovalDialog.setContentView(R.layout.approval_dialog_not_pass);
			FinalActivity.initInjectedView(this, mNotApprovalDialog.getWindow().getDecorView());
			etNotSuggestion = (EditText) mNotApprovalDialog.findViewById(R.id.approval_dialog_not_pass_etSuggestion);
			mNotApprovalBtnOk = mNotApprovalDialog.findViewById(R.id.approval_dialog_not_pass_btnOK);
			// The initial state of OK is set here. After that, only onTextChanged updates it.
			if(mIsSuggestionMustFit){
				etNotSuggestion.setHintTextColor(mActivity.getResources().getColor(R.color.must_fit_light));
				WUtils.setViewEnable(mNotApprovalBtnOk, false);
			}else{
				WUtils.setViewEnable(mNotApprovalBtnOk, true);
				etNotSuggestion.setHintTextColor(mActivity.getResources().getColor(R.color.gray));
			}
			etNotSuggestion.addTextChangedListener(this);
			
			mNotApprovalBtnOk.setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The values are built before dismiss so that getSuggestion still
							// finds this dialog showing and reads etNotSuggestion.
							mActivity.pushEvent(mApprovalInterface.getApproveEventCode(), buildApprovalHttpValues(false,null),mApprovalInterface.getApprovalItem());
							mNotApprovalDialog.dismiss();
						}
					});
			mNotApprovalDialog.findViewById(R.id.approval_dialog_not_pass_btnCancel).setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mNotApprovalDialog.dismiss();
				}
			});
		}
		mNotApprovalDialog.show();
	}
	
	private void showApprovalDialog(boolean noJudgeStep){
		// If the detail does not offer a next-approver choice, passing falls back to the plain
		// pass dialog.
		if(mDetail.is_show_next_approve){
			if(mApprovalDialog == null){
				// The stored default approver is keyed by ApprovalUtils.getDefaultNextApproverId,
				// so a previous choice is preselected.
				DefaultNextApprover dna = XDB.getInstance().readById(ApprovalUtils.getDefaultNextApproverId(mActivity),DefaultNextApprover.class,true);
				if(dna != null){
					mNextApproverFindResult = dna.mFindResult;
				}
				mApprovalDialog = new Dialog(mActivity.getDialogContext(), R.style.dialog);
				mApprovalDialog.setContentView(R.layout.approval_dialog_next_step);
				FinalActivity.initInjectedView(this, mApprovalDialog.getWindow().getDecorView());
				mBtnOK.setOnClickListener(this);
				mViewEnd.setOnClickListener(this);
				mEtSuggestion = (EditText) mApprovalDialog.findViewById(R.id.etSuggestion);
				mApprovalDialog.findViewById(R.id.viewChooseClick).setOnClickListener(this);
				mApprovalDialog.findViewById(R.id.ivChooseArrow).setOnClickListener(this);
				mApprovalDialog.findViewById(R.id.ivChooseCheck).setOnClickListener(this);
				mApprovalDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
				((TextView)mApprovalDialog.findViewById(R.id.tvChooseNext)).setText(mActivity.getString(R.string.approval_choose_next_people, getApprovalName()));
				mTextViewNextUserName.setOnClickListener(this);

				// OK stays disabled until "choose next" or "end" is selected.
				setOKBtnEnabled(false);
				if(mIsSuggestionMustFit){
					mEtSuggestion.setHintTextColor(mActivity.getResources().getColor(R.color.must_fit_light));
				}else{
					mEtSuggestion.setHintTextColor(mActivity.getResources().getColor(R.color.gray));
				}
				mEtSuggestion.addTextChangedListener(this);

				//初始化下一审批人
				if(mNextApproverFindResult != null){
					mTextViewNextUserName.setText(mNextApproverFindResult.showString);
					selectChooseNext();
				}
			}
			// Set on every show because one dialog serves both approving (noJudgeStep true,
			// suggestion shown) and changing the next approver (false, hidden).
			mEtSuggestion.setVisibility(noJudgeStep ? View.VISIBLE : View.GONE);
			mApprovalDialog.show();
		}else{
			requestApprovalDialog();
		}
	}
	
	/**
	 * The plain pass dialog sends type 1, or type 3 when the next approver can be modified, with
	 * no approval_id.
	 */
	private void requestApprovalDialog(){
		if(mApprovalDialogNoStep == null){
			
			mApprovalDialogNoStep = new Dialog(mActivity.getDialogContext(), R.style.dialog);
			mApprovalDialogNoStep.setContentView(R.layout.approval_dialog_pass);
			FinalActivity.initInjectedView(this, mApprovalDialogNoStep.getWindow().getDecorView());
			mEtSuggestionNoStep = (EditText) mApprovalDialogNoStep.findViewById(R.id.approval_dialog_pass_etSuggestion);
			mApprovalOk = mApprovalDialogNoStep.findViewById(R.id.approval_dialog_pass_btnOK);
			
			if(mIsSuggestionMustFit){
				mEtSuggestionNoStep.setHintTextColor(mActivity.getResources().getColor(R.color.must_fit_light));
				WUtils.setViewEnable(mApprovalOk, false);
			}else{
				WUtils.setViewEnable(mApprovalOk, true);
				mEtSuggestionNoStep.setHintTextColor(mActivity.getResources().getColor(R.color.gray));
			}
			mEtSuggestionNoStep.addTextChangedListener(this);
			
			
			
			mApprovalOk.setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// As with the reject dialog, the values are built while this dialog is
							// still showing, so its text is the remark.
							mActivity.pushEvent(mApprovalInterface.getApproveEventCode(), buildApprovalHttpValues(true,null),mApprovalInterface.getApprovalItem());
							mApprovalDialogNoStep.dismiss();
						}
					});
			mApprovalDialogNoStep.findViewById(R.id.approval_dialog_pass_btnCancel).setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mApprovalDialogNoStep.dismiss();
				}
			});
		}
		mApprovalDialogNoStep.show();
	}
	
	private String getApprovalName(){
		// Falls back to the generic approver label when no alias came from the custom fields.
		if(TextUtils.isEmpty(mApprovalName)){
			mApprovalName = mActivity.getString(R.string.approval_approver);
		}
		return mApprovalName;
	}
	
	private void setOKBtnEnabled(boolean enable){
		// When a suggestion is required and its field is visible, text is needed as well. For
		// example, enable true with an empty field leaves OK disabled; with the field hidden in
		// modify mode, text is not required.
		if(mIsSuggestionMustFit && mEtSuggestion.getVisibility() != View.GONE){
			WUtils.setViewEnable(mBtnOK, enable && !TextUtils.isEmpty(mEtSuggestion.getText().toString()));
		}else{
			WUtils.setViewEnable(mBtnOK, enable);
		}
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		// Refreshes only for a successful event that returned an ApprovalItemBase whose IDObject
		// id equals mDetail.id, such as the item AgreeRunner returns.
		if(mDetail == null){
			return;
		}
		if(event.isSuccess()){
			ApprovalItemBase base = event.findReturnParam(ApprovalItemBase.class);
			if(base != null && base instanceof IDObject && TextUtils.equals(((IDObject)base).getId(), mDetail.id)){
				onUpdateUI(base);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnOK){
			if(mViewChooseNext.isSelected()){
				// Nothing is pushed until an approver is chosen. On push, the chosen approver is
				// saved as the default for the next dialog.
				if(mNextApproverFindResult != null){
					mActivity.pushEvent(mApprovalInterface.getApproveEventCode(), 
							buildApprovalHttpValues(true,mNextApproverFindResult.getId()),
							mApprovalInterface.getApprovalItem());
					DefaultNextApprover dna = new DefaultNextApprover(ApprovalUtils.getDefaultNextApproverId(mActivity));
					dna.mFindResult = mNextApproverFindResult;
					XDB.getInstance().updateOrInsert(dna, true);
				}
			}else if(mViewEnd.isSelected()){
				// The confirm dialog opens and this one is dismissed at once. The values are then
				// built after dismissal, which getSuggestion handles through its fallback branch.
				mActivity.showYesNoDialog(R.string.ok, R.string.back, R.string.approval_end_dialog_msg, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							mActivity.pushEvent(mApprovalInterface.getApproveEventCode(), buildApprovalHttpValues(true,null),mApprovalInterface.getApprovalItem());
						}
					}
				});
			}
			mApprovalDialog.dismiss();
		}else if(id == R.id.tvName || id == R.id.ivChooseArrow){
			launchChooseNext();
		}else if(id == R.id.ivChooseCheck || id == R.id.viewChooseClick){
			// The check opens the picker when no approver is known yet; otherwise it just selects
			// the known one.
			if(mNextApproverFindResult == null){
				launchChooseNext();
			}else{
				selectChooseNext();
			}
		}else if(id == R.id.viewEnd){
			mViewChooseNext.setSelected(false);
			mViewEnd.setSelected(true);
			setOKBtnEnabled(true);
		}else if(id == R.id.btnCancel){
			if(mApprovalDialog != null){
				mApprovalDialog.dismiss();
			}
		}
		
	}
	
	protected void launchChooseNext(){
		// The picker bundle carries the user filter, the current choice as preselection, and a
		// title naming the approver label.
		Bundle bundle = new Bundle();
		ApprovalFieldsFillActivityPlugin.buildLaunchChooseBundle(bundle);
		bundle.putSerializable("choose_user_filter", new ApprovalChooseUserFilter());
		if(mNextApproverFindResult != null){
			bundle.putSerializable("data", mNextApproverFindResult);
		}
		bundle.putString("title", WUtils.getString(R.string.approval_choose_next_people, getApprovalName()));
		SystemUtils.launchActivityForResult(mActivity, OrgActivity.class, WUtils.buildChooseBundle(bundle,false), RequestCode_ChooseNextApprover);
	}
	
	/**
	 * type is 1 for pass, 2 for reject and 3 for pass on a detail that can change its next
	 * approver. For example, pass=true, chooseNext "u7" and no modify right gives type 1, id,
	 * approve_remark, approval_id u7 and approval_name.
	 */
	protected HashMap<String, String> buildApprovalHttpValues(boolean pass,String chooseNext){
		HashMap<String,String> hashMap = new HashMap<String,String>(); 
		if(pass){//type: 1通过，2不通过，3修改下一审批人
			if(mDetail.canModifyNextApprover()){
				hashMap.put("type", "3");
			}else{
				hashMap.put("type", "1");
			}
		}else{
			hashMap.put("type", "2");
		}
		hashMap.put("id", mDetail.id);
		hashMap.put("approve_remark", getSuggestion(pass));
		// A rejection never carries a next approver.
		if(pass && !TextUtils.isEmpty(chooseNext)){
			hashMap.put("approval_id", chooseNext);//同意时才能修改下一审批人
			if(mNextApproverFindResult != null){
				hashMap.put("approval_name", mNextApproverFindResult.showString);
			}
		}
		return hashMap;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request code is used. The label is updated only once the
		// next-step dialog exists.
		if(requestCode == RequestCode_ChooseNextApprover && resultCode == Activity.RESULT_OK){
			mNextApproverFindResult = WUtils.getReturnDataContext(data);
			if(mTextViewNextUserName != null){
				mTextViewNextUserName.setText(mNextApproverFindResult.showString);
				selectChooseNext();
			}
		}
	}

	protected void selectChooseNext(){
		mViewChooseNext.setSelected(true);
		mViewEnd.setSelected(false);
		setOKBtnEnabled(true);
	}
	
	protected void handleChatBtnClicked(){
		// A submitter chats with the last user of the process_list entry that WUtils.getItem
		// returns for 1. Anyone else chats with the approver before them, or with the submitter
		// when there is none.
		if(mDetail == null){
			return;
		}
		String uid = mDetail.uid;
		String uname = mDetail.uname;
		BaseActivity activity = mActivity;
		boolean isReimburse = IMKernel.isLocalUser(uid);
		if(isReimburse){
			ApprovalInfo firstInfo = WUtils.getItem(1, mDetail.process_list);
			if(firstInfo != null){
				IdAndName user = WUtils.getLastItem(firstInfo.user);
				if(user != null){
					ActivityType.launchChatActivity(activity,1, user.id, user.name);
				}
			}
		}else{
			ApprovalInfo info = mDetail.getPrevApprovalInfo(IMKernel.getLocalUser());
			if(info == null){
				ActivityType.launchChatActivity(activity,1, uid, uname);
			}else{
				IdAndName user = WUtils.getLastItem(info.user);
				if(user != null){
					ActivityType.launchChatActivity(activity,1, user.id, user.name);
				}
			}
		}
	}
	
	public String getSuggestion(boolean pass){
		// Picks the remark from whichever dialog is showing. The plain pass dialog counts only
		// when passing. The last branch reads the next-step field after that dialog was dismissed,
		// as with the end confirmation. Otherwise the remark is an empty string.
		if(mApprovalDialog != null && mApprovalDialog.isShowing()){
			return mEtSuggestion == null ? "" : SystemUtils.getTrimText(mEtSuggestion);
		}else if(mNotApprovalDialog != null && mNotApprovalDialog.isShowing()){
			return etNotSuggestion == null ? "" : SystemUtils.getTrimText(etNotSuggestion);
		}else if(mApprovalDialogNoStep != null && mApprovalDialogNoStep.isShowing() && pass){
			return mEtSuggestionNoStep == null ? "" : SystemUtils.getTrimText(mEtSuggestionNoStep);
		}else if(mApprovalDialog != null && pass){
			return mEtSuggestion == null ? "" : SystemUtils.getTrimText(mEtSuggestion);
		}else{
			return "";
		}
	}
	
	/**
	 * Posts the event's value map with send_im=1. It then updates the event's ApprovalItemBase to
	 * match the action, so the screen can refresh from it, and returns that item with the
	 * response.
	 */
	public static class AgreeRunner extends XHttpRunner{
		
		private final String mUrl;
		
		public AgreeRunner(String url) {
			mUrl = url;
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams httpParams = new RequestParams(event.findParam(HashMap.class));
			httpParams.add("send_im", "1");
			JSONObject jo = doPost(event, mUrl, httpParams);
			
			ApprovalItemBase collect = event.findParam(ApprovalItemBase.class);
			ApprovalProcessDetail detail = collect.getProcessDetail();
			if(detail != null){
				// The first waiting approval is the current step; it receives the remark.
				ApprovalInfo approvalInfo = detail.getFirstWaitApproval();
				approvalInfo.remark = httpParams.getUrlParams("approve_remark");
				
				String type = httpParams.getUrlParams("type");
				String approval_id = httpParams.getUrlParams("approval_id");
				// On pass, the step gets status "1". With no next approver and the step last in
				// line, the whole item is marked "1". With a next approver, editmode becomes 2 and
				// a new waiting entry is appended.
				if("1".equals(type)){
					approvalInfo.status = "1";
					detail.editmode = 0;
					if(TextUtils.isEmpty(approval_id)){
						if(approvalInfo == detail.getLastApprovalInfo()){
							collect.setStatus("1");
						}
					}else{
						detail.editmode = 2;
						detail.process_list.add(buildApprovalInfo(approval_id,httpParams.getUrlParams("approval_name")));
					}
				}else if("2".equals(type)){
					approvalInfo.status = "3";
					collect.setStatus("3");
				}else if("3".equals(type)){
					//移除当前用户的审批信息
					detail.removeLastApprovalInfo();
					//加上新用户的审批信息
					if(TextUtils.isEmpty(approval_id)){
						collect.setStatus("1");
					}else{
						detail.process_list.add(buildApprovalInfo(approval_id,httpParams.getUrlParams("approval_name")));
					}
				}
				// Stored in seconds: the fixed system time in milliseconds divided by 1000.
				approvalInfo.time = XApplication.getFixSystemTime()/1000;
			}
			
			// Parsed after the local edits, so fields present in the response overwrite them.
			JsonParseUtils.parse(jo, collect);
			event.addReturnParam(collect);
			event.addReturnParam(jo);
			event.setSuccess(true);
		}
		
		/**
		 * Builds the entry appended for a new next approver: one user with the given id and name,
		 * and status "2".
		 */
		private ApprovalInfo buildApprovalInfo(String id,String name) throws Exception{
			JSONObject jo = new JSONObject();
			JSONArray user = new JSONArray();
			JSONObject userInfo = new JSONObject();
			userInfo.put("id", id);
			userInfo.put("name", name);
			user.put(userInfo);
			jo.put("user", user);
			jo.put("status", "2");
			return new ApprovalInfo(jo);
		}
	}
	
	/**
	 * The host supplies the event codes and the item pushed with the value map; AgreeRunner reads
	 * that item through findParam.
	 */
	public static interface ApprovalInterface{
		public String getDeleteEventCode();
		public String getApproveEventCode();
		public ApprovalItemBase getApprovalItem();
	}

}
