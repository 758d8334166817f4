package com.garbenor.waiqing.ui.a.filteritem;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A typed number range: "start" and "end" of the value, sent as JSON ({"start":..,"end":..})
 */
public class InputRangeFilterItem extends InputFilterItem{

	public InputRangeFilterItem(String id, String name) {
		super(id, name);
	}
	
	@Override
	public InputRangeFilterItem editInputType(int inputType) {
		super.editInputType(inputType);
		return this;
	}
	
	@Override
	public InputRangeFilterItem addEditTextWatcher(android.text.TextWatcher watcher) {
		super.addEditTextWatcher(watcher);
		return this;
	}
	
	public String getStart(){
		DataContext dc = getCurrentFilterData();
		return dc == null ? null : (String)dc.getValue("start");
	}
	
	public String getEnd(){
		DataContext dc = getCurrentFilterData();
		return dc == null ? null : (String)dc.getValue("end");
	}
	
	/**
	 * Sets the range; both ends empty clears it
	 */
	public void setRange(String start,String end){
		if(TextUtils.isEmpty(start) && TextUtils.isEmpty(end)){
			setCurrentFilterData(null);
			return;
		}
		String show = (start == null ? "" : start) + "~" + (end == null ? "" : end);
		DataContext dc = new DataContext(show, show);
		dc.setValue("start", start);
		dc.setValue("end", end);
		setCurrentFilterData(dc);
	}
	
	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter adapter) {
		if(!findStyle.onBuildInputRangeItem(this, adapter)){
			super.onBuildFilterAdapter(findStyle, adapter);
		}
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		if(getCurrentFilterData() != null){
			JSONObject jo = new JSONObject();
			WUtils.safePut(jo, "start", getStart());
			WUtils.safePut(jo, "end", getEnd());
			params.put(getId(), jo.toString());
		}
	}
	
	@Override
	protected DataContext onBuildFilterData(HashMap<String, String> values) {
		JSONObject jo = WUtils.safeToJsonObject(values.get(getId()));
		String start = WUtils.safeGetString(jo, "start");
		String end = WUtils.safeGetString(jo, "end");
		if(TextUtils.isEmpty(start) && TextUtils.isEmpty(end)){
			return null;
		}
		String show = start + "~" + end;
		DataContext dc = new DataContext(show, show);
		dc.setValue("start", start);
		dc.setValue("end", end);
		return dc;
	}
}
