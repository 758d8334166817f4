/*
 * Lets the user pick several client companies for offline purchase-record download, reusing the
 * company chooser tabs with multi-select forced on. onCreate puts intent extras in place before
 * the parent sets itself up, then adds a bottom bar whose OK button follows the selection count
 * through a select observer. Confirming saves the selection as one XDB record under a fixed id,
 * clears and requests the "/offline/downclientorder" download, and the static readers let other
 * classes fetch that saved selection later. ChildActivityPlugin is attached to each tab intent and
 * puts a tip header above that tab's list.
 */
package com.garbenor.waiqing.ui.a.offline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.choose.SelectObserver;
import com.garbenor.common.choose.Selectable;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.baseui.XScreenView;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.report.GoodsPurchaseRecordsActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;

public class ChooseOfflinePurchaseClientActivity extends CompanyChooseTabActivity{

	private TextView mTextViewOK;
	
	/**
	 * Fixed XDB record id, so each save writes the same record and only the latest selection is
	 * kept.
	 */
	private static String mPurchaseChooseClientsId = "purchase_choose_client";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These extras are set before super.onCreate so they are already on the intent when the
		// parent's setup runs.
		getIntent().putExtra("offline", false);
		getIntent().putExtra("multichoose", true);
		getIntent().putExtra("view_type", ViewTypeUtils.ViewType_Me);
		super.onCreate(savedInstanceState);
		XScreenView xView = (XScreenView) findViewById(R.id.xscreen_view);
		// The bar, the OK button and the observer are only created when the layout contains an
		// XScreenView.
		if(xView!=null){
			View view = SystemUtils.inflate(this, R.layout.multichoose_bar);
			xView.addBottomView(view, WUtils.dipToPixel(3),
					new XScreenView.XScreenLayoutParams(XScreenView.XScreenLayoutParams.MATCH_PARENT,WUtils.dipToPixel(53)));
			mTextViewOK = (TextView) view.findViewById(R.id.btnOK);
			mTextViewOK.setOnClickListener(this);
			// Each selection change refreshes the button, and the direct call below sets its first
			// state, for example "OK(0)" and disabled.
			getChooseProvider().addSelectObserver(new SelectObserver<Company>(){

				@Override
				public void onSelectChanged(Selectable<Company> item) {
					updateOKBtn();
				}
			});
			updateOKBtn();
		}
	}
	
	@Override
	protected boolean showAddClientBtn() {
		return false;
	}
	
	@Override
	protected void onInitTabIntent(String id, Intent intent) {
		super.onInitTabIntent(id, intent);
		// Attaches the header plugin to every tab's intent after the parent has filled it.
		SystemUtils.addPluginClassName(intent, ChildActivityPlugin.class);
	}
	
	/**
	 * Shows the OK text plus the count, so three selected companies give "OK(3)", and enables the
	 * button only when the count is above 0.
	 */
	private void updateOKBtn(){
		int count = getChooseProvider().getAllSelectItem().size();
		if(count>0){
			WUtils.setViewEnable(mTextViewOK, true);
		}else{
			WUtils.setViewEnable(mTextViewOK, false);
		}
		mTextViewOK.setText(getString(R.string.ok)+"("+count+")");
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnOK){
			Collection<Company> companys = getChooseProvider().getAllSelectItem();
			if(companys.size()>0){
				// Saving through updateOrInsert under the fixed id replaces any earlier selection;
				// the stored increment info for the download path is cleared first, then the
				// download into GoodsPurchaseRecords is requested.
				XDB.getInstance().updateOrInsert(new PurchaseChooseClients(mPurchaseChooseClientsId,buildMultiSelectFindResult(companys)), true);
				OfflineManager.getInstance().clearDownloadIncrementInfo("/offline/downclientorder");
				OfflineManager.getInstance().requestDownload("/offline/downclientorder", GoodsPurchaseRecordsActivity.GoodsPurchaseRecords.class);
				setResult(RESULT_OK);
				finish();
			}
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * Joins ids and names with commas and cuts the trailing comma with substring, so companies 7
	 * "A" and 9 "B" give ids "7,9" and names "A,B"; null or empty input gives null, and the full
	 * company list is set as the item list.
	 */
	protected DataContext buildMultiSelectFindResult(Collection<Company> companys){
		if(companys==null||companys.isEmpty()){
			return null;
		}
		StringBuffer idSb = new StringBuffer();
		StringBuffer nameSb = new StringBuffer();
		for(Company c : companys){
			idSb.append(c.getId());
			idSb.append(",");
			nameSb.append(c.company);
			nameSb.append(",");
		}
		String ids = idSb.substring(0,idSb.length()-1);
		String names = nameSb.substring(0,nameSb.length()-1);
		DataContext find = new DataContext(ids, names);
		find.setItem(new ArrayList<Company>(companys));
		return find;
	}
	
	/**
	 * Returns the id of the saved DataContext, or "" when nothing is saved or reading it throws;
	 * GoodsPurchaseDownloadFileHandler sends this value as cli_ids.
	 */
	public static String readChoosePurchaseClient(){
		PurchaseChooseClients ret = XDB.getInstance().readById(mPurchaseChooseClientsId, PurchaseChooseClients.class, true);
		if(ret!=null){
			try {
				return ret.fr.getId();
			} catch (Exception e) {
			}
		}
		return "";
	}
	
	/**
	 * Returns the saved DataContext itself, or null when no selection was ever saved.
	 */
	public static DataContext readChoosePurchaseClientResult(){
		PurchaseChooseClients ret = XDB.getInstance().readById(mPurchaseChooseClientsId, PurchaseChooseClients.class, true);
		if(ret!=null){
			return ret.fr;
		}
		return null;
	}
	
	/**
	 * Counts comma-separated ids, so "7,9" gives 2, and an empty value gives 0.
	 */
	public static int readChoosePurchaseClientCount(){
		String ids = readChoosePurchaseClient();
		if(TextUtils.isEmpty(ids)){
			return 0;
		}else{
			try {
				return ids.split(",").length;
			} catch (Exception e) {
			}
		}
		return 0;
	}
	
	/**
	 * Stored wrapper that pairs the fixed record id with the chosen DataContext.
	 */
	private static class PurchaseChooseClients extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		DataContext fr;

		public PurchaseChooseClients(String id, DataContext fr) {
			super(id);
			this.fr = fr;
		}
	}
	
	/**
	 * Wraps each tab's list adapter in a SectionAdapter whose first section is a single tip
	 * TextView and whose second is the original adapter, which must be a BaseAdapter for the cast.
	 */
	private static class ChildActivityPlugin extends ActivityPlugin<BaseActivity> implements PullToRefreshPlugin.AdapterCreatorPlugin{

		@Override
		public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin,	ListAdapter adapter) {
			SectionAdapter sectionAdapter = new SectionAdapter();
			SimpleTextViewAdapter headerAdapter = new SimpleTextViewAdapter(mActivity);
			TextView tv = headerAdapter.getTextView();
			tv.setText(WUtils.getString(R.string.offline_choose_client_tip));
			tv.setBackgroundResource(R.drawable.gen_list_withe);
			tv.setPadding(WUtils.dipToPixel(20), WUtils.dipToPixel(14), 
					WUtils.dipToPixel(6), WUtils.dipToPixel(14));
			sectionAdapter.addSection(headerAdapter);
			sectionAdapter.addSection((BaseAdapter) adapter);
			return sectionAdapter;
		}
		
	}
}
