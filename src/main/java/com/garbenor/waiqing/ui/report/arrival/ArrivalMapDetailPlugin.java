/*
 * Shows a bottom card for a customer point picked on the map, with call, navigate and
 * delivery-confirm actions. onAttachActivity reuses the layout's card view or inflates one, and
 * injects its fields before any other method touches them. showCompanyDetail fills the card and
 * stores the selection; a map click clears the selection and hides the card. Confirm opens a list
 * dialog and pushes an order-list request. onActivityEventEnd picks from the result size whether
 * to show that dialog, open ArrivalOkActivity directly or dismiss, and it re-requests the list
 * after a successful arrival confirmation.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.VisibleChangePlugin;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.arrival.ArrivalWaitActivity.ArrivalWait;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ArrivalMapDetailPlugin extends ActivityPlugin<BaseActivity> implements View.OnClickListener, XMapActivity.OnMapClickPlugin, BaseActivity.OnActivityEventEndPlugin{
	
	@ViewInject(idString="tvCall")
	TextView mTextViewCall;
	@ViewInject(idString="tvNavigate")
	TextView mTextViewNavigate;
	@ViewInject(idString="tvCompanyName")
	TextView mTextViewCompanyName;
	@ViewInject(idString="tvCompanyAddr")
	TextView mTextViewCompanyAddr;
	@ViewInject(idString="tvCompanyContact")
	TextView mTextViewCompanyContact;
	
	@ViewInject(idString="flConfirm")
	FrameLayout mFrameLayoutConfirm;
	
	@ViewInject(idString="vDivider")
	View mViewDivider;
	
	@ViewInject(idString="tvConfirm")
	TextView mTextViewConfirm;
	
	/**
	 * Created anew on every confirm click but shown only from onActivityEventEnd, which also reads
	 * it to choose between updating the list and launching directly.
	 */
	private Dialog mDialog;
	
	private TextView mTextViewDialogTitle;
	private ImageView mImageViewDialogClose;
	
	private ListView mListViewDialog;
	
	private DialogListAdapter mDialogListAdapter;
	
	/**
	 * Target of the call, navigate and confirm actions; set to null by a map click, so each click
	 * handler checks it first.
	 */
	private Company mCurrentSelectedCompany;
	
	private View mViewDetail;
	
	/**
	 * Tracks the card state on its own, so VisibleChangePlugin listeners are told only when the
	 * state really flips.
	 */
	private boolean mIsShowing;
	
	@SuppressLint("NewApi")
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// An activity whose layout already holds rlCompanyCard reuses it; otherwise the card is
		// inflated and attached full width at the bottom of the content.
		View view = mActivity.findViewById(R.id.rlCompanyCard);
		if(view == null) {
			view = SystemUtils.inflate(mActivity, R.layout.arrival_map_detail);
			mActivity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		// Injection fills the @ViewInject fields, which stay null until this runs, so it must come
		// before the listener setup below.
		FinalActivity.initInjectedView(this, view);
		mViewDetail = view;
		mTextViewCall.setOnClickListener(this);
		mTextViewNavigate.setOnClickListener(this);
		mTextViewConfirm.setOnClickListener(this);
		// A clickable view consumes its touches, so taps on empty parts of the card are not passed
		// to the views beneath it.
		mViewDetail.setClickable(true);
		
		// The relative variant exists from API 17 and puts the icon at the start side: left in
		// left-to-right layouts, right in right-to-left ones.
		if(Build.VERSION.SDK_INT >= 17){
			//支持RTL布局 Right To Left
			mTextViewConfirm.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.gen_graph_receipt, 0, 0, 0);
		}else{
			mTextViewConfirm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_graph_receipt, 0, 0, 0);
		}
	}
	
	public void setShowCompany(Company company) {
		mCurrentSelectedCompany = company;
	}
	
	public View getDetailView() {
		return mViewDetail;
	}
	
	@Override
	public void onMapClick(XLatLng ll) {
		mCurrentSelectedCompany = null;
		hideCompanyDetail();
	}
	
	public void showCompanyDetail(ArrivalDistribution company) {
		mCurrentSelectedCompany = company;
		mTextViewCompanyName.setText(company.company);
		mTextViewCompanyAddr.setText(company.location);
		
		// Parts are joined with " - " and empty ones are skipped; position and phone without a
		// name give " - position - phone" with a leading separator.
		StringBuffer contactInfo = new StringBuffer();
		if(!TextUtils.isEmpty(company.contact_name)){
			contactInfo.append(company.contact_name);
		}
		if(!TextUtils.isEmpty(company.contact_position)){
			contactInfo.append(" - "+company.contact_position);
		}
		if(!TextUtils.isEmpty(company.contact_phone)){
			contactInfo.append(" - "+company.contact_phone);
		}
		if(TextUtils.isEmpty(contactInfo.toString())){
			// INVISIBLE rather than GONE keeps the row's space, so the card's height does not
			// change.
			mTextViewCompanyContact.setVisibility(View.INVISIBLE);
		}else{
			mTextViewCompanyContact.setVisibility(View.VISIBLE);
			mTextViewCompanyContact.setText(contactInfo.toString());
		}
		
		//送货人包含自己时才可确认
		if(company.delivery_id.contains(IMKernel.getLocalUser())){
			mViewDivider.setVisibility(View.VISIBLE);
			mFrameLayoutConfirm.setVisibility(View.VISIBLE);
		}else{
			mViewDivider.setVisibility(View.GONE);
			mFrameLayoutConfirm.setVisibility(View.GONE);
		}
		// Selecting another company while the card is open only refreshes the texts; listeners are
		// called only on the hidden-to-shown change.
		if(!isDetailShowing()) {
			mIsShowing = true;
			mViewDetail.setVisibility(View.VISIBLE);
			for(VisibleChangePlugin plugin : mActivity.getPlugins(VisibleChangePlugin.class)) {
				plugin.onVisibleChanged(this, true);
			}
		}
	}
	
	public boolean isDetailShowing() {
		return mIsShowing;
	}
	
	public void hideCompanyDetail() {
		// A no-op when already hidden, so repeated map clicks notify listeners only once.
		if(isDetailShowing()){
			mIsShowing = false;
			mViewDetail.setVisibility(View.GONE);
			for(VisibleChangePlugin plugin : mActivity.getPlugins(VisibleChangePlugin.class)) {
				plugin.onVisibleChanged(this, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// ivClose belongs to the dialog layout; showDeliveListDialog registers this same listener
		// on it.
		if(v.getId() == R.id.tvCall){
			if(mCurrentSelectedCompany != null){
				if (!TextUtils.isEmpty(mCurrentSelectedCompany.contact_phone)) {
					WUtils.showClickPhoneDialog(mActivity, mCurrentSelectedCompany.contact_phone);
				} else {
					ToastManager.getInstance(mActivity).show(R.string.clientmanage_nearby_no_phone);
				}	
			}
		}else if(v.getId() == R.id.tvNavigate){
			if(mCurrentSelectedCompany != null){
				// The route runs from the last known device location to the company's coordinates,
				// with its address as the destination label.
				XLatLng ll = new XLatLng(mCurrentSelectedCompany.getLat(), mCurrentSelectedCompany.getlng());
				WUtils.requestRoutePlanning(mActivity, XLocationManager.getLastKnownLocation(),
						ll, mCurrentSelectedCompany.location);
			}
		}else if(v.getId() == R.id.tvConfirm){
			//送货确认
			if(mCurrentSelectedCompany != null){
				showDeliveListDialog();		
			}
		}else if(v.getId() == R.id.ivClose){
			if(mDialog != null){
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		}
	}
	
	private void showDeliveListDialog(){
		// The dialog is built and bound to an empty adapter here but not shown; it appears only
		// when the response holds more than one order.
		mDialog = new Dialog(mActivity, R.style.dialog);
		mDialog.setContentView(R.layout.payment_dialog_delive_list);
		mTextViewDialogTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
		mImageViewDialogClose = (ImageView) mDialog.findViewById(R.id.ivClose);
		mListViewDialog = (ListView) mDialog.findViewById(R.id.lv);
		mImageViewDialogClose.setOnClickListener(this);
		//标题客户名
		mTextViewDialogTitle.setText(mCurrentSelectedCompany.getName());
		mDialogListAdapter = new DialogListAdapter(mActivity);
		mListViewDialog.setAdapter(mDialogListAdapter);

		//获取有关地图点的客户订单列表
		mActivity.pushEvent("map_/distribution/deliverylist/orderdelivelist", buildParams());
	}
	
	/**
	 * Request filter with time_start 0 and time_end set to getFixSystemTime() divided by 1000.
	 * data_type is added only when the parent function id is "26". Returns null when no company is
	 * selected; showDeliveListDialog is reached only with a selection.
	 */
	private HashMap<String, String> buildParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", "-1");
		params.put("select_type", "3");
		params.put("time_start", "0");
		params.put("time_end", String.valueOf(XApplication.getFixSystemTime()/1000));
		params.put("lat", "");
		params.put("lng", "");
		if("26".equals(WUtils.getParentFunId(mActivity))){
			params.put("data_type", "2");
		}
		if(mCurrentSelectedCompany != null){
			params.put("cli_id", mCurrentSelectedCompany.getId());
			return params;
		}
		return null;
	}
	
	@Override
	public void onActivityEventEnd(Event event) {
		if(event.isEventCode("map_/distribution/deliverylist/orderdelivelist")){
			if(event.isSuccess()){
				// The list's element type is not checked here; the adapter and launch code treat
				// every element as an ArrivalWait.
				List<ArrivalWait> list = event.findReturnParam(List.class);
				// Three cases: more than one order fills the dialog and shows it; exactly one
				// updates an open dialog or else opens that order's confirm form directly; none or
				// null dismisses the dialog.
				if(list != null && list.size() > 1){
					mDialogListAdapter.replaceAll(list);
					if(mDialog != null){
						if(!mDialog.isShowing()){
							mDialog.show();
						}
					}
				}else if(list != null && list.size() == 1){
					//判断弹窗是否已打开来决定更新列表或者直接弹窗
					if(mDialog != null && mDialog.isShowing()){
						mDialogListAdapter.replaceAll(list);
					}else{
						//直接弹窗
						ArrivalWait order = list.get(0);
						ArrivalOkActivity.launch(mActivity, order.getId());
					}
				}else{
					//没有订单需要处理 关闭弹窗
					if(mDialog != null){
						if(mDialog.isShowing()){
							mDialog.dismiss();
						}
					}
				}
			}
		}else if(event.isEventCode("/distribution/deliveryup/arrivalsureadd")){
			// The refresh uses the same parameters, so the size cases above run again and can
			// close or shrink the dialog.
			if(event.isSuccess()){
				//处理成功后刷新地图点的客户订单列表
				mActivity.pushEvent("map_/distribution/deliverylist/orderdelivelist", buildParams());
			}
		}
	}
	
	/**
	 * Holds its own list, which replaceAll refills; the caller's list object is never stored.
	 */
	private static class DialogListAdapter extends BaseAdapter{
		
		private List<ArrivalWait> mList = new ArrayList<ArrivalWait>();
		private BaseActivity mActivity;
		
		public DialogListAdapter(BaseActivity activity){
			mActivity = activity;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private static class ViewHolder{
			@ViewInject(idString="tvDelive")
			TextView mTextViewDelive;
			@ViewInject(idString="tvNum")
			TextView mTextViewNum;
			@ViewInject(idString="tvOrderNum")
			TextView mTextViewOrderNum;
			@ViewInject(idString="tvPostman")
			TextView mTextViewPostman;
			
			public ViewHolder(View view) {
				FinalActivity.initInjectedView(this, view);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: a new row is inflated and gets its holder as a tag, and a reused
			// row reads the holder back from that tag.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.payment_dialog_adapter_delive);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ArrivalWait order = mList.get(position);
			viewHolder.mTextViewOrderNum.setText(order.code);
			viewHolder.mTextViewNum.setText(WUtils.getString(R.string.client_stock_num, String.valueOf(order.total_num)));
			viewHolder.mTextViewPostman.setText(WUtils.getString(R.string.report_delivery_staff) +
					": " +order.delive_name);
			// The listener is replaced on every bind because recycled rows would otherwise open
			// the order of an earlier position.
			viewHolder.mTextViewDelive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrivalOkActivity.launch(mActivity, order.getId());
				}
			});
			//只有送货人是本人可以处理
			if(order.delive_id.equals(IMKernel.getLocalUser())){
				// INVISIBLE keeps the button's space, so rows line up whoever the delivery person
				// is.
				viewHolder.mTextViewDelive.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mTextViewDelive.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		public void replaceAll(List<ArrivalWait> list){
			// A null list leaves the current rows in place but still notifies the view.
			if(list != null){
				mList.clear();
				mList.addAll(list);
			}
			notifyDataSetChanged();
		}
	}
}
