package com.garbenor.waiqing.ui.report.storage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.activity.fun.SimpleListActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportActivity;
import com.garbenor.waiqing.ui.report.ReportSetAdapter;
import com.garbenor.waiqing.utils.WUtils;

public class StorageActivity extends ReportActivity<Storage>{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	registerPlugin(new SimpleListActivityPlugin());
    }
    
    @Override
    protected void initReportActivity() {
    	initEventAndRunner("/reportups/storageadd",
    			"/reportdel/storagedel",
    			"/reportedit/storageedit",
    			"/reportlist/storagelist",
    			new SimpleGetListRunner("/reportlist/storagelist", Storage.class));
    }

    @Override
    public Class<Storage> getItemClass() {
        return Storage.class;
    }
    
    @Override
    protected SetBaseAdapter<Storage> onCreateSetAdapter() {
    	return new StorageAdapter();
    }
    
    private class StorageAdapter extends ReportSetAdapter<Storage>{

		@Override
		protected void onUpdateView(Storage from, ViewHolder viewHolder,View convertView) {
			super.onUpdateView(from, viewHolder,convertView);
			// The row tells how many goods the report holds ("mer_count").
			String info = from.mPropertys.getStringValue("mer_count");
			String s = TextUtils.isEmpty(info) ? "" : WUtils.getString(R.string.report_arrival_goods_num, info);
			viewHolder.mTextViewInfo.setText(s);
		}
	}
}
