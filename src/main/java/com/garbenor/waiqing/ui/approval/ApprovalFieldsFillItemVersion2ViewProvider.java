/*
 * Binds one approver row from the approval_approver_item layout. A ViewHolder is filled by
 * annotation injection and kept in the view's tag for reuse. The row shows the item's info text in
 * its colour, plus its name. The delete area carries the item as its tag and uses the adapter as
 * its click listener, so the adapter can tell which row was tapped.
 */
package com.garbenor.waiqing.ui.approval;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ApprovalFieldsFillItemVersion2ViewProvider implements FillItemViewProvider{

	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter infoItemAdapter) {
		Context context = parent.getContext();
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = SystemUtils.inflate(context, R.layout.approval_approver_item);
			viewHolder = new ViewHolder();
			FinalActivity.initInjectedView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		SystemUtils.setTextColorResId(viewHolder.mTextViewAgree, item.mInfoColorResId);
		viewHolder.mTextViewAgree.setText(item.mInfo);
		viewHolder.mTextViewName.setText(item.mName);
		// The arrow and the delete area are shown or hidden together. INVISIBLE keeps their layout
		// space, so the row's width does not shift.
		if(item.mShowArrow){
			viewHolder.mImageViewArrow.setVisibility(View.VISIBLE);
			viewHolder.mFrameLayoutDelete.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mImageViewArrow.setVisibility(View.INVISIBLE);
			viewHolder.mFrameLayoutDelete.setVisibility(View.INVISIBLE);
		}
		viewHolder.mFrameLayoutDelete.setTag(item);
		viewHolder.mFrameLayoutDelete.setOnClickListener(infoItemAdapter);
		
		return convertView;
	}

	/**
	 * Each field is bound to the layout view whose id name matches its annotation.
	 */
	public static class ViewHolder{
		@ViewInject(idString="ivDelete")
		public ImageView mImageViewDelete;
		@ViewInject(idString="tvAgree")
		public TextView mTextViewAgree;
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		@ViewInject(idString="viewDel")
		public FrameLayout mFrameLayoutDelete;
		@ViewInject(idString="ivArrow")
		public ImageView mImageViewArrow;
	}
	
}
