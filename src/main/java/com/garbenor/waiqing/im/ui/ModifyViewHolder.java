/*
 * Holds the modify card's two text views, injected from tvType and tvContent, alongside the common
 * holder's views.
 */
package com.garbenor.waiqing.im.ui;

import android.widget.TextView;

import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

import net.tsz.afinal.annotation.view.ViewInject;

public class ModifyViewHolder extends CommonViewProvider.CommonViewHolder{

	@ViewInject(idString = "tvType")
	public TextView mTextViewType;
	@ViewInject(idString = "tvContent")
	public TextView mTextViewContent;
}
