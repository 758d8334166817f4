/*
 * Renders an approval's process history as a vertical list of rows inside a LinearLayout, with a
 * connector line drawn beside them. updateUI stores the detail, hides the adapter when there are
 * no process entries, and otherwise hands off to the subclass's onUpdate, which calls
 * buildProcessListView with its own container and line views. Each entry gets either a row from a
 * status-specific provider or the default layout with avatar, call button, status text and time.
 * Remarks follow their entry as extra text rows. Subclasses supply the measuring width and where
 * the title goes.
 */
package com.garbenor.waiqing.ui.approval;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public abstract class ApprovalStatusAdapter extends HideableAdapter{
	
	/**
	 * Maps a status code to a provider that builds the whole row for entries with that status;
	 * when the map is null or lacks the status, the default row layout is used.
	 */
	HashMap<String, ApprovalFieldsItem.ApproveStatusUIProvider> mMapStatusToApproveStatusUIProvider;

	ApprovalProcessDetail mDetail;

	/**
	 * A null detail is ignored and leaves the previous mDetail in place; process_list must be
	 * non-null, since its size is read directly.
	 */
	public void updateUI(ApprovalProcessDetail detail) {
		if (detail == null) {
			return;
		}
		mDetail = detail;
		if (detail.process_list.size() <= 0) {
			setIsShow(false);
		} else {
			setIsShow(true);
			onUpdate(detail);
		}
	}
	
	/**
	 * Clears and rebuilds the whole list on each call, so repeated updates don't stack rows.
	 */
	protected void buildProcessListView(ApprovalProcessDetail detail,LinearLayout viewProcess,View viewLine){
		viewProcess.removeAllViews();
		Context context = viewProcess.getContext();
		int size = detail.process_list.size();
		ProcessDet processDet = WUtils.getLastItem(detail.process_det);
		int index = 0;
		// haveremark carries over to the next entry to shrink its top margin; isBeforeDisagree
		// stays true for the rest of the loop once any entry is rejected.
		boolean haveremark = false;
		boolean isBeforeDisagree = false;
		for(ApprovalInfo info : detail.process_list){
			boolean isFirst = index == 0;
			// Only the final entry can be marked as ending the process, and only when it belongs
			// to the user of the last process_det record; with no process_det it is never set.
			boolean isLast = index == size - 1 && processDet != null && WUtils.equals(processDet.user, info.user);
			
			ApprovalFieldsItem.ApproveStatusUIProvider provider = mMapStatusToApproveStatusUIProvider != null ? mMapStatusToApproveStatusUIProvider.get(info.status) : null;
			
			View view;
			if(provider == null){
				view = SystemUtils.inflate(context, R.layout.approval_adapter_info);
				TextView tvInfo = (TextView)view.findViewById(R.id.tvInfo);
				TextView tvTime = (TextView)view.findViewById(R.id.tvTime);
				ImageView ivAvatar = (ImageView)view.findViewById(R.id.ivAvatar);
				ImageView ivPhone = (ImageView)view.findViewById(R.id.btn);
				
				// Only the first user in info.user supplies avatar and phone, while the status
				// text below is built from the whole info.user list.
				IdAndName ian = WUtils.getFirstItem(info.user);
				if(ian != null){
					String head = ian.mPropertys.getStringValue("avatar");
					if(TextUtils.isEmpty(head)){
						VCardProvider.getInstance().setAvatar(ivAvatar, ian.getId());
					}else{
						XApplication.setBitmap(ivAvatar, head, R.drawable.avatar_user);
					}
					
					// The phone comes from the user's "tel" property, falling back to the cached
					// vCard phone; the call button is made visible only when a number is found and
					// the user is not the local user.
					String phone = ian.mPropertys.getStringValue("tel");
					if(TextUtils.isEmpty(phone)){
						UserDetail userDetail = (UserDetail)VCardProvider.getInstance().getCache(ian.getId());
						if(userDetail != null){
							phone = userDetail.phone;
						}
					}
					if(!TextUtils.isEmpty(phone) && !IMKernel.isLocalUser(ian.id)){
						Bundle bSendData = new BundleBuilder()
								.putString("uid", ian.getId())
								.putString("uname", ian.name)
								.putString("phone", phone).build();
						ivPhone.setVisibility(View.VISIBLE);
						ivPhone.setImageResource(getPhoneIcon());
						// The uid, name and phone travel in the view's tag so the listener reads
						// them back from the clicked view; the click casts the view's context to
						// Activity, so the row must be inflated from an Activity context.
						ivPhone.setTag(bSendData);
						ivPhone.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Bundle bundle = (Bundle)v.getTag();
								String uid = bundle.getString("uid");
								String uname = bundle.getString("uname");
								String phone = bundle.getString("phone");
								
								WUtils.showClickMessageDialog((Activity)v.getContext(), uid, uname, phone);
							}
						});
					}
				}
				
				String user = WUtils.getWoFixNames(info.user) + "  ";
				StringBuffer sb = new StringBuffer();
				if(ApprovalUtils.Status_Agree.equals(info.status)){
					sb.append(context.getString(R.string.approval_agreed, user));
					if(isLast){
						sb.append("(" + context.getString(R.string.approval_process_end) + ")");
					}
					SystemUtils.setTextColorResId(tvInfo, R.color.normal_black);
				}else if(ApprovalUtils.Status_Wait_Approval.equals(info.status)){
					// After a rejection earlier in the list, a pending step is shown as not
					// approved in gray instead of awaiting approval in orange.
					if(isBeforeDisagree){
						sb.append(context.getString(R.string.approval_leader_not_approval,"  "+ user));
						SystemUtils.setTextColorResId(tvInfo, R.color.gray);
					}else{
						sb.append(context.getString(R.string.approval_wait_leader_approval,"  "+ user));
						SystemUtils.setTextColorResId(tvInfo, R.color.red_orange);
					}
					if(isLast){
						sb.append("(" + context.getString(R.string.approval_process_end) + ")");
					}
				}else if(ApprovalUtils.Status_DisAgree.equals(info.status)){
					sb.append(context.getString(R.string.approval_disagreed, user));
					if(isLast){
						sb.append("(" + context.getString(R.string.approval_process_end) + ")");
					}
					SystemUtils.setTextColorResId(tvInfo, R.color.red_orange);
					isBeforeDisagree = true;
				}else if(isFirst){
					SystemUtils.setTextColorResId(tvInfo, R.color.normal_black);
					sb.append(user + context.getString(R.string.approval_submit));
				}
				
				tvInfo.setText(sb);
				// Pending entries and those with time 0 show no time.
				if(info.time == 0 || ApprovalUtils.Status_Wait_Approval.equals(info.status)){
					tvTime.setText(null);
				}else{
					tvTime.setText(DateFormatUtils.formatBarsYMdHms(info.time));
				}
			}else{
				view = provider.onBuildStatusUI(this, info);
			}
			LinearLayout.LayoutParams lp = generateLayoutParams();
			// Rows after the first are spaced 20 dip apart, or 8 dip when the previous entry added
			// a remark.
			if(isFirst == false){
				if(haveremark){
					lp.topMargin = SystemUtils.dipToPixel(context, 8);
					haveremark = false;
				}else{
					lp.topMargin = SystemUtils.dipToPixel(context, 20);
				}
			}
			viewProcess.addView(view, lp);
			if(isFirst == false){
				// The line is recomputed after every non-first row: viewProcess is measured at the
				// subclass width, the line spans that height minus 10 dip, and it is centred in a
				// 42 dip column, e.g. at density 2 with a 4 px line, leftMargin = (84 - 4) / 2 =
				// 40 px. This happens before the entry's remark is added, so the final remark lies
				// below the line's end.
				int offsetLeft = WUtils.dipToPixel(13 + 29);
				viewProcess.measure(View.MeasureSpec.makeMeasureSpec(getViewProcessWidth(), View.MeasureSpec.EXACTLY),
										View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)viewLine.getLayoutParams();
				mlp.height = viewProcess.getMeasuredHeight() - SystemUtils.dipToPixel(context, 10);
				mlp.leftMargin = (offsetLeft - mlp.width) / 2;
				viewLine.setLayoutParams(mlp);
				
				// Remarks appear only for non-first, non-pending entries, indented 54 dip and made
				// copyable through CopyHelper.
				if(ApprovalUtils.Status_Wait_Approval.equals(info.status) == false){
					if(TextUtils.isEmpty(info.remark) == false){
						TextView textView = new TextView(context);
						SystemUtils.setTextColorResId(textView, R.color.normal_black);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						textView.setText(info.remark);
						CopyHelper.setCopyable(textView);
						textView.setBackgroundResource(R.drawable.selector_longclick_comment);
						LinearLayout.LayoutParams lp2 = generateLayoutParams();
						lp2.topMargin = SystemUtils.dipToPixel(context, 7);
						lp2.leftMargin = SystemUtils.dipToPixel(context, 50 + 4);
						viewProcess.addView(textView,lp2);
						haveremark = true;
					}
				}
			}
			++index;
		}
	}
	
	/**
	 * Full width and wrapped height, used for both entry rows and remark rows.
	 */
	protected LinearLayout.LayoutParams generateLayoutParams(){
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	public abstract void setTitle(CharSequence cs);
	
	/**
	 * Width in pixels used to measure viewProcess for the line height, so it has to match the
	 * container's real width for the line to fit.
	 */
	protected abstract int getViewProcessWidth();
	
	public int getPhoneIcon() {
    	return R.drawable.tab_btn_call;
    }
	
	/**
	 * Called only with a detail that has at least one process entry.
	 */
	protected abstract void onUpdate(ApprovalProcessDetail detail);
}
