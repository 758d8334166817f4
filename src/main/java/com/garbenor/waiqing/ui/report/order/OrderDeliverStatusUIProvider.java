/*
 * Builds the delivery row shown in an order's approval status list. It shows the time of the
 * approval step and the step's first user as the deliverer with a default deliverer avatar, and it
 * colours the name by the order's delivery status. A phone button is offered for a deliverer who
 * is not the local user and has a tel value. A remark line opens OrderDeliveryApplyActivity with
 * the deliverer's properties.
 */
package com.garbenor.waiqing.ui.report.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalInfo;
import com.garbenor.waiqing.ui.approval.ApprovalStatusAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;

public class OrderDeliverStatusUIProvider implements ApprovalFieldsItem.ApproveStatusUIProvider {

	public final static String ApplyDeliveryWaitinging = "apply_deliverying";

	/**
	 * The order detail screen; it supplies the inflation context and the OrderCfy whose delivery
	 * status sets the text colour.
	 */
	OrderDetailActivity mActivity;

	public OrderDeliverStatusUIProvider(OrderDetailActivity activity) {
		this.mActivity = activity;
	}

	@Override
	public View onBuildStatusUI(ApprovalStatusAdapter statusAdapter, final ApprovalInfo ai) {

		View view = SystemUtils.inflate(mActivity, R.layout.order_detail_approval_delivery_info);

		ImageView ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		TextView tvRemark = (TextView) view.findViewById(R.id.tvRemark);
		ImageView btn = (ImageView) view.findViewById(R.id.btn);

		tvTime.setVisibility(View.VISIBLE);
		tvTime.setText(DateFormatUtils.formatBarsYMdHm(ai.time));


		OrderCfy orderCfy = (OrderCfy) mActivity.getApprovalItem();
		// delivery_status "1" gets normal black text and any other value red-orange; with no order
		// item, the layout's default colour is kept.
		if (orderCfy != null) {
			if ("1".equals(orderCfy.delivery_status)) {
				SystemUtils.setTextColorResId(tvInfo, R.color.normal_black);
			} else {
				SystemUtils.setTextColorResId(tvInfo, R.color.red_orange);
			}
		}
		ivAvatar.setImageResource(R.drawable.default_avatar_deliver);
		// Only the first user of the step is shown; with no user the name is cleared and no phone
		// or remark data is read.
		final IdAndName idn = WUtils.getFirstItem(ai.user);
		tvInfo.setText(idn == null ? null : idn.getName());

		//phone
		if (idn != null && !IMKernel.isLocalUser(idn.id)) {
			String phone = idn.mPropertys.getStringValue("tel");
			if (!TextUtils.isEmpty(phone)) {
				// The call details travel in a Bundle set as the button's tag and are read back in
				// the click listener.
				Bundle b = new BundleBuilder().putString("uid", idn.getId()).putString("uname", idn.name).putString("phone", phone).build();
				btn.setVisibility(View.VISIBLE);
				btn.setImageResource(statusAdapter.getPhoneIcon());
				btn.setTag(b);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle b = (Bundle) v.getTag();
						String uid = b.getString("uid");
						String uname = b.getString("uname");
						String phone = b.getString("phone");
						WUtils.showClickMessageDialog((Activity) v.getContext(), uid, uname, phone);
					}
				});
			}
		}

		//remark & picture
		String remark = idn == null ? null : idn.mPropertys.getStringValue("remark");
		ArrayList<String> pris = idn == null ? null : idn.mPropertys.getListValue("pics", String.class);
		// The remark line is hidden only when both the remark and the pics list are empty, so a
		// row with pictures but no remark still shows a tappable, empty line.
		if (TextUtils.isEmpty(remark) && WUtils.isCollectionEmpty(pris)) {
			tvRemark.setVisibility(View.GONE);
		} else {
			tvRemark.setVisibility(View.VISIBLE);
			tvRemark.setText(remark);
			tvRemark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The step time is written into the deliverer's shared properties on each tap,
					// before they become the launch bundle.
					idn.mPropertys.put("time", ai.time);
					SystemUtils.launchActivity(mActivity, OrderDeliveryApplyActivity.class, OrderDeliveryApplyActivity.buildLauchBundle(idn.mPropertys));
				}
			});
		}


		return view;
	}

}
