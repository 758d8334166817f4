package com.garbenor.waiqing.ui.report.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalInfo;
import com.garbenor.waiqing.ui.approval.ApprovalStatusAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

/**
 * Builds the verify rows ("verify_0" waiting, "verify_1" passed, "verify_2" not passed) and the
 * arrival row ("delivery_1") of the order's approval list: the state, its time and remark.
 */
public class OrderStatusUIProvider implements ApprovalFieldsItem.ApproveStatusUIProvider{
	
	OrderDetailActivity mActivity;
	
	public OrderStatusUIProvider(OrderDetailActivity activity){
		mActivity = activity;
	}

	@Override
	public View onBuildStatusUI(ApprovalStatusAdapter adapter, ApprovalInfo ai) {
		View view = SystemUtils.inflate(mActivity, R.layout.order_detail_approval_delivery_info);
		ImageView ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		TextView tvRemark = (TextView) view.findViewById(R.id.tvRemark);
		
		ivAvatar.setImageResource(R.drawable.default_avatar_deliver);
		StringBuilder sb = new StringBuilder();
		IdAndName idn = WUtils.getFirstItem(ai.user);
		if(idn != null && !TextUtils.isEmpty(idn.getName())){
			sb.append(idn.getName()).append("  ");
		}
		if(OrderCfy.fixVerifyStatus("0").equals(ai.status)){
			sb.append(mActivity.getString(R.string.report_order_verify_wait));
			SystemUtils.setTextColorResId(tvInfo, R.color.red_orange);
		}else if(OrderCfy.fixVerifyStatus("1").equals(ai.status)){
			sb.append(mActivity.getString(R.string.report_order_verify_pass));
			SystemUtils.setTextColorResId(tvInfo, R.color.normal_black);
		}else if(OrderCfy.fixVerifyStatus("2").equals(ai.status)){
			sb.append(mActivity.getString(R.string.report_order_verify_no_pass));
			SystemUtils.setTextColorResId(tvInfo, R.color.red_orange);
		}else{
			sb.append(mActivity.getString(R.string.report_order_delivery_status_1));
			SystemUtils.setTextColorResId(tvInfo, R.color.normal_black);
		}
		tvInfo.setText(sb);
		if(ai.time > 0){
			tvTime.setVisibility(View.VISIBLE);
			tvTime.setText(DateFormatUtils.formatBarsYMdHm(ai.time));
		}else{
			tvTime.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(ai.remark)){
			tvRemark.setVisibility(View.GONE);
		}else{
			tvRemark.setVisibility(View.VISIBLE);
			tvRemark.setText(ai.remark);
		}
		return view;
	}
}
