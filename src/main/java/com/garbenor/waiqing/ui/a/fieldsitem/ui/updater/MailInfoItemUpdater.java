package com.garbenor.waiqing.ui.a.fieldsitem.ui.updater;

import com.garbenor.waiqing_core.R;

/**
 * Mail address: shows the mail icon while set
 */
public class MailInfoItemUpdater extends IconInfoItemUpdater{

	public MailInfoItemUpdater() {
		super(R.drawable.tab2_btn_mail);
	}
}
