package com.garbenor.waiqing.ui.a.multilevel;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.BottomLineDrawableWrapper;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Adapter for a mix of users and departments. Id lookup maps and the department-only list are
 * rebuilt in replaceAll and extended in addAll, so they match the items only when data arrives
 * through those two methods.
 */
public class BaseUserAdapter extends SetBaseAdapter<BaseUser>{
	
	public static class ViewHolder{
		@ViewInject(idString="tvName")
    	public TextView mTextViewName;
		@ViewInject(idString="tvInfo")
    	public TextView mTextViewInfo;
		@ViewInject(idString="ivAvatar")
    	public RoundAngleImageView mImageViewAvatar;
		@ViewInject(idString="ivCheck")
    	public ImageView mImageViewCheck;
		@ViewInject(idString="ivArrow")
		public View mViewArrow;
		@ViewInject(idString="viewForClick")
		public View mViewForClick;
		@ViewInject(idString="viewInfo")
		public View mViewInfo;
	}
	
	public static enum Pos{
		Left,Right,Normal
	}
	
	private HashMap<String, String> mMapDisableIds;
	protected boolean mShowAvatar = true;
	protected boolean mShowUser = true,mShowNumber,mShowArrow;
	protected Pos mPos = Pos.Normal;
	
	private HashMap<String, BaseUser> mMapIdToBaseUser = new HashMap<String, BaseUser>();
	private HashMap<String, BaseUser> mMapIdToDepts = new HashMap<String, BaseUser>();
	private List<BaseUser> mDepts = new ArrayList<BaseUser>();
	
