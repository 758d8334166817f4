package com.garbenor.waiqing.ui.a.fieldsitem.ui.updater;

import com.garbenor.waiqing_core.R;

/**
 * 邮箱：有内容时显示邮件图标
 */
public class MailInfoItemUpdater extends IconInfoItemUpdater{

	public MailInfoItemUpdater() {
		super(R.drawable.tab2_btn_mail);
	}
}
