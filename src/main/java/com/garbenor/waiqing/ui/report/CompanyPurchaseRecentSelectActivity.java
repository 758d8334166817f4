/*
 * Lists the clients stored in recent-use storage, those saved by ClientPurchaseRecordsActivity
 * when a client is tapped, without their stock counts. Tapping one opens
 * GoodsPurchaseRecordsActivity, as the main client list does. Pull refresh is disabled. The list
 * is read once, on a background thread, while a progress dialog shows, and the adapter is filled
 * back on the UI thread.
 */
package com.garbenor.waiqing.ui.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAutoTopAdapterWrapper;
import com.garbenor.waiqing.baseui.WQScreen;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class CompanyPurchaseRecentSelectActivity extends PullToRefreshActivity implements WQScreen.OfflineKeepTitle{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The data is local and loaded only once in onCreateAdapter, so pulling to refresh has
        // nothing to reload.
        disableRefresh();
        setNoResultTextId(R.string.clientmanage_no_result_recent_select);
        WUtils.initBottomTabUI(this);
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        
        baseAttribute.mTitleTextStringId = R.string.clientmanage_recentselect;
        baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
    }
    
    @Override
    public ListAdapter onCreateAdapter() {
        // The shared adapter is reused with the stock number hidden. The observer is bound to
        // mPullToRefreshPlugin, so that plugin must exist when onCreateAdapter runs.
        final ClientPurchaseRecordsActivity.PurchaseRecordAdapter adapter = new ClientPurchaseRecordsActivity.PurchaseRecordAdapter().setShowNum(false);
        adapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
        
        // The dialog stays up until the background read finishes and the UI runnable dismisses it.
        showXProgressDialog();
        WQApplication.runOnBackground(new Runnable() {
            
            @Override
            public void run() {
                // The read runs off the UI thread. The adapter is updated only inside the
                // UI-thread runnable below.
                final List<ClientPurchaseRecordsActivity.PurchaseRecord> l = RecentUseHelper.readAll(ClientPurchaseRecordsActivity.PurchaseRecord.class);
                WQApplication.runOnUIThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        dismissXProgressDialog();
                        adapter.replaceAll(l);
                    }
                });
            }
        });
        // The wrapper is what the list displays. The runnable keeps a reference to the inner
        // adapter, so replaceAll still updates the displayed list after this method returns.
        return new GraySeperatorAutoTopAdapterWrapper(adapter);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, Object item, View view) {
        super.onItemClick(parent, item, view);
        
        // Unlike the main client list, a tapped record is not saved to recent use again.
        if(item instanceof ClientPurchaseRecordsActivity.PurchaseRecord){
            ClientPurchaseRecordsActivity.PurchaseRecord purchaseRecord = (ClientPurchaseRecordsActivity.PurchaseRecord) item;
            Bundle bundle = new Bundle();
            GoodsPurchaseRecordsActivity.buildLaunchBundle(bundle, 
                    purchaseRecord.getId(), 
                    purchaseRecord.name, 
                    "" + purchaseRecord.stock_num);
            SystemUtils.launchActivity(this, GoodsPurchaseRecordsActivity.class, bundle);
        }
    }
}
