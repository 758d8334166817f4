/*
 * Group member list that uses its own layout with no back button and sets up the bottom tab UI
 * once created. It supplies a member adapter whose rows get an extra detail line. That line is
 * bound to each member's id through one UserDetailAdapterViewValueLoader, which the adapter keeps
 * for all rows.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.ui.simpleimpl.GroupMemberActivity;
import com.garbenor.waiqing.ui.a.pulltorefresh.UserDetailAdapterViewValueLoader;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class WQGroupMemberActivity extends GroupMemberActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WUtils.initBottomTabUI(this);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.im_activity_groupmember;
		baseAttribute.mAddBackButton = false;
	}
	
	@Override
	protected GroupMemberAdapter onCreateMemberAdapter() {
		return new WQGroupMemberAdapter(this);
	}
	
	private static class WQGroupMemberAdapter extends GroupMemberAdapter{
		
		UserDetailAdapterViewValueLoader mLoader = new UserDetailAdapterViewValueLoader();

		public WQGroupMemberAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected void onUpdateView(MemberViewHolder holder, IMContact data,int pos) {
			super.onUpdateView(holder, data, pos);
			// Bound after the base update, so the detail view is keyed to the current member id
			// even when the row view is recycled.
			mLoader.bindView(holder.mTextViewDetail, data.getId());
		}
		
	}

}
