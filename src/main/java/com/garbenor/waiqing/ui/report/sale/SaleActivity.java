package com.garbenor.waiqing.ui.report.sale;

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

public class SaleActivity extends ReportActivity<Sale>{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	registerPlugin(new SimpleListActivityPlugin());
    }
    
    @Override
    protected void initReportActivity() {
    	initEventAndRunner("/reportups/daysaleadd",
    			"/reportdel/daysaledel",
    			"/reportedit/daysaleedit",
    			"/reportlist/daysalelist",
    			new SimpleGetListRunner("/reportlist/daysalelist", Sale.class));
    }

    @Override
    public Class<Sale> getItemClass() {
        return Sale.class;
    }
    
    @Override
    protected SetBaseAdapter<Sale> onCreateSetAdapter() {
    	return new SaleAdapter();
    }
    
    private class SaleAdapter extends ReportSetAdapter<Sale>{

		@Override
		protected void onUpdateView(Sale from, ViewHolder viewHolder,View convertView) {
			super.onUpdateView(from, viewHolder,convertView);
			// The row tells how many goods the report holds ("mer_count").
			String info = from.mPropertys.getStringValue("mer_count");
			String s = TextUtils.isEmpty(info) ? "" : WUtils.getString(R.string.report_arrival_goods_num, info);
			viewHolder.mTextViewInfo.setText(s);
		}
	}
}
