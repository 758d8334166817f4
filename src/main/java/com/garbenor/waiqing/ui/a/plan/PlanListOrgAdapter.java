/*
 * Renders the rows of an organization list for plans, each row being either a department or a
 * user. Department rows show a plan-count badge, green when the count is above zero and grey
 * otherwise. User rows show an avatar and a plan summary, or an add button when they have no plans
 * and editing is allowed. These extras appear only when isShowArror is true; otherwise a row shows
 * just the name with an 8dp left margin. The add button's tag holds the row item for the click
 * listener passed in.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PlanListOrgAdapter extends BaseUserAdapter{
	
	/**
	 * Fields are bound by view id string through afinal's FinalActivity.initInjectedView.
	 */
	public static class ViewHolder{
		
		@ViewInject(idString="viewAdd")
		public View mViewAdd;
		@ViewInject(idString="viewFinishInfo")
		public View mViewFinishInfo;
		@ViewInject(idString="viewAvatar")
		public View mViewAvatar;
		@ViewInject(idString="viewInfo")
		public View mViewInfo;
		
		@ViewInject(idString="ivAvatar")
		public ImageView mImageViewAvatar;
		@ViewInject(idString="ivHasNew")
		public ImageView mImageViewHasNew;
		@ViewInject(idString="ivHasNewAvatar")
		public ImageView mImageViewHasNewAvatar;
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		@ViewInject(idString="tvInfo")
		public TextView mTextViewInfo;
		@ViewInject(idString="tvFinishNum")
		public TextView mTextViewFinishNum;
	}

	private View.OnClickListener mListener;
	private boolean mShowCompleteNum;
	/**
	 * Filled on first use from the function configuration of the hosting activity, then reused for
	 * later rows.
	 */
	private String mFunShortName;
	
	public PlanListOrgAdapter(View.OnClickListener l){
		mListener = l;
	}
	
	public PlanListOrgAdapter setShowCompleteNum(boolean showCompleteNum){
		mShowCompleteNum = showCompleteNum;
		return this;
	}
	
	/**
	 * Format string for the plain plan count, used when complete counts are hidden. Its only
	 * argument is plan_num.
	 */
	private int mPlanNumStringId = R.string.plan_num;
	
	public PlanListOrgAdapter setPlanNumStringId(int id){
		mPlanNumStringId = id;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    PlanListOrgAdapter.ViewHolder holder;
	    // A new row hides both new-item markers and attaches the shared click listener once. A
	    // recycled row reuses the holder stored in its tag.
	    if(convertView == null){
	        convertView = SystemUtils.inflate(parent.getContext(), R.layout.planvisit_org_adapter);
	        holder = new PlanListOrgAdapter.ViewHolder();
	        FinalActivity.initInjectedView(holder, convertView);
	        holder.mImageViewHasNew.setVisibility(View.GONE);
	        holder.mImageViewHasNewAvatar.setVisibility(View.GONE);
	        holder.mViewAdd.setOnClickListener(mListener);
	        convertView.setTag(holder);
	    }else{
	        holder = (PlanListOrgAdapter.ViewHolder)convertView.getTag();
	    }
	    final PlanOrgItem item = (PlanOrgItem) getItem(position);
	    // Department rows never show the add button, the avatar or the info text.
	    if(item.isDept()){
	    	holder.mViewAdd.setVisibility(View.GONE);
	    	holder.mViewAvatar.setVisibility(View.GONE);
	    	holder.mTextViewInfo.setVisibility(View.GONE);
	    	if(isShowArror()){
	    		holder.mViewFinishInfo.setVisibility(View.VISIBLE);
	    		holder.mTextViewFinishNum.setText(String.valueOf(item.plan_num));
	    		if(item.plan_num > 0){
	    			holder.mTextViewFinishNum.setBackgroundResource(R.drawable.visit_icon_new_green);
	    		}else{
	    			holder.mTextViewFinishNum.setBackgroundResource(R.drawable.visit_icon_new_grey);
	    		}
	    		// The info area shifts to 56dp to leave room for the badge; it uses 8dp when the
	    		// badge is hidden.
	    		WUtils.setViewMarginLeft(holder.mViewInfo, SystemUtils.dipToPixel(parent.getContext(), 56));
	    	}else{
	    		holder.mViewFinishInfo.setVisibility(View.GONE);
	    		WUtils.setViewMarginLeft(holder.mViewInfo, SystemUtils.dipToPixel(parent.getContext(), 8));
	    	}
	    }else{
	    	holder.mViewFinishInfo.setVisibility(View.GONE);
	    	if(isShowArror()){
	    		holder.mViewAvatar.setVisibility(View.VISIBLE);
	    		XApplication.setBitmap(holder.mImageViewAvatar, item.avatar, R.drawable.avatar_user);
	    		holder.mTextViewInfo.setVisibility(View.VISIBLE);
	    		if(item.plan_num > 0){
		    		holder.mViewAdd.setVisibility(View.GONE);
		    		if(mShowCompleteNum){
		    			if(TextUtils.isEmpty(mFunShortName)){
		    				// The cast requires the row view's context to be an Activity.
		    				mFunShortName = FunctionManager.getFunctionConfiguration(WUtils.getFunId((Activity) convertView.getContext())).getShortName();
		    			}
		    			// For example, with 3 plans and 2 completed, plan_num_info is formatted
		    			// with 3, the function short name and 2.
		    			holder.mTextViewInfo.setText(WUtils.getString(R.string.plan_num_info, 
		    					item.plan_num,
		    					mFunShortName,
		    					item.complete_num));
		    		}else{
		    			holder.mTextViewInfo.setText(WUtils.getString(mPlanNumStringId,item.plan_num));
		    		}
		    	}else{
		    		// When a user has no plans, the add button appears only for editable items. It
		    		// carries the item in its tag so the shared listener can read it from the
		    		// clicked view.
		    		holder.mTextViewInfo.setText(R.string.visit_plan_no);
		    		if(item.is_edit){
		    			holder.mViewAdd.setVisibility(View.VISIBLE);
		    			holder.mViewAdd.setTag(item);
		    		}else{
		    			holder.mViewAdd.setVisibility(View.GONE);
		    		}
		    	}
	    		// The info area uses a 56dp margin here to clear the avatar.
	    		WUtils.setViewMarginLeft(holder.mViewInfo, SystemUtils.dipToPixel(parent.getContext(), 56));
	    	}else{
	    		holder.mViewAdd.setVisibility(View.GONE);
	    		holder.mViewAvatar.setVisibility(View.GONE);
	    		holder.mTextViewInfo.setVisibility(View.GONE);
	    		WUtils.setViewMarginLeft(holder.mViewInfo, SystemUtils.dipToPixel(parent.getContext(), 8));
	    	}
	    }
	    // Runs for every row type after the layout branches, with the row item, name view and row
	    // view.
	    updateSelectStatus(item, holder.mTextViewName, convertView);
	    holder.mTextViewName.setText(item.name);
	    return convertView;
	}
	
}
