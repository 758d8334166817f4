/*
 * Holds the four text views of an apply message card, which are filled by injection from the
 * inflated layout using the view ids named in the annotations.
 */
package com.garbenor.waiqing.im.ui;

import android.widget.TextView;

import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

import net.tsz.afinal.annotation.view.ViewInject;

public class ApplyViewHolder extends CommonViewProvider.CommonViewHolder{
	@ViewInject(idString="tvType")
	public TextView mTextViewType;
	@ViewInject(idString="tvStatus")
	public TextView mTextViewStatus;
	@ViewInject(idString="tvApplyInfo")
	public TextView mTextViewApplyInfo;
	@ViewInject(idString="tvContent")
	public TextView mTextViewContent;
	
}