	public BaseUserAdapter() {

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			// The first inflation creates the holder and stores it as the view tag, so
			// onSetViewHolder runs once per inflated view, not on every bind.
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), getLayoutResId());
			holder = (ViewHolder) convertView.getTag();
			onSetViewHolder(holder, convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Uses this class's getItem, so department-only mode returns departments here.
		BaseUser item = (BaseUser) getItem(position);
		onUpdateView(convertView, holder, item);
		return convertView;
	}
	
	protected int getLayoutResId(){
		return R.layout.multilevel_single_choose_item;
	}
	
	protected void onSetViewHolder(ViewHolder holder,View convertView){
		
	}
	
	public void updateSelectStatus(BaseUser user,TextView tvName,View view){
		if(getPos() == Pos.Left){
			updateSelectStatus(user, tvName, view,
					new BottomLineDrawableWrapper(null).setWrappedDrawable(R.drawable.multilevel_selector_left_bg));
		}else{
			updateSelectStatus(user, tvName, view, R.drawable.selector_list_item_bg);
		}
	}
	
	public void updateSelectStatus(BaseUser user,TextView tvName,View view,int defaultBackground){
		if(isSelected(user)){
			SystemUtils.setTextColorResId(tvName, R.color.white);
			view.setBackgroundResource(getSelectStatusBg());
		}else{
			SystemUtils.setTextColorResId(tvName, R.color.normal_black);
			view.setBackgroundResource(defaultBackground);
		}
	}
	
	private boolean mIsRootLevel;
	
	void setIsRootLevel(boolean v){
		this.mIsRootLevel = v;
	}
	
	public boolean isRootLevel(){
		return this.mIsRootLevel;
	}
	
	public void updateSelectStatus(BaseUser user,TextView tvName,View view,Drawable defaultBackground){
		if(isSelected(user)){
			SystemUtils.setTextColorResId(tvName, R.color.white);
			view.setBackgroundResource(getSelectStatusBg());
		}else{
			SystemUtils.setTextColorResId(tvName, R.color.normal_black);
			WUtils.setViewBackground(view, defaultBackground);
		}
	}
	
	public int getSelectStatusBg(){
		return R.drawable.gen2_organization_s;
	}
	
	public Pos getPos() {
		return mPos;
	}

	public void setPos(Pos pos) {
		this.mPos = pos;
		notifyDataSetChanged();
	}

	protected void onUpdateView(View view,ViewHolder holder, BaseUser bu){
		holder.mTextViewName.setText(bu.getName());
		if(TextUtils.isEmpty(bu.getInfo())){
			holder.mTextViewInfo.setVisibility(View.GONE);
		}else{
			holder.mTextViewInfo.setVisibility(View.VISIBLE);
			holder.mTextViewInfo.setText(bu.getInfo());
		}
		onUpdateCheckStatus(view, holder, bu);
		if(bu.isDept()){
			holder.mImageViewAvatar.setRoundAngle(WUtils.dipToPixel(2));
			XApplication.setBitmap(holder.mImageViewAvatar,null,R.drawable.default2_avatar_group_80);
		}else{
			ViewGroup.LayoutParams lp =  holder.mImageViewAvatar.getLayoutParams();
			// Half the layout width gives a circular avatar; this needs a fixed pixel width in the
			// layout params.
			holder.mImageViewAvatar.setRoundAngle(lp.width / 2);
			WQApplication.setThumbBitmap(holder.mImageViewAvatar,bu.avatar,R.drawable.avatar_user);
		}
		// The avatar is visible only when both avatars and users are shown.
		if(mShowAvatar){
			if(isShowUser()){
				holder.mImageViewAvatar.setVisibility(View.VISIBLE);
			}else{
				holder.mImageViewAvatar.setVisibility(View.GONE);
			}
		}else{
			holder.mImageViewAvatar.setVisibility(View.GONE);
		}
	}
	
	protected void onUpdateCheckStatus(View view,ViewHolder holder,BaseUser bu){
		if(mShowArrow){
			holder.mViewArrow.setVisibility(View.VISIBLE);
			holder.mImageViewCheck.setVisibility(View.GONE);
		}else{
			holder.mViewArrow.setVisibility(View.GONE);
			holder.mImageViewCheck.setVisibility(View.VISIBLE);
			// A disabled item shows the disabled check even when it is also selected.
			if(isDisable(bu)){
				holder.mImageViewCheck.setImageResource(R.drawable.gen2_icon_check_d);
			}else if(isSelected(bu)){
				holder.mImageViewCheck.setImageResource(R.drawable.gen2_icon_check);
			}else{
				// Clears the check, so a recycled row does not keep the previous item's mark.
				holder.mImageViewCheck.setImageDrawable(null);
			}
		}
	}
	
	/**
	 * The map is used as a set: adding the same id twice has no further effect.
	 */
	public void addDisableId(String id){
		if(mMapDisableIds == null){
			mMapDisableIds = new HashMap<String, String>();
		}
		mMapDisableIds.put(id, id);
	}
	
	public void addDisableIds(List<String> ids){
		if(ids == null){
			return;
		}
		if(mMapDisableIds == null){
			mMapDisableIds = new HashMap<String, String>();
		}
		for(String str : ids){
			mMapDisableIds.put(str, str);
		}
	}
	
	public boolean isDisable(BaseUser baseuser){
		// No disable id has been added yet, so nothing is disabled.
		return mMapDisableIds == null ? false :mMapDisableIds.containsKey(baseuser.getId());
	}
	
	public void setShowArrow(boolean show){
		this.mShowArrow = show;
		notifyDataSetChanged();
	}
	
	public void setShowUser(boolean show){
		this.mShowUser = show;
		notifyDataSetChanged();
	}
	
	public void setShowNumber(boolean show){
		this.mShowNumber = show;
		notifyDataSetChanged();
	}
	
	public boolean isShowArror(){
		return mShowArrow;
	}
 	
	public void setShowAvatar(boolean showAvatar) {
		this.mShowAvatar = showAvatar;
		notifyDataSetChanged();
	}
	
	public boolean isShowAvatar(){
		return mShowAvatar;
	}
	
	public boolean isShowUser(){
		return mShowUser;
	}
	
	@Override
	public int getCount() {
		// With users hidden, count and items come from mDepts, in the order departments were
		// added.
		if(mShowUser){
			return super.getCount();
		}
		return this.mDepts.size();
	}
	
	@Override
	public Object getItem(int position) {
		if(mShowUser){
			return super.getItem(position);
		}
		return this.mDepts.get(position);
	}
	
	@Override
	public <T extends BaseUser> void replaceAll(Collection<T> list) {
		// A null list leaves the adapter and all lookup maps empty.
		super.replaceAll(list);
		mMapIdToBaseUser.clear();
		mMapIdToDepts.clear();
		mDepts.clear();
		if(list != null){
			for(BaseUser bu : list){
				if(bu.isDept()){
					this.mDepts.add(bu);
					mMapIdToDepts.put(bu.getId(), bu);
				}else{
					mMapIdToBaseUser.put(bu.getId(), bu);
				}
			}
		}
	}
	
	@Override
	public <T extends BaseUser> void addAll(Collection<T> list) {
		// Unlike replaceAll, this loop reads the list directly, so it must not be null. A repeated
		// id replaces the map entry, but mDepts keeps both copies.
		super.addAll(list);
		
		for(BaseUser bu:list){
			if(bu.isDept()){
				this.mDepts.add(bu);
				mMapIdToDepts.put(bu.getId(), bu);
			}else{
				mMapIdToBaseUser.put(bu.getId(), bu);
			}
		}
	}
	
	public boolean containUser(String id){
		return mMapIdToBaseUser.containsKey(id);
	}
	
	public boolean containDept(String id){
		return mMapIdToDepts.containsKey(id);
	}
	
	/**
	 * Users are checked first, so a user wins over a department with the same id.
	 */
	public BaseUser find(String id){
		BaseUser bu = mMapIdToBaseUser.get(id);
		if(bu == null){
			bu = mMapIdToDepts.get(id);
		}
		return bu;
	}
	
	public BaseUser findDepart(String id){
		return mMapIdToDepts.get(id);
	}
	
	public BaseUser findUser(String id){
		return mMapIdToBaseUser.get(id);
	}
	
}
