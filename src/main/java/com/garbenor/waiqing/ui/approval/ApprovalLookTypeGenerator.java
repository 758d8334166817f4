/*
 * Builds the approval list's three look types: All (http value "1"), My approval ("2") and My
 * apply ("3"). When ViewTypeUtils.isMe reports the current view type, All and My approval get a
 * null staff class. Otherwise My approval picks staff through OrgActivity, and All keeps whatever
 * staff class LookType gives it by default.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeGenerator;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeStaffActivityProtocol;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class ApprovalLookTypeGenerator implements LookTypeGenerator{

	@Override
	public List<LookType> onCreateLookTypes(BaseActivity activity) {
		int viewType = WUtils.getViewType(activity);
		
		List<LookType> list = new ArrayList<LookType>();
		if(ViewTypeUtils.isMe(viewType)){
			list.add(new LookType.AllLookType()
					.setName(WUtils.getString(R.string.all)).setHttpValue("1").setStaffClass(null));
			list.add(new MyApprovalLookType().setStaffClass(null));
			list.add(new LookType.MeLookType().setName(WUtils.getString(R.string.approval_my_apply)).setHttpValue("3"));
		}else{
			list.add(new LookType.AllLookType()
					.setName(WUtils.getString(R.string.all)).setHttpValue("1"));
			list.add(new MyApprovalLookType().setStaffClass(OrgActivity.class));
			list.add(new LookType.MeLookType().setName(WUtils.getString(R.string.approval_my_apply)).setHttpValue("3"));
		}
		return list;
	}
	
	/**
	 * The look type with id looktype_meapproval and http value "2"; it offers whatever staff class
	 * was set, passes no extra bundle, and isAll is always true.
	 */
	private static class MyApprovalLookType extends LookType implements LookTypeStaffActivityProtocol{

		private static final long serialVersionUID = 1L;
		
		public MyApprovalLookType(){
			super("looktype_meapproval",WUtils.getString(R.string.approval_my_approval));
			setHttpValue("2");
		}

		@Override
		public Class<?> getStaffActivity() {
			return mStaffClass;
		}

		@Override
		public Bundle getStaffActivityBundle() {
			return null;
		}

		@Override
		public boolean isAll() {
			return true;
		}
	}
	
}
