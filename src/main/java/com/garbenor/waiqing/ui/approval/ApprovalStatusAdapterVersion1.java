/*
 * Single-view status block that inflates its layout once and binds the annotated fields by id
 * string with FinalActivity.initInjectedView. The title goes into its own header TextView, and
 * each update rebuilds the process list into the injected container and line, measuring at screen
 * width minus 40 dip.
 */
package com.garbenor.waiqing.ui.approval;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ApprovalStatusAdapterVersion1 extends ApprovalStatusAdapter {
	
	@ViewInject(idString = "viewHead")
	public TextView mTextViewTitle;
	@ViewInject(idString = "viewProcessInfo")
	public View mViewProcessInfo;
	@ViewInject(idString = "tvProcessName")
	public TextView mTextViewProcessName;
	@ViewInject(idString = "viewProcess")
	public LinearLayout mViewProcess;
	@ViewInject(idString = "viewLine")
	public View mViewLine;
	@ViewInject(idString = "viewLookProcess")
	public View mViewLookProcess;
	View mConvertView;
	
	/**
	 * Injection must follow inflation; the annotated fields stay null until initInjectedView runs.
	 */
	public ApprovalStatusAdapterVersion1(Context context) {
		mConvertView = SystemUtils.inflate(context, R.layout.approval_adapter_detail_status);
		FinalActivity.initInjectedView(this, mConvertView);
	}
	
	@Override
	public void setTitle(CharSequence cs) {
		mTextViewTitle.setText(cs);
	}

	@Override
	protected void onUpdate(ApprovalProcessDetail detail) {
		String processName = null;
		if(TextUtils.isEmpty(processName)){
			mViewProcessInfo.setVisibility(View.GONE);
		}else{
			mViewProcessInfo.setVisibility(View.VISIBLE);
			mTextViewProcessName.setText(processName);
		}
		
		buildProcessListView(detail,mViewProcess,mViewLine);
	}

	/**
	 * Always returns the one view built in the constructor, ignoring position and convertView.
	 */
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		return mConvertView;
	}

	@Override
	protected int getViewProcessWidth() {
		return XApplication.getScreenWidth() - WUtils.dipToPixel(40);
	}
}
