package com.garbenor.waiqing.ui.a.fieldsitem.ui.updater;

import com.garbenor.waiqing_core.R;

/**
 * Phone number: shows the call icon while set
 */
public class PhoneInfoItemUpdater extends IconInfoItemUpdater{

	public PhoneInfoItemUpdater() {
		super(R.drawable.tab2_btn_call);
	}
}
