/*
 * List adapter that keeps the base row binding, then replaces the type text with the item's
 * describe string.
 */
package com.garbenor.waiqing.ui.approval;

import android.view.View;

public class AttendanceApprovalListAdapter <E extends ApplyItem>extends ApprovalSetAdapter<E>{
	
	@Override
	protected void onUpdateView(E data, ViewHolder holder, View convertView) {
		super.onUpdateView(data, holder, convertView);
		holder.mTextViewType.setText(data.getShowDescribeStr());
	}
}
