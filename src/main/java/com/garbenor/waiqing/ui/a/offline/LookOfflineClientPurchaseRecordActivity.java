/*
 * Shows client purchase records stored for offline use, reusing the parent screen in offline mode.
 * The list is a section adapter: first a header text showing how many clients are chosen, then the
 * parent's record adapter without arrows. The title's right button opens the offline client
 * chooser. A confirmed choice either refreshes the list or, when client order data is not
 * downloaded, closes the screen with RESULT_OK.
 */
package com.garbenor.waiqing.ui.a.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.report.ClientPurchaseRecordsActivity;
import com.garbenor.waiqing.utils.WUtils;

/**离线查看离线数据库数据*/
public class LookOfflineClientPurchaseRecordActivity extends ClientPurchaseRecordsActivity{
	
	/**
	 * Set in onCreateAdapter; onResume dereferences it, so the adapter has to be created before
	 * the first resume.
	 */
	private SimpleTextViewAdapter mTextAdapter;
	private int RequestCode_ChooseClient = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Put into the intent before super.onCreate so that the parent sees the flag while it is
		// being created.
		getIntent().putExtra("offline", true);//是否离线下的查看
		super.onCreate(savedInstanceState);
		mTextViewTitle.setText(R.string.offline_purchase_record);
		registerPlugin(new SimpleHttpParamActivityPlugin("is_all", "1"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume so that the count reflects changes made in the chooser.
		mTextAdapter.getTextView().setText(getString(R.string.offline_clientpurchase_tip, ChooseOfflinePurchaseClientActivity.readChoosePurchaseClientCount()));
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		SimpleTextViewAdapter txtAdapter = new SimpleTextViewAdapter(this);
		TextView tv = txtAdapter.getTextView();
		tv.setBackgroundResource(R.drawable.gen_list_withe);
		tv.setPadding(SystemUtils.dipToPixel(this, 8), SystemUtils.dipToPixel(this, 14), SystemUtils.dipToPixel(this, 10), SystemUtils.dipToPixel(this, 14));
		adapter.addSection(txtAdapter);
		mTextAdapter = txtAdapter;
		
		mAdapter = new PurchaseRecordAdapter();
		mAdapter.mShowArrow = false;
		adapter.addSection(mAdapter);
		return adapter;
	}
	/**
	 * Left empty so that tapping a record does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Empty, so the parent's no-download dialog is never shown here.
	 */
	@Override
	protected void showNoDownloadDialog() {
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(WUtils.isOfflineMode(this)){
			Bundle bundle = new Bundle();
			// Passes the saved selection so the chooser opens with it already applied.
			bundle.putSerializable("data", ChooseOfflinePurchaseClientActivity.readChoosePurchaseClientResult());
			SystemUtils.launchActivityForResult(this, ChooseOfflinePurchaseClientActivity.class, bundle, RequestCode_ChooseClient);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==RequestCode_ChooseClient){
			if(resultCode==RESULT_OK){
				// Refreshes only when /offline/downclientorder data exists; otherwise returns
				// RESULT_OK to the caller and closes.
				if(OfflineManager.getInstance().isOfflineDataDownloaded("/offline/downclientorder")){
					startRefresh();
				}else{
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
}
