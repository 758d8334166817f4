/*
 * Binds shop inspection records to list rows: the client name with an optional small gray
 * visit-count suffix, a draft marker for records owned by the local user, a user-department-time
 * line and a bottom area drawn by ShopInspectionUtils. Tapping the client name opens that client's
 * history screen for the record held in the name view's tag.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.draft.DraftGroupValueLoaderActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ShopInspectionRecordAdapter extends SetBaseAdapter<ShopInspectionRecord> implements View.OnClickListener{
	
	private DraftGroupValueLoaderActivityPlugin mDraftGroupValueLoader;

	public ShopInspectionRecordAdapter(BaseActivity activity) {
		// Draft values are looked up in the "store_draft" group on behalf of the given activity.
		mDraftGroupValueLoader = new DraftGroupValueLoaderActivityPlugin(activity, "store_draft");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvClientName){
			// The tag is reset on every bind, so a recycled row always gives the record it
			// currently shows.
			ShopInspectionRecord record = (ShopInspectionRecord)v.getTag();
			SystemUtils.launchActivity((Activity) v.getContext(), ShopInspectionRecordClientActivity.class,
					ShopInspectionUtils.buildClientBundle(record.cli_id,record.cli_name,record.num));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.shopinspection_adapter_record);
			vh = new ViewHolder();
			FinalActivity.initInjectedView(vh, convertView);
			convertView.setTag(vh);
			
			// The listener is attached once at inflation; the adapter itself handles clicks, so
			// recycled rows keep it.
			vh.mTvName.setOnClickListener(this);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		ShopInspectionRecord record = (ShopInspectionRecord)getItem(position);
		vh.mTvName.setText(""+record.cli_name);
		// With num 3 the formatted count string is appended after two spaces in gray at 10dp. With
		// 0 nothing is appended, and the setText above has already cleared any suffix left from a
		// recycled row.
		if(record.num > 0){
			SpannableStringBuilder ssb = new SpannableStringBuilder(WUtils.getString(R.string.shopinspection_record_num,record.num));
			ssb.setSpan(new ForegroundColorSpan(WUtils.getColor(R.color.gray)), 0, ssb.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(10, true), 0, ssb.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.mTvName.append("  ");
			vh.mTvName.append(ssb);
		}
		// Drafts are shown only for the local user's records; other rows must be unbound, because
		// a recycled view may still be bound to an earlier record.
		if(IMKernel.isLocalUser(record.uid)){
			// The draft group id combines the record id with the start of the record's day in
			// seconds, so each record has one draft group per day.
			mDraftGroupValueLoader.bindView(vh.mTvName, ShopInspectionUtils.getDraftGroupId(record.getId(), WUtils.getDayZeroClockSecond(record.time)));
		}else{
			mDraftGroupValueLoader.removeBindView(vh.mTvName);
		}
		
		StringBuffer sbRentime = new StringBuffer();
		sbRentime.append(record.user_name+"-"+record.dept_name);
		sbRentime.append("  "+DateFormatUtils.formatMdHm(record.time));
		vh.mTvRenTime.setText(sbRentime);
		ShopInspectionUtils.updateShopInspectionBottom(vh.mLayoutBottom,record);

		vh.mTvName.setTag(record);
		return convertView;
	}
	
	private class ViewHolder{
		@ViewInject(idString = "tvClientName")
		TextView mTvName;
		@ViewInject(idString = "layoutTop")
		View mLayoutTop;
		@ViewInject(idString = "layoutBottom")
		View mLayoutBottom;
		@ViewInject(idString = "tvRenTime")
		TextView mTvRenTime;
	}
}
