/*
 * Lets the user search client contacts: it loads the same list with the runner shared from
 * ClientAddressBooksActivity and narrows it by the name typed in etSearch. The contact adapter is
 * wrapped twice, first in a name filter and then in an animation wrapper, and the list shows the
 * outer wrapper. The refresh plugin and the no-result observer work on the inner adapter. mAdapter
 * is only assigned in onCreateAdapter, so the code after super.onCreate depends on that call
 * having run first. A tap on a contact opens its detail screen.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.garbenor.adapter.FilterAdapterWrapper;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.AnimatableAdapterWrapper;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksSearchActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ClientAddressBooksSearchActivity extends PullToRefreshActivity{
	
	/**
	 * This is the unwrapped adapter that the plugin fills and the observer watches, while the list
	 * displays the wrapped form.
	 */
	private ClientAddressBooksActivity.AdbAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultText(getString(R.string.clientmanage_adb_no_result));
		// The observer lets the refresh plugin switch the no-result text on or off as items
		// change.
		mAdapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
		
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientAddressBooks, 
				ClientAddressBooksActivity.createGetListRunner(this));
		
		// The load code matches the runner registered just above, so pull-to-refresh fetches
		// through it.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter).
				setLoadEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientAddressBooks));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.search;
		// This layout has to provide etSearch, which onCreateAdapter looks up.
		baseAttribute.mActivityLayoutId = R.layout.adb_activity_search;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// The chain is AdbAdapter, then FilterAdapterWrapper, then AnimatableAdapterWrapper, and
		// mAdapter keeps a reference to the innermost one.
		FilterAdapterWrapper adapter = new FilterAdapterWrapper(mAdapter = new ClientAddressBooksActivity.AdbAdapter());
		EditText etSearch = (EditText) findViewById(R.id.etSearch);
		SystemUtils.filterEnterKey(etSearch);
		// The filter reads etSearch and hides contacts whose name does not match the typed text.
		adapter.addItemFilter(new InternalAddressBooksSearchActivity.EditTextNameItemFilter(adapter,etSearch));
		return new AnimatableAdapterWrapper(adapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View v) {
		super.onItemClick(parent, item, v);
		if(item instanceof ClientAddressBooksActivity.Adb){
			ClientAddressBooksActivity.Adb adb = (ClientAddressBooksActivity.Adb) item;
			SystemUtils.launchIDActivity(this, ClientManageContactsDetailActivity.class, adb.getId());
		}
	}

}
