/*
 * Shows one user's profile: avatar, name with a gender icon, company info, mobile and phone rows,
 * an address-book switch row for users other than the local one, and a button that opens a single
 * chat. onCreate picks the user id, registers the add and delete address-book runners, then
 * requests the detail, and pull-down repeats the request with an extra parameter. A finished
 * refresh for the same id goes to updateUI, which stores mDetail and rewrites the rows held in
 * mSectionAdapter. Tapping the switch pushes an add or delete request chosen from
 * mDetail.is_mycontact, and onEventRunEnd flips the flag and icon only on success.
 */
package com.garbenor.waiqing.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.addressbooks.AddInternalAdbRunner;
import com.garbenor.waiqing.addressbooks.DeleteInternalAdbRunner;
import com.garbenor.waiqing.model.Sex;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserDetailActivity extends PullToRefreshTabButtonActivity implements View.OnClickListener{
	
	@ViewInject(idString="ivAvatar")
	ImageView mImageViewAvatar;
	@ViewInject(idString="tvName")
	TextView mTextViewName;
	@ViewInject(idString="tvCompany")
	TextView mTextViewCompany;
	@ViewInject(idString="btn")
	View mViewBtn;
	
	private String mId;
	private SectionAdapter mSectionAdapter;
	
	private UserDetail mDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id comes from the "id" extra; when it is missing or empty the local user is shown
		// instead, so mId is never empty afterwards.
		mId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(mId)){
			mId = IMKernel.getLocalUser();
		}
		
		// Set ahead of super.onCreate, so the flag is already in place when the base setup runs.
		setIsHideViewFirstLoad(true);
		
		// mId is assigned above this call, so it is already set for onCreateAdapter, which reads
		// it through isLocalUser.
		super.onCreate(savedInstanceState);		
		
		// These runners handle the add and delete events pushed from onInfoItemChildViewClicked;
		// their results come back through onEventRunEnd.
		mEventManager.registerEventRunner(URLUtils.AddAddressBooks, new AddInternalAdbRunner());
		mEventManager.registerEventRunner(URLUtils.DeleteAddressBooks, new DeleteInternalAdbRunner());
		
		// On one's own profile the chat button is hidden; its listener is still attached but
		// cannot be reached while the view is gone.
		if(IMKernel.isLocalUser(mId)){
			mViewBtn.setVisibility(View.GONE);
		}
		mViewBtn.setOnClickListener(this);
		
		// First load of the detail for mId, pushed without a progress indicator.
		pushEventNoProgress(WQEventCode.HTTP_GetUserDetail, mId);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.user_detail;
	}
	
	@Override
	public void onPullDownToRefresh() {
		HttpMapValueBuilder builder = new HttpMapValueBuilder();
		// Unlike the first load, a pull-down refresh also sends is_use_auth=1 along with the id.
		builder.put("is_use_auth", "1");
		pushEventRefresh(WQEventCode.HTTP_GetUserDetail,mId,builder.build());
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Sections are header, mobile and phone rows, the optional address-book switch, then the
		// button footer; the adapter is kept in a field so findInfoItemById can reach these rows
		// later.
		mSectionAdapter = new SectionAdapter();
		mSectionAdapter.addSection(new HeadAdapter(this));
		
		InfoItemAdapter infoItemAdapter = new InfoItemAdapter();
		// These arrow icons are only the starting state; updateUI replaces them, or clears them
		// when no number is known.
		infoItemAdapter.addItem(InfoItem.build(R.string.mobile).arrowResId(R.drawable.tab_btn_more));
		infoItemAdapter.addItem(InfoItem.build(R.string.phone).arrowResId(R.drawable.tab_btn_call));
		infoItemAdapter.setOnChildViewClickListener(this);
		mSectionAdapter.addSection(infoItemAdapter);
		
		// The switch section exists only for other users, so lookups of user_detail_add_adb return
		// null on one's own profile, which is why callers check for null.
		if(!IMKernel.isLocalUser(mId)){
			infoItemAdapter = new InfoItemAdapter();		
			infoItemAdapter.setOnChildViewClickListener(this);
			infoItemAdapter.addItem(InfoItem.build(R.string.user_detail_add_adb).arrowResId(R.drawable.gen_switch_off));
			mSectionAdapter.addSection(infoItemAdapter);
		}
		
		mSectionAdapter.addSection(new BtnAdapter(this));
		
		return mSectionAdapter;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid == R.id.btn){
			// The chat title is the name from mDetail, which updateUI sets once a detail has
			// loaded.
			ActivityType.launchChatActivity(this, ActivityType.SingleChat, mId,mDetail.getName());
		}
	}
	
	@Override
	protected void onInfoItemChildViewClicked(InfoItem info, int infoChildViewId, View view) {
		if(info.equalTextId(R.string.mobile)){
			// mInfo holds the number that updateUI copied from the detail.
			WUtils.showClickMobileDialog(this, String.valueOf(info.mInfo));
		}else if(info.equalTextId(R.string.phone)){
			WUtils.showClickPhoneDialog(this, String.valueOf(info.mInfo));
		}else if(info.equalTextId(R.string.user_detail_add_adb)){
			// The request is chosen from the current flag: an existing contact is deleted,
			// otherwise added; the flag itself changes only after success in onEventRunEnd.
			if(mDetail.is_mycontact){
				pushEvent(URLUtils.DeleteAddressBooks, mDetail.getId());
			}else{
				pushEvent(URLUtils.AddAddressBooks, mDetail.getId());
			}
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// The id parameter of the finished request is compared with mId, so a result for
			// another user is ignored.
			String id = event.findParam(String.class);
			if(mId.equals(id)){
				updateUI(event.findReturnParam(UserDetail.class));
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// On success the contact flag, the switch icon and a toast are updated; a failed request
		// leaves everything unchanged.
		if(event.isEventCode(URLUtils.DeleteAddressBooks)){
			if(event.isSuccess()){
				mDetail.is_mycontact = false;
				InfoItem item = InfoItemAdapter.findInfoItemById(mSectionAdapter, R.string.user_detail_add_adb);
				if(item != null){
					item.mArrowResId = R.drawable.gen_switch_off;
					invalidateViews();
				}
				
				mToastManager.show(R.string.toast_delete_adb_success);
			}
		}else if(event.isEventCode(URLUtils.AddAddressBooks)){
			if(event.isSuccess()){
				mDetail.is_mycontact = true;
				InfoItem item = InfoItemAdapter.findInfoItemById(mSectionAdapter, R.string.user_detail_add_adb);
				if(item != null){
					item.mArrowResId = R.drawable.gen_switch_on;
					invalidateViews();
				}
				mToastManager.show(R.string.toast_add_adb_success);
			}
		}
	}

	protected void updateUI(UserDetail detail){
		if(detail != null){
			mDetail = detail;
			WQApplication.setThumbBitmap(mImageViewAvatar, detail.avatar, R.drawable.avatar_user);
			mTextViewName.setText(detail.getName());
			// Only an exact match with the Sex.MALE string shows the man icon; any other value,
			// null included, shows the woman icon.
			mTextViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0, Sex.MALE.getStringValue().equals(detail.gender) ? R.drawable.gen_icon_man:R.drawable.gen_icon_woman, 0);
			mTextViewCompany.setText(detail.getInfo());
			
			InfoItem item = InfoItemAdapter.findInfoItemById(mSectionAdapter, R.string.user_detail_add_adb);
			if(item != null){
				item.mArrowResId = detail.is_mycontact ? R.drawable.gen_switch_on : R.drawable.gen_switch_off;
			}
			// "0" means no number was set
			item = InfoItemAdapter.findInfoItemById(mSectionAdapter, R.string.mobile);
			// For example a phone of "0" or "" gives the mobile row an empty text, icon id 0 and
			// no arrow.
			if(!TextUtils.isEmpty(detail.phone) && !"0".equals(detail.phone)){
				item.mInfo = detail.phone;
				item.mArrowResId = R.drawable.tab_btn_more;
				item.mShowArrow = true;
			}else{
				item.mInfo = "";
				item.mArrowResId = 0;
				item.mShowArrow = false;
			}
			item = InfoItemAdapter.findInfoItemById(mSectionAdapter, R.string.phone);
			if(!TextUtils.isEmpty(detail.telephone) && !"0".equals(detail.telephone)){
				item.mInfo = detail.telephone;
				item.mArrowResId = R.drawable.tab_btn_call;
				item.mShowArrow = true;
			}else{
				item.mInfo = "";
				item.mArrowResId = 0;
				item.mShowArrow = false;
			}
			
			// One redraw after all rows have been changed.
			invalidateViews();
		}
	}
	
	private static class HeadAdapter extends HideableAdapter{
		
		View mConvertView;
		
		public HeadAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_user_detail_head);
			FinalActivity.initInjectedView(context, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}
	
	/**
	 * Same single-view pattern for the footer, whose injected views are bound to the activity the
	 * same way.
	 */
	private static class BtnAdapter extends HideableAdapter{
		
		View mConvertView;
		
		public BtnAdapter(Context context){
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_user_detail_btn);
			FinalActivity.initInjectedView(context, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}

}
