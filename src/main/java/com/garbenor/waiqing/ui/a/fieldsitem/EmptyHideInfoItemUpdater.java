/*
 * Hides a field whenever its updated value is empty and shows it otherwise, using the activity's
 * emptiness check on the new DataContext; items with no matching field are skipped.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class EmptyHideInfoItemUpdater implements InfoItemAdapter.InfoItemUpdater {

	private FillActivity mActivity;

	public EmptyHideInfoItemUpdater(FillActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem item, DataContext dc) {
		FieldsItem fI = mActivity.getFieldsItem(item.getId());
		if (fI != null) {
			fI.setIsShow(!mActivity.checkEmpty(item.getId(), dc));
		}
		return false;
	}
}
