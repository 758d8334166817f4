/*
 * Shows a card at the bottom of a map screen with the selected company's name, address and
 * contact, plus call, navigate and detail buttons. When the plugin attaches, it finds the card or
 * adds it to the activity. showCompanyDetail fills the card and shows it, a map tap clears the
 * selection and hides it, and both notify the activity's VisibleChangePlugins.
 * mCurrentSelectedCompany is shared by these paths and by onClick, where each button does nothing
 * while it is null.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ToastManager;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.VisibleChangePlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public final class ClientMapDetailActivityPlugin extends ActivityPlugin<BaseActivity> implements
		View.OnClickListener ,XMapActivity.OnMapClickPlugin{
	
	@ViewInject(idString = "tvCompanyName")
	TextView mTextViewCompanyName;
	@ViewInject(idString = "tvCompanyContact")
	TextView mTextViewCompanyContact;
	@ViewInject(idString = "tvCompanyAddr")
	TextView mTextViewCompanyAddr;
	@ViewInject(idString = "tvNavigate")
	TextView mTextViewNavigate;
	@ViewInject(idString = "tvCall")
	TextView mTextViewCall ;
	@ViewInject(idString = "tvDetail")
	TextView mTextViewDetail;
	
	private View mViewDetail;
	/**
	 * True only between showCompanyDetail and hideCompanyDetail. Because both methods check it
	 * first, repeated calls send no duplicate visibility events.
	 */
	private boolean mIsShowing;
	
	private Company mCurrentSelectedCompany;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Reuses a card with id rlCompanyCard if the activity's layout already has one. Only when
		// there is none is the card inflated and added as a full-width overlay anchored to the
		// bottom.
		View view = activity.findViewById(R.id.rlCompanyCard);
		if(view == null){
			view = SystemUtils.inflate(mActivity, R.layout.clientmanage_map_detail);
			mActivity.addContentView(view, 
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));
		}
		// The injected fields must be bound here before listeners are attached to them.
		FinalActivity.initInjectedView(this, view);
		mViewDetail = view;
		mTextViewCall.setOnClickListener(this);
		mTextViewNavigate.setOnClickListener(this);
		mTextViewDetail.setOnClickListener(this);
		// Making the card clickable means touches on its background are consumed by the card
		// instead of reaching views underneath.
		mViewDetail.setClickable(true);
	}
	
	/**
	 * Only changes which company the buttons act on; the card's text and visibility stay as they
	 * are.
	 */
	public void setShowCompany(Company company) {
		mCurrentSelectedCompany = company;
	}
	
	public View getDetailView() {
		return mViewDetail;
	}
	
	@Override
	public void onMapClick(XLatLng latLng) {
		mCurrentSelectedCompany = null;
		hideCompanyDetail();
	}
	
	public void showCompanyDetail(String company) {
	}

	public void showCompanyDetail(DistributionCompany company) {
		mCurrentSelectedCompany = company;
		mTextViewCompanyName.setText(company.company);
		mTextViewCompanyAddr.setText(company.location);
		// Joins the non-empty contact parts with " - ". For example, a name N, an empty position
		// and a phone P give "N - P". If all three are empty, the line becomes INVISIBLE, which
		// keeps its space in the layout.
		StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(company.contact_name)){
			sb.append(company.contact_name);
		}
		if(!TextUtils.isEmpty(company.contact_position)){
			sb.append(sb.length() > 0 ? " - " + company.contact_position : company.contact_position);
		}
		if(!TextUtils.isEmpty(company.contact_phone)){
			sb.append(sb.length() > 0 ? " - " + company.contact_phone : company.contact_phone);
		}
		if(TextUtils.isEmpty(sb.toString())){
			mTextViewCompanyContact.setVisibility(View.INVISIBLE);
		}else{
			mTextViewCompanyContact.setVisibility(View.VISIBLE);
			mTextViewCompanyContact.setText(sb.toString());
		}
		
		// Listeners hear true only on the change from hidden to shown.
		if(!isDetailShowing()){
			mIsShowing = true;
			mViewDetail.setVisibility(View.VISIBLE);
			for(VisibleChangePlugin vcp : mActivity.getPlugins(VisibleChangePlugin.class)){
				vcp.onVisibleChanged(this, true);
			}
		}
	}

	public boolean isDetailShowing() {
		return mIsShowing;
	}

	public void hideCompanyDetail() {
		// Listeners hear false only when the card was showing.
		if(isDetailShowing()){
			mIsShowing = false;
			mViewDetail.setVisibility(View.GONE);
			for(VisibleChangePlugin vcp : mActivity.getPlugins(VisibleChangePlugin.class)){
				vcp.onVisibleChanged(this, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvCall){
			if(mCurrentSelectedCompany != null){
				if(!TextUtils.isEmpty(mCurrentSelectedCompany.contact_phone)){
					// A company without a phone gets a toast instead of the phone dialog.
					WUtils.showClickPhoneDialog(mActivity, mCurrentSelectedCompany.contact_phone);
				}else{
					ToastManager.getInstance(mActivity).show(R.string.clientmanage_nearby_no_phone);
				}
			}
		}else if(v.getId() == R.id.tvNavigate){
			if(mCurrentSelectedCompany != null){
				// Plans a route from the last known device location to the company's coordinates,
				// passing its address as the destination text.
				XLatLng latLng = new XLatLng(mCurrentSelectedCompany.getLat(), mCurrentSelectedCompany.getlng());
				WUtils.requestRoutePlanning(mActivity, XLocationManager.getLastKnownLocation(), 
						latLng, mCurrentSelectedCompany.location);
			}
		}else if(v.getId() == R.id.tvDetail){
			if(mCurrentSelectedCompany != null){
				// Opens the detail screen under the current activity's function id, using the
				// company's id and name.
				ClientManageUtils.launchDetailActivity(mActivity, WUtils.getFunId(mActivity), 
						mCurrentSelectedCompany.getId(),
						mCurrentSelectedCompany.getName());
			}
		}
	}
}
