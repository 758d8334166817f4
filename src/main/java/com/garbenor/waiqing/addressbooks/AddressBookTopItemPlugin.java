package com.garbenor.waiqing.addressbooks;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;

/**
 * A row above the internal address book's people (notice bulletin ...).
 */
public interface AddressBookTopItemPlugin extends AppBaseListener{
	public InternalAddressBooksActivity.Plugin onCreateAddressBookPluginItem(BaseActivity activity);
	
	public void onAddressBookPluginClicked(BaseActivity activity,InternalAddressBooksActivity.Plugin plugin);
}
