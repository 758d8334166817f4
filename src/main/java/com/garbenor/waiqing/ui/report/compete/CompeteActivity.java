/*
 * List screen for competitor reports. onCreate adds the simple-list plugin, and initReportActivity
 * connects the add, delete, edit and list endpoints. Rows from the list endpoint are decoded as
 * Compete. The submitted list and the draft list each get their own CompeteAdapter. That adapter
 * writes the user/time line, the brand and remark lines, and the client name on top of the shared
 * competitor row layout.
 */
package com.garbenor.waiqing.ui.report.compete;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.activity.fun.SimpleListActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportPhotoActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

public class CompeteActivity extends ReportPhotoActivity<Compete>{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	registerPlugin(new SimpleListActivityPlugin());
    }

    @Override
    protected SetBaseAdapter<Compete> onCreateSetAdapter() {
        return new CompeteAdapter();
    }
    
    @Override
    protected SetBaseAdapter<Compete> onCreateDraftAdapter() {
        return new CompeteAdapter();
    }

    @Override
    protected void initReportActivity() {
    	// The endpoints are passed in this order: add, delete, edit, list. The list runner fetches
    	// the same list path and parses each row into Compete.
    	initEventAndRunner("/reportups/competeadd",
    			"/reportdel/competedel",
    			"/reportedit/competeedit",
    			"/reportlist/competelist",
    			new SimpleGetListRunner("/reportlist/competelist", Compete.class));
    }

    @Override
    public Class<Compete> getItemClass() {
        return Compete.class;
    }
    
    @Override
    public boolean isListCustomFields() {
    	return true;
    }
    
    /**
     * Row inflation and draft marking come from CompeteReportAdapter. Its getView calls
     * onUpdateView and then onUpdateDraftView, so draft rows get a prefix on the brand text
     * written here.
     */
    private class CompeteAdapter extends CompeteReportAdapter<Compete>{

        @Override
        protected void onUpdateView(Compete compete, ViewHolder viewHolder, View convertView) {
            super.onUpdateView(compete, viewHolder, convertView);
            StringBuffer sb = new StringBuffer();
            // Drafts show the current user's own name; other rows show uname if it is set. For
            // example, uname "Li" gives "Li, " followed by the formatted time. With no name, only
            // the time is shown.
            if(compete.isDraft()){
            	sb.append(WUtils.getSelfName());
            }else if (!TextUtils.isEmpty(compete.uname)) {
				sb.append(compete.uname);
			}
			// The separator is added only when a name was written before it, so the line never
			// begins with ", ".
			sb.append(sb.length()>0 ? ", " : "");
			sb.append(DateFormatUtils.formatBarsYMdHm(compete.time));
			
            viewHolder.mTextViewUser.setText(sb.toString());
            // When the brand is empty, the text is cleared as well as hidden, so a recycled row
            // does not keep an earlier brand. For drafts, onUpdateDraftView later makes this view
            // visible again.
            if(TextUtils.isEmpty(compete.brand)){
            	viewHolder.mTextViewBrand.setText(null);
            	viewHolder.mTextViewBrand.setVisibility(View.GONE);
            }else{
            	viewHolder.mTextViewBrand.setVisibility(View.VISIBLE);
            	// The label is the custom-field alias for "brand" if one is set; otherwise the
            	// default brand string is used.
            	viewHolder.mTextViewBrand.setText(getCustomFieldsAlias(compete,"brand",WUtils.getString(R.string.report_brand)) + ": " + (TextUtils.isEmpty(compete.brand)?"":compete.brand));
            }
            if(!TextUtils.isEmpty(compete.remark)){
            	viewHolder.mTextViewRemark.setVisibility(View.VISIBLE);
            	viewHolder.mTextViewRemark.setText(getCustomFieldsAlias(compete,"remark",WUtils.getString(R.string.remark))+": " + compete.remark);
            }else{
            	viewHolder.mTextViewRemark.setVisibility(View.GONE);
            }
        }

		/**
		 * This replaces the base behaviour. The client line shows only name, or the no-client
		 * text, and ignores store and any TypeSetter.
		 */
		@Override
		protected void onSetTypeText(Compete compete, ViewHolder viewHolder, View convertView) {
			if (TextUtils.isEmpty(compete.name)) {
				viewHolder.mTextViewClientName.setText(WUtils.getString(R.string.no_choose_client));
			} else {
				viewHolder.mTextViewClientName.setText(compete.name);
			}
			
		}
        

    }
}
