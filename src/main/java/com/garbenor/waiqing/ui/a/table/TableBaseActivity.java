/*
 * Loads one list of rows over HTTP and shows it in a fixed-header table. Subclasses supply the
 * event code, adapter and empty-result text through setSimpleInfo, and can add request parameters.
 * A refresh runs after creation, on a date bar change and through the refresh plugin. The table
 * stays hidden until the first successful response, failures show the fail view only while nothing
 * has been shown, and responses to anything but the latest request are ignored.
 */
package com.garbenor.waiqing.ui.a.table;

import android.os.Bundle;
import android.view.View;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XException;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

public class TableBaseActivity extends BaseActivity
		implements ChooseYMDateBar.OnChooseDateListener{
	
	protected TableFixHeaders mTableView;
	protected TabButtonAdapter mTabButtonAdapter;
	protected ChooseYMDateBar mChooseDateBar;
	protected TableSetAdapter<?> mAdapter;
	private Event mCurrentEvent;
	/**
	 * Cleared after the first successful load, so the initial horizontal scroll is applied only
	 * once.
	 */
	private boolean mIsFirstLoad = true;
	
	protected String mEventCode;
	protected String mNoResultText;
	
	/**
	 * Horizontal offset applied to the table after the first successful load; subclasses override
	 * it to start away from the left edge.
	 */
	public int getFirstLoadScrollX(){
		return 0;
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_table;
	}
	
	/**
	 * Subclasses may return null to show no date bar.
	 */
	protected ChooseYMDateBar onCreateChooseDateBar(){
		return new ChooseYMDateBar();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		onInit();
		mTabButtonAdapter = WUtils.initBottomTabUI(this);
		mChooseDateBar = onCreateChooseDateBar();
		if(mChooseDateBar != null){
			mChooseDateBar.create(this, mTabButtonAdapter, this);
		}
		
		final TableFixHeaders tableView = (TableFixHeaders)findViewById(R.id.table);
		// Hidden until data arrives; refresh and onEventRunEnd read visibility as "rows have been
		// loaded".
		tableView.setVisibility(View.INVISIBLE);
		mTableView = tableView;
		registerPlugin(new RefreshActivityPlugin(){
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}
	
	protected void onInit(){
		
	}
	
	/**
	 * Needs mTableView, which onCreate assigns only after onInit, and must run before onPostCreate
	 * calls refresh, which uses mAdapter and mEventCode.
	 */
	public void setSimpleInfo(int eventCode,TableSetAdapter<?> adapter,String noResultText){
		setSimpleInfo(String.valueOf(eventCode), adapter, noResultText);
	}
	
	public void setSimpleInfo(String eventCode,TableSetAdapter<?> adapter,String noResultText){
		mEventCode = eventCode;
		mAdapter = adapter;
		mNoResultText = noResultText;
		mTableView.setAdapter(adapter);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		refresh();
	}
	
	public ChooseYMDateBar getChooseDateBar(){
		return mChooseDateBar;
	}

	@Override
	public void onDateChanged(long start) {
		refresh();
	}
	
	public void refresh(){
		final TableSetAdapter<?> adapter = mAdapter;
		// Old rows are cleared only while the table is hidden, so a failed refresh keeps them.
		// Replacing mCurrentEvent makes replies to earlier requests be ignored.
		if(mTableView.getVisibility() != View.VISIBLE){
			adapter.clear();
		}
		setRefrshEvent(pushEvent(mEventCode, buildHttpValues()));
	}
	
	public void setRefrshEvent(Event e){
		mCurrentEvent = e;
	}
	
	/**
	 * Plugin values are added first and the subclass hook second, so a subclass putting the same
	 * key replaces the plugin's value.
	 */
	public final HashMap<String, String> buildHttpValues(){
		HashMap<String, String> params = new HashMap<String, String>();
		WUtils.buildHttpValuesByPlugin(this, params);
		onBuildHttpValues(params);
		return params;
	}
	
	public void onBuildHttpValues(HashMap<String, String> params){
		
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Replies to older requests are dropped.
		if(event.equals(mCurrentEvent)){
			if(event.isSuccess()){
				mTableView.setVisibility(View.VISIBLE);
				getBaseScreen().hideFailView();
				onGetEventSuccess(event);
			}else{
				// A failure after data was shown leaves the table visible with its old rows.
				// Otherwise the fail view shows an XException's message, or the disconnect text
				// for a null or any other exception.
				if(mTableView.getVisibility() != View.VISIBLE){
					Exception e = event.getFailException();
					if(e == null){
						getBaseScreen().setFailText(getString(R.string.toast_disconnect));
					}else{
						if(e instanceof XException){
							getBaseScreen().setFailText(e.getMessage());
						}else{
							getBaseScreen().setFailText(getString(R.string.toast_disconnect));
						}
					}
					getBaseScreen().showFailView();
				}
			}
		}
	}
	
	public boolean isRefreshEvent(Event event){
		return event.equals(mCurrentEvent);
	}
	
	protected void onGetEventSuccess(Event event){
		// The first List in the event's return values is taken as the complete new row set.
		List<?> datas = event.findReturnParam(List.class);
		if(datas.size() > 0){
			getBaseScreen().hideFailView();
		}else{
			getBaseScreen().showFailView();
		    getBaseScreen().setFailText(mNoResultText);
		}
		@SuppressWarnings("unchecked")
		TableSetAdapter<Object> adapter = (TableSetAdapter<Object>)mAdapter;
		// Replaces all rows rather than appending to them.
		adapter.replaceAll((List<Object>)datas);
		if(mIsFirstLoad){
			mIsFirstLoad = false;
			mTableView.scrollTo(getFirstLoadScrollX(), 0);
		}
	}
}
