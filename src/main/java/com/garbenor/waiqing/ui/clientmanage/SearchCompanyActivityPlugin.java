/*
 * Runs company search by registering a SearchActivityPlugin for Company and serving as its
 * provider. It supplies the URL, the history table, the adapters and the history wrapper. Request
 * parameters come from CompanyHttpParamActivityPlugin. A click either returns the company to the
 * caller in choose mode or opens its details, and detail views are saved to search history as
 * SearchSaveCompany.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.IDObject;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class SearchCompanyActivityPlugin extends ActivityPlugin<PullToRefreshActivity>
	implements OnItemClickPlugin,SearchActivityPlugin.SearchProvider<Company>,SearchActivityPlugin.SaveWrapperCreator{
	
	private CompanyChooseAllActivity.CompanyAdapter mAdapter;
	private CompanyChooseAllActivity.CompanyAdapter mHistoryAdapter;
	private SearchActivityPlugin<Company> mSearchActivityPlugin;
	
	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		// The search plugin is created first because the hint is set on its edit text on the next
		// line.
		activity.registerPlugin(mSearchActivityPlugin = new SearchActivityPlugin<Company>(this, Company.class)
				.setSaveWrapperCreator(this));
		mSearchActivityPlugin.getEditText().setHint(WUtils.getString(R.string.search_client));
		
		
		mActivity.registerPlugin(new CompanyHttpParamActivityPlugin(activity));
	}
	
	@Override
	public SearchActivityPlugin.SaveWrapper onCreateSaveWrapper(IDObject outItem) {
		return new SearchSaveCompany((Company)outItem);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public SetBaseAdapter<Company> onCreateSetAdapter(boolean inHistory) {
		// Posted so it runs after both calls for history and results have assigned their adapters;
		// it uses both fields, so both must exist by then. Earlier selections are checked in the
		// result adapter only.
		mSearchActivityPlugin.getEditText().post(new Runnable() {
			@Override
			public void run() {
				if(WUtils.isChoose(mActivity)){
					if(WUtils.isMultiChoose(mActivity)){
						mAdapter.setMultiSelectMode();
						mHistoryAdapter.setMultiSelectMode();
					}
					List<Company> select = (List<Company>) CompanyChooseTabActivity.buildSelectCompanys(WUtils.getInputDataContext(mActivity));
					mAdapter.addAllSelectItem(select);
				}
			}
		});

		if(inHistory){
			mHistoryAdapter = new CompanyChooseAllActivity.CompanyAdapter();
			return mHistoryAdapter;
		}
		mAdapter = new CompanyChooseAllActivity.CompanyAdapter();
		return mAdapter;
	}
	
	@Override
	public String getHistoryTable() {
		// Both the history table and the search URL are derived from the parent function id of the
		// host activity.
		return ClientManageUtils.getRecentUseTable(CompanyChooseRecentActivity.getRencentTableFunId(WUtils.getParentFunId(mActivity)), SearchSaveCompany.class);
	}
	
	@Override
	public String getUrl() {
		return ClientManageUtils.getUrlProvider(getAssociatedClientFunId()).ClientManageSearch;
	}
	
	private String getAssociatedClientFunId(){
		return ClientManageUtils.getAssociatedClientFunId(WUtils.getParentFunId(mActivity));
	}
	
	@Override
	public boolean onItemClicked(AdapterView<?> adapterview, Object obj,
			View view) {
		if(obj instanceof Company){
			Company company = (Company) obj;
			// Choose mode returns a DataContext with the company's id and name. It records a
			// recent use first, unless the screen was opened from find.
			if(WUtils.isChoose(mActivity)){
				if(!WUtils.isFromFind(mActivity)){
					CompanyChooseRecentActivity.updateDB(mActivity,company);
				}
				Intent intent = new Intent();
				DataContext dataContext = new DataContext(company.getId(), company.company);
				dataContext.setItem(company);
				intent.putExtra("result", dataContext);
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}else{
				// Only is_enter "1" opens details and saves the company to history; otherwise a
				// dialog shows a message with follow_name.
				if ("1".equals(company.is_enter)) {
					String funid = ClientManageUtils.getAssociatedClientFunId(WUtils.getParentFunId(mActivity));
		 			ClientManageUtils.launchDetailActivity(mActivity,funid,
		 					company.getId(), company.company);
					mSearchActivityPlugin.saveHistory(company);
				}else {
					mActivity.showYesNoDialog(mActivity.getString(R.string.ok),
							null,
							mActivity.getString(R.string.clientmanage_client_no_range_visit, company.follow_name), 0, null, null);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Wraps a Company under the same id so the search history stores the wrapper and getWrapItem
	 * gives back the company.
	 */
	private static class SearchSaveCompany extends IDObject implements SearchActivityPlugin.SaveWrapper{

		private static final long serialVersionUID = 1L;
		
		Company company;
		
		public SearchSaveCompany(Company company2) {
			super(company2.getId());
			company = company2;
		}
		
		@Override
		public IDObject getWrapItem() {
			return company;
		}
	}
}
