/*
 * Supplies the label and item class for the store-plan entry in the offline download list. getName
 * appends the last update time of the "/offline/downpatrol" data in a smaller font, but only once
 * a time has been recorded.
 */
package com.garbenor.waiqing.ui.shopinspection.offline;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineDataDownloadUIProvider;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.shopinspection.Record;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

public class StoreOfflineDataDownloadUIProvider implements OfflineDataDownloadUIProvider{
	
	@Override
	public CharSequence getName() {
		long time = OfflineManager.getInstance().getUpdateDataTime("/offline/downpatrol");
		// A time of 0 is taken as never downloaded, so only the plain name is shown.
		if(time == 0){
			return WUtils.getString(R.string.offline_my_store);
		}else{
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(WUtils.getString(R.string.offline_my_store));
			int start = builder.length();
			
			builder.append(WUtils.getString(R.string.offline_new_update_time,DateFormatUtils.format(time, DateFormatUtils.getBarsMd())));
			// The span covers only the appended time text, from start to the current end, and
			// draws it at 80% of the normal size.
			builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			return builder;
		}
	}

	@Override
	public boolean isShowDialogItem() {
		return true;
	}

	@Override
	public CharSequence getDialogName() {
		return WUtils.getString(R.string.offline_my_store);
	}

	@Override
	public Class<?> getDownloadItemClass() {
		return Record.class;
	}
}
