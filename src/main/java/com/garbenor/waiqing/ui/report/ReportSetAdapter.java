/*
 * List adapter for reports that inflates report_list_item and binds it through an
 * annotation-injected ViewHolder. getView first calls onUpdateView, which subclasses extend, and
 * then adjusts the info line. Drafts get a draft prefix and always show the info line, and fall
 * back to the no-choose client text when the name is empty. For other reports the info line and
 * its divider are hidden when the info is empty. onUpdateView sets the type text and a user line
 * of name and time.
 */
package com.garbenor.waiqing.ui.report;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineListItemActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ReportSetAdapter<E extends Report> extends SimpleItemAdapter<E> implements OfflineListItemActivityPlugin.OfflineStatusTextViewProvider{

	public ReportSetAdapter(){
		setTypeNoChooseStringId(R.string.no_choose_client);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder vh;
		// Views are injected once per inflated row and the holder is stored as the tag for reuse.
		if(convertView == null){
			convertView = SystemUtils.inflate(context, R.layout.report_list_item);
			vh = new ViewHolder(convertView);
			FinalActivity.initInjectedView(vh, convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		E info = (E)getItem(position);
		onUpdateView(info, vh, convertView);
		// This runs after onUpdateView, so the draft prefix goes in front of whatever info text
		// the subclass set.
		if(info.isDraft()){
			SpannableStringBuilder sb = WUtils.buildDraftShowString();
			sb.append(vh.mTextViewInfo.getText());
			vh.mTextViewInfo.setText(sb);
			vh.mTextViewInfo.setVisibility(View.VISIBLE);
			vh.mViewInfoLine.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(vh.mTextViewClientName.getText())){
				vh.mTextViewClientName.setText(getTypeNoChoose());
			}
		}else{
			if(TextUtils.isEmpty(vh.mTextViewInfo.getText())){
				vh.mTextViewInfo.setVisibility(View.GONE);
				vh.mViewInfoLine.setVisibility(View.GONE);
			}else{
				vh.mTextViewInfo.setVisibility(View.VISIBLE);
				vh.mViewInfoLine.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	protected void onUpdateView(E info,ViewHolder vh,View convertView){
		onSetTypeText(info, vh, convertView);
		// The line shows the own name for drafts, otherwise uname if it is set, then a comma and
		// the time; an empty uname gives the time alone.
		StringBuffer sb = new StringBuffer();
		if(info.isDraft()){
			sb.append(WUtils.getSelfName());
		}else if(!TextUtils.isEmpty(info.uname)){
			sb.append(info.uname);
		}
		if(sb.length() > 0){
			sb.append(",");
		}
		sb.append(DateFormatUtils.formatBarsYMdHm(info.time));
		vh.mTextViewUser.setText(sb);
	}
	
	protected void onSetTypeText(E info,ViewHolder vh,View convertView){
		setTypeText(vh.mTextViewClientName, info.name, info.store);
	}
	
	public static class ViewHolder extends SimpleViewHolder{
		
		@ViewInject(idString="tv_client_name")
		public TextView mTextViewClientName;
		
		@ViewInject(idString="tvNum")
		public TextView mTextViewInfo;
		
		@ViewInject(idString="tvUserName")
		public TextView mTextViewUser;
		
		@ViewInject(idString="infoLine")
		public View mViewInfoLine;
		
		public ViewHolder(View v) {
			super(v);
		}
		
	}

	/**
	 * Reports the client-name view as the view that holds offline status text.
	 */
	@Override
	public int getOfflineStatusTextViewId() {
		return R.id.tv_client_name;
	}
	
}
