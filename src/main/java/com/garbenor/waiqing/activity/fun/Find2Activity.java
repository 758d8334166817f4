package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterItemInfo;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleBlank;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The find screen of a function's list: a section for each filter item of the list screen (its
 * FindReceiver), drawn by the function's FindStyle. OK hands the chosen values, by filter item id,
 * to the list screen's FindReceivers; reset puts every item back to its default.
 */
public class Find2Activity extends PullToRefreshActivity implements FindStyle.FindSourceInterface{
	
	public static final String Extra_FindSource = "find_source";
	
	private static final HashMap<String, WeakReference<Object>> sFindSources = new HashMap<String, WeakReference<Object>>();
	
	private FindStyle mFindStyle;
	private Object mSourceActivity;
	private List<FilterItem> mFilterItems = new ArrayList<FilterItem>();
	
	/**
	 * Keeps the list screen (a BaseActivity or any FindReceiver) for the find screen to reach; the
	 * key goes in its intent.
	 */
	public static String registerFindSource(Object activity){
		String key = String.valueOf(System.identityHashCode(activity));
		synchronized (sFindSources) {
			sFindSources.put(key, new WeakReference<Object>(activity));
		}
		return key;
	}
	
	/**
	 * Opens the find screen of the activity's function.
	 */
	public static void show(BaseActivity activity){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(activity));
		FindStyle style = fc == null ? new FindStyleBlank() : fc.getFindStyle();
		style.getFindActivityShower(activity).showFindActivity(null);
	}
	
	private FindStyle getFindStyle(){
		if(mFindStyle == null){
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
			mFindStyle = fc == null ? new FindStyleBlank() : fc.getFindStyle();
		}
		return mFindStyle;
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.filter;
		getFindStyle().onInitBaseAttribute(ba);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String key = getIntent().getStringExtra(Extra_FindSource);
		WeakReference<Object> ref;
		synchronized (sFindSources) {
			ref = key == null ? null : sFindSources.get(key);
		}
		mSourceActivity = ref == null ? null : ref.get();
		for(FindReceiver receiver : getFindReceivers()){
			mFilterItems.addAll(receiver.getAllFilterItems());
			break;
		}
		getFindStyle().setFindSourceInterface(this);
		super.onCreate(savedInstanceState);
		disableRefresh();
		getFindStyle().onFindActivityCreate(this, null, null);
		// A style whose layout has no OK button gets one in the title.
		if(findViewById(R.id.tv_ok) == null && getTextViewTitle() != null){
			addTextButtonInTitleRight(R.string.sure);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		chooseSure();
	}
	
	private List<FindReceiver> getFindReceivers(){
		List<FindReceiver> receivers = new ArrayList<FindReceiver>();
		if(mSourceActivity != null){
			if(mSourceActivity instanceof FindReceiver){
				receivers.add((FindReceiver)mSourceActivity);
			}
			if(mSourceActivity instanceof BaseActivity){
				receivers.addAll(((BaseActivity)mSourceActivity).getPlugins(FindReceiver.class));
			}
		}
		return receivers;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		FindStyle style = getFindStyle();
		List<FilterItem> shown = new ArrayList<FilterItem>();
		for(FilterItem fi : mFilterItems){
			// a hidden filter is built too, unshown, and follows what it follows (a staff filter shows again when the look range allows it)
			if(!fi.isUse()){
				continue;
			}
			fi.attachFindActivity(this);
			InfoItemAdapter adapter = style.createInfoItemAdapter(this, fi);
			fi.onBuildFilterAdapter(style, adapter);
			if(FindSettingsActivity.isFilterShown(this, fi.getId())){
				sa.addSection(style.onCreateHeadAdapter(adapter, this, fi));
			}
			shown.add(fi);
		}
		// each filter, built, shows its value and tells it to those that follow it (a staff filter follows the look range)
		for(FilterItem fi : shown){
			fi.setCurrentFilterData(fi.getCurrentFilterData());
		}
		return sa;
	}
	
	/**
	 * The company renamed the filter of this id (a system custom field).
	 */
	public void updateFilterItemName(String id,String name){
		if(TextUtils.isEmpty(name)){
			return;
		}
		for(FilterItem fi : mFilterItems){
			if(fi.getId().equals(id)){
				fi.setName(name);
			}
		}
	}
	
	/**
	 * The filters to show changed on the settings screen.
	 */
	public void refreshSettings(){
		getPullToRefreshPlugin().setAdapter(onCreateAdapter());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			for(FilterItem fi : mFilterItems){
				if(fi.useActivityResult() && fi.getActivityRequestCode() == requestCode){
					fi.onActivityResult(data);
				}
			}
		}
	}

	@Override
	public ArrayList<FilterItemInfo> getAllFilterItemInfos() {
		ArrayList<FilterItemInfo> infos = new ArrayList<FilterItemInfo>();
		for(FilterItem fi : mFilterItems){
			infos.add(new FilterItemInfo(fi));
		}
		return infos;
	}

	@Override
	public void resetFilterDatas() {
		for(FilterItem fi : mFilterItems){
			fi.setCurrentFilterData(fi.buildDefaultDataContext());
		}
		refreshSettings();
	}

	@Override
	public void chooseSure() {
		HashMap<String, DataContext> result = new HashMap<String, DataContext>();
		for(FilterItem fi : mFilterItems){
			// a filter left untouched gives its default value (e.g. a time filter without "all": its default range)
			DataContext dc = fi.getCurrentFilterData();
			result.put(fi.getId(), dc == null ? fi.buildDefaultDataContext() : dc);
		}
		for(FindReceiver receiver : getFindReceivers()){
			receiver.refresh(result);
		}
		Activity parent = getParent();
		if(parent instanceof FindActivityParent){
			((FindActivityParent)parent).findFinish();
		}else{
			finish();
		}
	}
}
