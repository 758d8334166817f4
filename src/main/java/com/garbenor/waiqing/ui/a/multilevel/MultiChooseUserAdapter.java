/*
 * List adapter for the levels of the multi-level picker. In multi-choose mode it uses the
 * multi-choose layout and sends clicks on mViewForClick to the activity, with the row's item as
 * the view tag. The check and arrow views are chosen from the arrow mode, whether the row is a
 * department, whether users are shown, and whether departments can be selected.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.view.View;
import android.widget.ImageView;

import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing_core.R;

public class MultiChooseUserAdapter extends BaseUserAdapter{

	private BaseUserMultiLevelActivity mActivity;
	
	public MultiChooseUserAdapter(BaseUserMultiLevelActivity activity) {
		mActivity = activity;
	}
	
	@Override
	protected void onSetViewHolder(ViewHolder holder, View view) {
		super.onSetViewHolder(holder, view);
		// The listener is attached only in multi-choose mode, and the activity finds the row's
		// item through the tag set in onUpdateView.
		if(mActivity.isMultiChoose())
			holder.mViewForClick.setOnClickListener(mActivity);
	}
	
	@Override
	protected int getLayoutResId() {
		if(mActivity.isMultiChoose())
			return R.layout.multilevel_multi_choose_item;
		return super.getLayoutResId();
	}
	
	@Override
	protected void onUpdateView(View view, ViewHolder holder, BaseUser bc) {
		// The click view is reset to VISIBLE on each bind, because onUpdateCheckStatus can set it
		// to GONE and views are reused.
		holder.mViewForClick.setTag(bc);
		holder.mViewForClick.setVisibility(View.VISIBLE);
		
		super.onUpdateView(view, holder, bc);
		
		updateSelectStatus(bc, holder.mTextViewName, view);
		
		// The avatar is hidden for items the activity reports through isNoItem, but only when
		// avatars are shown.
		if(isShowAvatar())
			if(mActivity.isNoItem(bc))
				holder.mImageViewAvatar.setVisibility(View.GONE);
	}

	@Override
	protected void onUpdateCheckStatus(View view, ViewHolder holder, BaseUser bc) {
    	// In arrow mode, only the arrow shows. A department with users shown gets the arrow, plus
    	// a check when departments are selectable. A department without users gets neither, and
    	// its click view is hidden when departments are selectable. A user gets only the check.
    	if(mShowArrow){
    		holder.mViewArrow.setVisibility(View.VISIBLE);
    		holder.mImageViewCheck.setVisibility(View.GONE);
    	}else if(bc.isDept()){
    		if(mShowUser){
    			if(mActivity.isDepartSelectable()){
	    			holder.mViewArrow.setVisibility(View.VISIBLE);
	    			setImageCheckByChoose(holder.mImageViewCheck,bc);
    			}else{
    				holder.mViewArrow.setVisibility(View.VISIBLE);
	    			holder.mImageViewCheck.setVisibility(View.GONE);
    			}
    		}else{
    			if(mActivity.isDepartSelectable()){
    				holder.mViewForClick.setVisibility(View.GONE);
    			}
    			holder.mViewArrow.setVisibility(View.GONE);
    			holder.mImageViewCheck.setVisibility(View.GONE);
    		}
    	}else{
    		holder.mViewArrow.setVisibility(View.GONE);
    		setImageCheckByChoose(holder.mImageViewCheck, bc);
    	}
	}

	/**
	 * A disabled item shows the disabled check, and a chosen item shows the check. Any other item
	 * shows the uncheck icon in multi-choose mode and no image in single mode.
	 */
	public void setImageCheckByChoose(ImageView iv,BaseUser bc){
		iv.setVisibility(View.VISIBLE);
		if(mActivity.isMultiChoose()){
			if(isDisable(bc)){
				iv.setImageResource(R.drawable.gen2_icon_check_d);
			}else if(mActivity.isChooseItem(bc)){
				iv.setImageResource(R.drawable.gen2_icon_check);
			}else{
				iv.setImageResource(R.drawable.gen2_icon_uncheck);
			}
		}else{
			if(isDisable(bc)){
				iv.setImageResource(R.drawable.gen2_icon_check_d);
			}else if(mActivity.isChooseItem(bc)){
				iv.setImageResource(R.drawable.gen2_icon_check);
			}else{
				iv.setImageDrawable(null);
			}
		}
	}
}
