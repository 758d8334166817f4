package com.garbenor.waiqing.ui.a.fieldsitem.ui.updater;

import com.garbenor.waiqing_core.R;

/**
 * 电话号码：有号码时显示拨号图标
 */
public class PhoneInfoItemUpdater extends IconInfoItemUpdater{

	public PhoneInfoItemUpdater() {
		super(R.drawable.tab2_btn_call);
	}
}
