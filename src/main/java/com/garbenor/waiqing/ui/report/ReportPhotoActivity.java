/*
 * Base list activity for photo reports that uses ReportPhotoAdapter for both the normal list and
 * the draft list. The adapter adds a comma-joined info line made of the photo count, extra info
 * and remark on top of the standard report row.
 */
package com.garbenor.waiqing.ui.report;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.common_module.R;

public abstract class ReportPhotoActivity<T extends ReportPhoto> extends ReportActivity<T>{

	@SuppressWarnings("unchecked")
	@Override
	protected SetBaseAdapter<T> onCreateSetAdapter() {
		return new ReportPhotoAdapter<T>();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected SetBaseAdapter onCreateDraftAdapter() {
		return new ReportPhotoAdapter<T>();
	}
	
	public static class ReportPhotoAdapter<T extends ReportPhoto> extends ReportSetAdapter<T>{
		
		@Override
		protected void onUpdateView(T report,
				com.garbenor.waiqing.ui.report.ReportSetAdapter.ViewHolder holder,
				View view) {
			super.onUpdateView(report, holder, view);
			
			Context context = XApplication.getApplication();
			
			SpannableStringBuilder sb = new SpannableStringBuilder();
			int photoSize = report.urls.size();
			// With 2 photos, showBracket gives "[<photo>2]"; otherwise it gives "<photo>2". Each
			// part is followed by a comma.
			if(photoSize > 0){
				if(report.showBracket()){
					sb.append("["+context.getString(R.string.photo)+ photoSize + "]").append(",");
				}else{
					sb.append(context.getString(R.string.photo) + photoSize).append(",");
				}
			}
			
			String extInfo = report.getExtInfo();
			if(!TextUtils.isEmpty(extInfo)){
				sb.append(extInfo).append(",");
			}
			if(!TextUtils.isEmpty(report.remark)){
				sb.append(report.remark).append(",");
			}
			
			// The final trailing comma is cut off; e.g. 2 photos and remark "ok" give
			// "<photo>2,ok". With nothing to show the text is null, so ReportSetAdapter hides the
			// info line for non-draft reports.
			if(sb.length() > 0){
				holder.mTextViewInfo.setText(sb.subSequence(0, sb.length() - 1));
			}else{
				holder.mTextViewInfo.setText(null);
			}
		}
	}
}
