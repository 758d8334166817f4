/*
 * Builds three look options for approvals: all (value "0"), my approvals ("1") and my applications
 * ("2"). Which staff picker the "my approvals" option opens depends on the activity's view type.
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

public class ViewRangLookTypeGenerator implements LookTypeGenerator{

	@Override
	public List<LookType> onCreateLookTypes(BaseActivity activity) {
		int viewType = WUtils.getViewType(activity);
		List<LookType> listLookType = new ArrayList<LookType>();
		// In the "me" view, the all and my-approval options get no staff class; otherwise
		// my-approval opens OrgActivity for picking staff.
		if(ViewTypeUtils.isMe(viewType)){
			listLookType.add(new LookType.AllLookType()
				.setName(WUtils.getString(R.string.all))
				.setHttpValue("0")
				.setStaffClass(null));
			listLookType.add(new MyApprovalLookType().setStaffClass(null));
			listLookType.add(new LookType.MeLookType()
				.setName(WUtils.getString(R.string.approval_my_apply))
				.setHttpValue("2"));
		}else{
			listLookType.add(new LookType.AllLookType()
				.setName(WUtils.getString(R.string.all))
				.setHttpValue("0"));
			listLookType.add(new MyApprovalLookType().setStaffClass(OrgActivity.class));
			listLookType.add(new LookType.MeLookType()
				.setName(WUtils.getString(R.string.approval_my_apply))
				.setHttpValue("2"));
		}
		return listLookType;
	}
	
	/**
	 * "My approvals" option: reports itself as covering all, exposes whatever staff class was set,
	 * and passes no extra bundle.
	 */
	private static class MyApprovalLookType extends LookType implements LookTypeStaffActivityProtocol{

		private static final long serialVersionUID = 1L;

		public MyApprovalLookType() {
			// Id "looktype_meapproval", request value "1".
			super("looktype_meapproval",WUtils.getString(R.string.approval_my_approval));
			setHttpValue("1");
		}

		@Override
		public boolean isAll() {
			return true;
		}

		@Override
		public Class<?> getStaffActivity() {
			return mStaffClass;
		}

		@Override
		public Bundle getStaffActivityBundle() {
			return null;
		}
	}
}
