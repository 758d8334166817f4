/*
 * Lists choices fetched from the URL passed in the intent, marks the current one, and returns the
 * tapped item as a DataContext result. onCreate registers a GetRunner under the URL as its event
 * code. A pull-down pushes that refresh event, and the runner posts to the URL and turns the
 * "list" JSON array into InfoItems. onOneRefreshEventEnd then fills the adapter and restores the
 * selection from the input DataContext.
 */
package com.garbenor.waiqing.activity.fun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSelectViewProvider;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChooseItemActivity extends PullToRefreshTabButtonActivity{
	
	private InfoItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the flag is in place when the base setup runs.
    	setIsHideViewFirstLoad(true);
        super.onCreate(savedInstanceState);

        setNoResultText(WUtils.buildNoResultTextByTitle(mTextViewTitle));
        // The URL is both the event code and the request address, and pushEventRefresh(getUrl())
        // depends on this registration.
        mEventManager.registerEventRunner(getUrl(), new GetRunner(getUrl()));
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleText = WUtils.getInputTitle(this);
    }
    
    public String getUrl(){
    	return getIntent().getStringExtra("url");
    }

    @Override
    public void onPullDownToRefresh() {
    	pushEventRefresh(getUrl());
    }
    
    @Override
    public ListAdapter onCreateAdapter() {
    	mAdapter = new InfoItemAdapter().setDefaultViewProvider(new InfoItemSelectViewProvider());
        return mAdapter;
    }

    @Override
    public void onOneRefreshEventEnd(Event event) {
        super.onOneRefreshEventEnd(event);
        if(event.isSuccess()){
        	mAdapter.replaceAll(event.findReturnParam(List.class));
        	
        	// With no input DataContext or an empty id, the only fallback is selectNo. Otherwise
        	// the current choice is marked with an id-only InfoItem whose name is empty.
        	DataContext dc = WUtils.getInputDataContext(this);
        	if(dc == null){
        		selectNo();
        	}else{
        		if(TextUtils.isEmpty(dc.id)){
        			selectNo();
        		}else{
        			mAdapter.setSelectItem(new InfoItem(dc.id, ""));
        		}
        	}
        }
    }
    
    public void selectNo(){
    	// Auto-selects only when the single returned item is the "nothing" entry, so an empty
    	// choice still shows as chosen.
    	if(mAdapter.getCount() == 1){// 如果只有一条并且是"无"就显示选择
			List<InfoItem> list = mAdapter.getAllItem();
			for(InfoItem item : list){
				if(getString(R.string.nothing).equals(item.mName)){
	    			mAdapter.setSelectItem(item);
	    			break;
	    		}
			}
		}
    }
    
    @Override
    protected void onInfoItemClicked(InfoItem item, View v) {
    	super.onInfoItemClicked(item, v);
    	mAdapter.setSelectItem(item);
    	Intent data = new Intent();
    	// String.valueOf turns a null name into the text "null" rather than failing.
    	data.putExtra("result", new DataContext(item.getId(), String.valueOf(item.mName)));
    	setResult(RESULT_OK, data);
    	finish();
    }
    
    /**
     * Gives FillActivity a launch provider that opens this screen with the url in its bundle.
     */
    public static FillActivity.InfoItemLaunchProvider buildChooseItemLaunchProvider(final String url){
    	return new FillActivity.LaunchActivityInfoItemLaunchProvider(ChooseItemActivity.class)
    			.setBundle(new BundleBuilder().putString("url", url).build());
    }
	
	public static class GetRunner extends SimpleBaseRunner{

		public GetRunner(String url) {
			super(url);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jo = doPost(event, mUrl, null);
			// A missing "list", "id" or "name" throws JSONException out of onEventRun before
			// setSuccess is reached.
			JSONArray ja = jo.getJSONArray("list");
			int size = ja.length();
			List<InfoItem> list = new ArrayList<InfoItem>();
			for(int i  = 0;i < size;i++){
				jo = ja.getJSONObject(i);
				list.add(new InfoItem(jo.getString("id"),jo.getString("name")));
			}
			event.addReturnParam(list);
			event.setSuccess(true);
		}
		
	}
}
