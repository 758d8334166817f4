/*
 * Holds the type, content and remark views of an approval card, including the remark container
 * that is shown or hidden as a whole.
 */
package com.garbenor.waiqing.im.ui;

import android.view.View;
import android.widget.TextView;

import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

import net.tsz.afinal.annotation.view.ViewInject;

public class ApproveViewHolder extends CommonViewProvider.CommonViewHolder{

	@ViewInject(idString="viewRemark")
	public View mViewRemark;
	@ViewInject(idString="tvRemark")
	public TextView mTextViewRemark;
	@ViewInject(idString="tvType")
	public TextView mTextViewType;
	@ViewInject(idString="tvContent")
	public TextView mTextViewContent;
}
