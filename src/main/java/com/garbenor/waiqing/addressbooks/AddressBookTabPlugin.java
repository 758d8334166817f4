package com.garbenor.waiqing.addressbooks;

import android.app.Activity;

import com.garbenor.core.module.AppBaseListener;

/**
 * Adds a tab to the address book (null for none).
 */
public interface AddressBookTabPlugin extends AppBaseListener{
	public TabPlugin onCreateAddressBookTabPlugin(Activity activity);
}
