/*
 * Shows recently chosen companies, read from a local recent-use table instead of the network, with
 * refresh disabled. onCreateAdapter reads the table on a background thread and fills the shared
 * CompanyAdapter on the UI thread. updateDB writes a chosen company into the same table. Both
 * resolve the table through getRencentTableFunId from the parent function id, which keeps reads
 * and writes on one table.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAutoTopAdapterWrapper;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class CompanyChooseRecentActivity extends PullToRefreshActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		setNoResultText(WUtils.buildNoResult(getString(R.string.clientmanage_recentselect)));
		registerPlugin(new CompanyChooseTabActivity.CompanyChoosePlugin());
	}

	@Override
	public ListAdapter onCreateAdapter() {
		final CompanyChooseAllActivity.CompanyAdapter adapter = 
				new CompanyChooseAllActivity.CompanyAdapter(CompanyChooseTabActivity.getChooseProvider(this));
		// The observer is attached before replaceAll runs, so it sees the rows loaded below.
		adapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
		// The dialog shown here is dismissed only after the read finishes. The table read stays
		// off the main thread, and the adapter is touched only from the UI thread.
		showXProgressDialog();
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				final List<Company> companys = RecentUseHelper.readAll(
							ClientManageUtils.getRecentUseTable(getRencentTableFunId(WUtils.getParentFunId(CompanyChooseRecentActivity.this)),
										Company.class));
				WQApplication.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						dismissXProgressDialog();
						adapter.replaceAll(companys);
					}
				});
			}
		});
		return new GraySeperatorAutoTopAdapterWrapper(adapter);
	}
	
	static void updateDB(Activity activity,Company company){
		// Companies with an empty name are not stored. 50 is passed to RecentUseHelper.save along
		// with the table and company.
		if(!TextUtils.isEmpty(company.company)){
			RecentUseHelper.save(ClientManageUtils.getRecentUseTable(getRencentTableFunId(WUtils.getParentFunId(activity)),
								Company.class), company, 50);
		}
	}
	
	static String getRencentTableFunId(String id){
		// Unless the parent function's configuration sets "recent_fun_id" to true (absent counts
		// as false), the associated client function id picks the table. Otherwise the function's
		// own id does.
		if(!FunctionManager.getFunctionConfiguration(id).getValues().getBooleanValue("recent_fun_id", false)){
			return ClientManageUtils.getAssociatedClientFunId(id);
		}else{
			return id;
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

}
