/*
 * A pull-to-refresh list of clients with their stock counts, loaded through "/report/clistock" and
 * searchable by name. Tapping a client saves it to recent-use storage and opens
 * GoodsPurchaseRecordsActivity with its id, name and stock count. A "recent" item opens
 * CompanyPurchaseRecentSelectActivity instead. onCreateAdapter assigns mAdapter, which onCreate
 * then hands to the refresh plugin. The nested PurchaseRecord and PurchaseRecordAdapter are also
 * used by CompanyPurchaseRecentSelectActivity. After an empty offline load, a dialog warns that
 * client order data has not been downloaded.
 */
package com.garbenor.waiqing.ui.report;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.offline.OfflineUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientPurchaseRecordsActivity extends PullToRefreshActivity{
	
	protected PurchaseRecordAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered under the same code that setLoadEventCode uses below, so refresh loads go to
		// this runner.
		mEventManager.registerEventRunner("/report/clistock", new SimpleGetListRunner("/report/clistock", PurchaseRecord.class));
		
		WUtils.initBottomTabUI(this);
		setNoResultText(WUtils.buildNoResult(getString(R.string.report_purchase_records)));
		
		// mAdapter must already have been assigned by onCreateAdapter at this point. The search
		// text is sent under the http key "name".
		SimplePullToRefreshPlugin pullToRefreshPlugin = new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode("/report/clistock")
				.setSearchHttpKey("name")
				.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this));
		registerPlugin(pullToRefreshPlugin);
		
		SearchPlugin<PurchaseRecord> searchPlugin = new PurchaseRecordSearchPlugin().setOnItemClickListener(this);
		registerPlugin(searchPlugin);
		searchPlugin.getContentStatusViewProvider().setNoResultText(getString(R.string.search_no_result));
		searchPlugin.getEditText().setHint(R.string.search_client);
		searchPlugin.setFastSearch();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mTitleTextStringId = R.string.report_order_history_client;
		baseAttribute.mActivityLayoutId = R.layout.order_activity_clientpurchaserecords;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		adapter.addSection(new BlankAdapter(WUtils.dipToPixel(10)));
		// A 10 dp blank section sits above the records. mAdapter is assigned here as a side effect
		// of building the list adapter.
		adapter.addSection(mAdapter = new PurchaseRecordAdapter());
		return adapter;
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		
		// The dialog appears only when all five conditions hold. For example: a successful load
		// with no search name, zero rows, offline mode on, and "/offline/downclientorder" not yet
		// downloaded. A name search that finds nothing does not trigger it.
		if(event.isSuccess() && 
				TextUtils.isEmpty((String) event.findParam(HashMap.class).get("name")) &&
				event.findReturnParam(List.class).size() == 0 &&
				WUtils.isOfflineMode(this) && 
				!OfflineManager.getInstance().isOfflineDataDownloaded("/offline/downclientorder")){
			showNoDownloadDialog();
		}
	}
	
	protected void showNoDownloadDialog(){
		OfflineUtils.showNoDownloadDialog(this, getString(R.string.report_purchase_records));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item,
			View view) {
		super.onItemClick(parent, item, view);
		
		if(item instanceof PurchaseRecord){
			PurchaseRecord record = (PurchaseRecord) item;
			Bundle bundle = new Bundle();
			// The stock count is passed as a string by concatenation; for example, 12 becomes
			// "12".
			GoodsPurchaseRecordsActivity.buildLaunchBundle(bundle, 
					record.getId(), 
					record.name, 
					"" + record.stock_num);
			// The record is saved to recent use before the next screen is launched.
			updateDB(record);
			SystemUtils.launchActivity(this, GoodsPurchaseRecordsActivity.class, bundle);
		}else if(item instanceof String && "recent".equals(item)){
			SystemUtils.launchActivity(this, CompanyPurchaseRecentSelectActivity.class);
		}
	}
	
	private static void updateDB(PurchaseRecord pr){
		// Records with a null or empty name are not saved to recent use.
		if(!TextUtils.isEmpty(pr.name)){
			RecentUseHelper.save(pr);	
		}
	}
	
	/**
	 * A client row. The id is required: the JSON constructor throws JSONException when "id" is
	 * missing. The other fields are filled by JsonParseUtils.parse.
	 */
	static class PurchaseRecord extends IDObject{

		private static final long serialVersionUID = 1L;
		
		String name;
		int stock_num;
		
		public PurchaseRecord(String id){
			super(id);
		}
		
		public PurchaseRecord(JSONObject jobj) throws JSONException{
			super(jobj.getString("id"));
			JsonParseUtils.parse(jobj, this);
		}
	}
	
	
	/**
	 * Reuses the record row layout to show a single header text whose item is always "recent". The
	 * text is set only when a new view is inflated. A passed-in convertView is returned unchanged,
	 * and no view tag is set.
	 */
	static class SimpleHeadAdapter extends HideableAdapter{
		
		private String mHead;
		
		public SimpleHeadAdapter(String head){
			this.mHead = head;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Context context = parent.getContext();
			if(view == null){
				view = SystemUtils.inflate(context, R.layout.goodsrecords_adapter_purchase_records);
				ViewHolder viewHolder = new ViewHolder();
				FinalActivity.initInjectedView(viewHolder, view);
				viewHolder.mTextViewCompany.setText(mHead);
				viewHolder.mTextViewCompany.setTextColor(0xFF838BA2);
				viewHolder.mTextViewNumber.setText("");
			}
			return view;
		}
		
		@Override
		public Object getItem(int position) {
			return "recent";
		}
	}

	/**
	 * The row adapter shared by this screen and the recent-select screen. mShowArrow and mShowNum
	 * decide whether the arrow and the stock count are shown.
	 */
	public static class PurchaseRecordAdapter extends SetBaseAdapter<PurchaseRecord>{

        public boolean mShowArrow = true;
        public boolean mShowNum = true;
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Context context = parent.getContext();
			// The ViewHolder is stored as the view tag only on inflation. Recycled views are
			// expected to carry it already.
			if(view == null){
				view = SystemUtils.inflate(context, R.layout.goodsrecords_adapter_purchase_records);
				ViewHolder viewHolder = new ViewHolder();
				FinalActivity.initInjectedView(viewHolder, view);
				view.setTag(viewHolder);
			}
			PurchaseRecord purchaseRecord = (PurchaseRecord) getItem(position);
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if(mShowArrow){
			    viewHolder.mViewArrow.setVisibility(View.VISIBLE);
			}else{
                viewHolder.mViewArrow.setVisibility(View.GONE);
			}
			viewHolder.mTextViewCompany.setText(purchaseRecord.name);
			if(mShowNum){
			    // The formatted stock text is written only when mShowNum is true. Otherwise the
			    // number view is left as it is.
			    viewHolder.mTextViewNumber.setText(context.getString(R.string.client_stock_num, purchaseRecord.stock_num));
			}
			return view;
		}
		
		/**
		 * Returns this so it can be chained at construction, as
		 * CompanyPurchaseRecentSelectActivity does.
		 */
		public PurchaseRecordAdapter setShowNum(boolean show){
		    mShowNum = show;
		    return this;
		}
	}
	
	/**
	 * Fields are bound by FinalActivity.initInjectedView using the idString names in the
	 * annotations.
	 */
	private static class ViewHolder{
		@ViewInject(idString="ivArrow")
		View mViewArrow;
		@ViewInject(idString="tvName")
		TextView mTextViewCompany;
		@ViewInject(idString="tvNumber")
		TextView mTextViewNumber;
	}
}
