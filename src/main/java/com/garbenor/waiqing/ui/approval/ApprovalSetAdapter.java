/*
 * List adapter for approval applications, plus static helpers that style a TextView from a status
 * code. getView inflates a row once, binds its views to ViewHolder fields through afinal's
 * @ViewInject, keeps the holder as the row tag, and hands it to onUpdateView for filling, which
 * subclasses can override. The helpers share one mapping: "1" passed, "3" refused, "2" pending,
 * shown as passed-by-me when isMeApproved is set. They differ in how the state is drawn for lists,
 * IM messages and detail screens.
 */
package com.garbenor.waiqing.ui.approval;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressWarnings("unchecked")
public class ApprovalSetAdapter<E extends ApplyItem> extends SimpleItemAdapter<E>{
	
	/**
	 * Each field is matched to a view whose id name is given as a string; initInjectedView
	 * resolves these names against the freshly inflated row. Duration, remark and the custom
	 * layout are bound here, but onUpdateView in this class leaves them unchanged.
	 */
	public static class ViewHolder{
		@ViewInject(idString="ivicon")
		public ImageView mImageView;
		@ViewInject(idString="tvType") 
		public TextView mTextViewType;
		@ViewInject(idString="tvTime") 
		public TextView mTextViewTime;
		@ViewInject(idString="tvInfo") 
		public TextView mTextViewInfo;
		@ViewInject(idString="tvDuration") 
		public TextView mTextViewDuration;
		@ViewInject(idString="tvRemark") 
		public TextView mTextViewRemark;
		@ViewInject(idString="tvStatus") 
		public TextView mTextViewStatus;
		@ViewInject(idString="llCustom") 
		public LinearLayout mLayoutCustom;
	}
	
	protected void onUpdateView(E item,ViewHolder viewHolder,View fill){
		
		// The avatar is looked up from the applicant uid. The type line joins the type content and
		// the apply info with two spaces.
		VCardProvider.getInstance().setAvatar(viewHolder.mImageView, item.uid);
		viewHolder.mTextViewType.setText(item.getTypeContent()+"  "+item.getApplyInfo());
		viewHolder.mTextViewTime.setText(item.getModifyTimeShow()); 
		viewHolder.mTextViewInfo.setText(item.uname);
		setStatusForList(viewHolder.mTextViewStatus, item.status,item.isMeApproved());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder viewHolder = null;
		// The holder is created and injected only for a new row. Recycled rows reuse the holder
		// stored in the tag, which saves repeating the view lookups.
		if(convertView == null){
			convertView = SystemUtils.inflate(context, R.layout.approval_adapter_style_item);
			viewHolder = new ViewHolder();
			FinalActivity.initInjectedView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		onUpdateView((E)getItem(position), viewHolder, convertView);
		return convertView;
	}
	
	public static void setStatusForList(TextView view,String status,boolean isMeApproved){
		// List badges use a coloured background shape: green for passed or passed-by-me, orange
		// for refused, gray for waiting.
		if("1".equals(status)){
			view.setText(R.string.approval_passed);
			view.setBackgroundResource(R.drawable.status_shape_bg_green);
		}else if("3".equals(status)){
			view.setText(R.string.approval_refuse);
			view.setBackgroundResource(R.drawable.status_shape_bg_orange);
		}else if("2".equals(status)){
			if(isMeApproved){
				view.setText(R.string.approval_passed_by_me);
				view.setBackgroundResource(R.drawable.status_shape_bg_green);
			}else{
				view.setText(R.string.approval_wait_approval);
				view.setBackgroundResource(R.drawable.status_shape_bg_gray);
			}
		}else{
			// For any other status the text, background and compound drawables are all cleared, so
			// a recycled row shows no stale badge.
			view.setText(null);
			view.setBackgroundResource(0);
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	public static void setStatusForIM(TextView view,String status,boolean isMeApproved){
		// The IM variant draws a left icon with 2dp padding and sets the text colour instead of a
		// background, with blue for waiting.
		if("1".equals(status)){
			view.setText(R.string.approval_passed);
			view.setCompoundDrawablePadding(WUtils.dipToPixel(2));
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_passed, 0, 0, 0);
			SystemUtils.setTextColorResId(view, R.color.green);
		}else if("3".equals(status)){
			view.setText(R.string.approval_refuse);
			view.setCompoundDrawablePadding(WUtils.dipToPixel(2));
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_fail, 0, 0, 0);
			SystemUtils.setTextColorResId(view, R.color.orange);
		}else if("2".equals(status)){
			if(isMeApproved){
				view.setText(R.string.approval_passed_by_me);
				view.setCompoundDrawablePadding(WUtils.dipToPixel(2));
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_passed, 0, 0, 0);
				SystemUtils.setTextColorResId(view, R.color.green);
			}else{
				view.setText(R.string.approval_wait_approval);
				view.setCompoundDrawablePadding(WUtils.dipToPixel(2));
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_question, 0, 0, 0);
				SystemUtils.setTextColorResId(view, R.color.blue);
			}
		}else{
			// Unknown statuses clear the text and the icon, but leave the text colour as it was.
			view.setText(null);
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	/**
	 * The detail variant takes no isMeApproved flag, so "2" is always shown as waiting, in gray,
	 * with the gen2 state icons.
	 */
	public static void setStatusForDetail(TextView view,String status){
		if("1".equals(status)){
			view.setText(R.string.approval_passed);
			view.setCompoundDrawablePadding(WUtils.dipToPixel(2));
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_agree, 0, 0, 0);
			SystemUtils.setTextColorResId(view, R.color.green);
		}else if("3".equals(status)){
			view.setText(R.string.approval_refuse);
			view.setCompoundDrawablePadding(WUtils.dipToPixel(2));
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_disagree, 0, 0, 0);
			SystemUtils.setTextColorResId(view, R.color.orange);
		}else if("2".equals(status)){
			view.setText(R.string.approval_wait_approval);
			view.setCompoundDrawablePadding(WUtils.dipToPixel(2));
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_waiting, 0, 0, 0);
			SystemUtils.setTextColorResId(view, R.color.gray);
		}else{
			view.setText(null);
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
}
