/*
 * List screen for product-date reports. It connects the add, delete, edit and list endpoints, and
 * rows from the list are decoded as Date. StorageAdapter adds a goods-count line under each row.
 */
package com.garbenor.waiqing.ui.report.date;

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

public class DateActivity extends ReportActivity<Date>{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	registerPlugin(new SimpleListActivityPlugin());
    }
    
    @Override
    protected void initReportActivity() {
    	initEventAndRunner("/reportups/dateadd",
    			"/reportdel/datedel",
    			"/reportedit/dateedit",
    			"/reportlist/datelist",
    			new SimpleGetListRunner("/reportlist/datelist", Date.class));
    }

    @Override
    public Class<Date> getItemClass() {
        return Date.class;
    }
    
    @Override
    protected SetBaseAdapter<Date> onCreateSetAdapter() {
    	// Only the submitted-list adapter is overridden here.
    	return new StorageAdapter();
    }
    
    private class StorageAdapter extends ReportSetAdapter<Date>{

		@Override
		protected void onUpdateView(Date from, ViewHolder viewHolder,View convertView) {
			super.onUpdateView(from, viewHolder,convertView);
			// mer_count comes from the loose property map. When it is empty, the info line is set
			// to "" so a recycled row does not show an old count. Otherwise the count is formatted
			// through the arrival-goods string.
			String info = from.mPropertys.getStringValue("mer_count");
			String s = TextUtils.isEmpty(info) ? "" : WUtils.getString(R.string.report_arrival_goods_num, info);
			viewHolder.mTextViewInfo.setText(s);
		}
	}
	
}
