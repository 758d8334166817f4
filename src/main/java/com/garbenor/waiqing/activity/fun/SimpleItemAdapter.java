/*
 * Adapter that renders BaseItem rows with the adapter_simple_item layout. Subclasses fill each row
 * through onInitViewHolder and onUpdateView, after which getView adds a draft prefix and a
 * fallback type text to draft items. The owning ListItemActivity, set through setActivity, decides
 * whether this adapter is the draft adapter and whether user names are shown; offline mode is
 * cached at the same time.
 */
package com.garbenor.waiqing.activity.fun;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SimpleItemAdapter<E extends BaseItem> extends SetBaseAdapter<E>{
	protected ListItemActivity<E> mActivity;
	/**
	 * Text put in the empty type field of draft rows; resolved lazily and cached by
	 * getTypeNoChoose.
	 */
	private String mTypeNoChoose;
	private int mTypeNoChooseStringId;
	private boolean mIsOfflineMode;

	public SimpleItemAdapter<E> setTypeNoChoose(String type){
		mTypeNoChoose = type;
		return this;
	}
	
	public SimpleItemAdapter<E> setTypeNoChooseStringId(int stringId){
		mTypeNoChooseStringId = stringId;
		return this;
	}
	
	public void setActivity(ListItemActivity<E> activity){
		mActivity = activity;
		// Offline mode is read once here, so a later change is not seen by isDraftOrOffline.
		mIsOfflineMode = WUtils.isOfflineMode(activity);
	}
	
	/**
	 * Order of choice: an explicit string, then the string resource id, then R.string.no_choose;
	 * the result is stored back so later calls skip the lookup.
	 */
	public String getTypeNoChoose(){
		if(TextUtils.isEmpty(mTypeNoChoose)){
			if(mTypeNoChooseStringId != 0){
				mTypeNoChoose = WUtils.getString(mTypeNoChooseStringId);
			}else{
				mTypeNoChoose = WUtils.getString(R.string.no_choose);
			}
		}
		return mTypeNoChoose;
	}
	
	/**
	 * Fields are bound by id name through FinalActivity.initInjectedView when a row is inflated.
	 */
	public static class ViewHolder{
		@ViewInject(idString="tvType")
		public TextView mTextViewType;
		@ViewInject(idString="tvSubType")
		public TextView mTextViewSubType;
		@ViewInject(idString="tvInfo")
		public TextView mTextViewInfo;
		@ViewInject(idString="tvTime")
		public TextView mTextViewTime;
		@ViewInject(idString="tvStatus")
		public TextView mTextViewStatus;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder vh;
		final View view;
		// A new row keeps its holder in its tag, so recycled rows skip the inflation and
		// injection.
		if(convertView == null){
			view = SystemUtils.inflate(context, R.layout.adapter_simple_item);
			vh = new ViewHolder();
			FinalActivity.initInjectedView(vh, view);
			onInitViewHolder(vh);
			view.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		
		final E item = (E)getItem(position);
		onUpdateView(item, vh, view);
		
		// Runs after onUpdateView, so the draft prefix goes in front of the info text the subclass
		// set, and the type fallback applies only if the subclass left it empty.
		if(item.isDraft()){
			SpannableStringBuilder draft_show = WUtils.buildDraftShowString();
			draft_show.append(vh.mTextViewInfo.getText());
			vh.mTextViewInfo.setText(draft_show);
			if(TextUtils.isEmpty(vh.mTextViewType.getText())){
				vh.mTextViewType.setText(getTypeNoChoose());
			}
		}
		
		return view;
	}
	
	protected void onInitViewHolder(ViewHolder vh){}
	protected void onUpdateView(E item,ViewHolder vh,View view){}
	
	/**
	 * False with no activity or for the draft adapter; otherwise true unless the look type is a
	 * MeLookType.
	 */
	public boolean isShowUserName(String currUserId){
		if(mActivity == null){
			return false;
		}
		if(mActivity.getDraftAdapter() == this){
			return false;
		}
		LookType lookType = mActivity.getLookType();
		return lookType == null || !(lookType instanceof LookType.MeLookType);
	}
	
	public boolean isDraftOrOffline(){
		return isDraft() || mIsOfflineMode;
	}
	
	public boolean isDraft(){
		if(mActivity == null){
			return false;
		}
		return mActivity.mDraftAdapter == this;
	}
	
	/**
	 * Builds "supTitle" plus two spaces plus "type", with only the type in gray at 14dp. For
	 * example, ("Visit","Call") gives "Visit  Call" with the spans starting at index 7.
	 */
	public static void setTypeText(TextView tv,String supTitle,String type){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(!TextUtils.isEmpty(supTitle)){
			ssb.append(supTitle).append("  ");
		}
		
		int start = ssb.length();
		if(!TextUtils.isEmpty(type)){
			ssb.append(type);
			ssb.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.gray)), start, ssb.length(), 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(14, true), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ssb);
	}
}
