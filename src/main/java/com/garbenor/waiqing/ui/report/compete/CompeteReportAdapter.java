/*
 * Generic row adapter for photo reports. getView inflates report_compete_list_item only when no
 * view is recycled. It binds the views into a ViewHolder by id string and stores the holder as the
 * tag. It then calls onUpdateView for the client line and photo strip, followed by
 * onUpdateDraftView. Subclasses override these hooks, and an optional TypeSetter can take over the
 * client-name text.
 */
package com.garbenor.waiqing.ui.report.compete;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.list.ListTypeUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportPhoto;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CompeteReportAdapter<E extends ReportPhoto> extends SimpleItemAdapter<E>{
	
	/**
	 * When this is null, onSetTypeText falls back to setTypeText with name and store.
	 */
	private TypeSetter<E> mTypeSetter;

	/**
	 * FinalActivity.initInjectedView fills each field by matching its idString to a view id in the
	 * inflated layout.
	 */
	public static class ViewHolder{
		@ViewInject(idString="ivAvatar")
		public ImageView mImageViewAvatar;
		@ViewInject(idString="tvUserName")
		public TextView mTextViewUser;
		@ViewInject(idString="tv_client_name")
		public TextView mTextViewClientName;
		@ViewInject(idString="tvLocation")
		public TextView mTextViewLocation;
		@ViewInject(idString="tvDraft")
		public TextView mTextViewDraft;
		@ViewInject(idString="tvBrand")
        public TextView mTextViewBrand;
        @ViewInject(idString="tvRemark")
        public TextView mTextViewRemark;
        @ViewInject(idString="llvPhotos")
        public LinearListView mLinearLayoutPic;
	}
	
	public interface TypeSetter<E>{
		void onSetType(E from,ViewHolder viewHolder,View convertView);
	}
	
	/**
	 * Sets the placeholder text used when a row has no client chosen.
	 */
	public CompeteReportAdapter(){
		setTypeNoChooseStringId(R.string.no_choose_client);
	}
	
	/**
	 * Returns the adapter so the call can be chained after construction.
	 */
	public CompeteReportAdapter<E> setTypeSetter(TypeSetter<E> typeSetter){
		mTypeSetter = typeSetter;
		return this;
	}

	/**
	 * Runs after onUpdateView, so it sees the brand text already written. For a draft, the brand
	 * line is forced visible and the draft marker is prepended only if the text does not already
	 * contain it. An empty client line gets the placeholder. For other rows, visibility simply
	 * follows whether the brand text is empty.
	 */
	protected void onUpdateDraftView(E compete,ViewHolder viewHolder) {
		if(compete.isDraft()){
			viewHolder.mTextViewBrand.setVisibility(View.VISIBLE);
			if(!viewHolder.mTextViewBrand.getText().toString().contains(WUtils.getString(R.string.draft))){
				SpannableStringBuilder ssb = WUtils.buildDraftShowString();
				ssb.append(viewHolder.mTextViewBrand.getText());
				viewHolder.mTextViewBrand.setText(ssb);
			}
			if(TextUtils.isEmpty(viewHolder.mTextViewClientName.getText())){
				viewHolder.mTextViewClientName.setText(getTypeNoChoose());
			}
		}else {
			if(TextUtils.isEmpty(viewHolder.mTextViewBrand.getText())){
				viewHolder.mTextViewBrand.setVisibility(View.GONE);
			}else{
				viewHolder.mTextViewBrand.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void onSetTypeText(E compete,ViewHolder vh,View convertView){
		if(mTypeSetter == null){
			setTypeText(vh.mTextViewClientName, compete.name, compete.store);
		}else{
			mTypeSetter.onSetType(compete, vh, convertView);
		}
	}
	
	protected void onUpdateView(E compete,ViewHolder viewHolder,View convertView){
		onSetTypeText(compete, viewHolder,convertView);
		ListTypeUtils.updateListPhotoUI(viewHolder.mLinearLayoutPic, compete.urls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		Context context = parent.getContext();
		// A new row is inflated and bound only when the list has no view to recycle; recycled rows
		// reuse the holder stored in the tag.
		if(convertView==null){
			convertView = SystemUtils.inflate(context, R.layout.report_compete_list_item);
			vh = new ViewHolder();
			FinalActivity.initInjectedView(vh,convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// This is an unchecked cast; the items set on the adapter are expected to be of type E.
		E compete = (E) getItem(position);
		onUpdateView(compete, vh,convertView);
		onUpdateDraftView(compete, vh);
		return convertView;
	}

}
