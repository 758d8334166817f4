/*
 * Adapts the subordinate picker for the location screen. It registers one HTTP runner for the org
 * listing and one for search, both against the LocusOrg URL; the search runner also sends a
 * department-filter flag. Search results appear in an adapter that puts departments first and
 * staff second, each group under a header row. replaceAll records how many of each group there
 * are, and getCount, getItem and getItemViewType use those counts to shift list positions around
 * the headers.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.choose.SubordinateActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.Subordinate;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LocationSubordinateActivity extends SubordinateActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The search box may be absent from the parent layout, so the hint is set only when it
		// exists.
		if(mEditText != null)
			mEditText.setHint(WUtils.getString(R.string.locus_realtimereview_search_hint));
		// Distinct event codes keep these runners apart from any the parent registers for the same
		// URL.
		mEventManager.registerEventRunner(onGetExcuteEventCode(),
				new SimpleMultiLevelHttpRunner(URLUtils.LocusOrg,Subordinate.class));
		
		mEventManager.registerEventRunner(getSearchEventCode(),
				new LocationSubordinateSearchHttpRunner(URLUtils.LocusOrg, Subordinate.class));
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return URLUtils.LocusOrg+"_ls";
	}
	
	@Override
	public String getSearchEventCode() {
		return URLUtils.LocusOrg+"_lssearch";
	}	

	@Override
	public BaseUserAdapter createSearchAdapter() {
		return new LocationSubordinateMultiChooseUserAdapter(this);
	}
	
	private static class LocationSubordinateSearchHttpRunner extends SimpleSearchHttpRunner{

		public LocationSubordinateSearchHttpRunner(String url, Class<?> cls) {
			super(url, cls);
		}
		
		/**
		 * Reuses the parent's search parameters and adds the flag that asks the server to filter
		 * departments.
		 */
		public RequestParams buildParams(Event event) {
			RequestParams params = super.buildParams(event);
			params.add("is_need_filter_dept", "1");
			return params;
		}
	}
	
	
	private static class LocationSubordinateMultiChooseUserAdapter extends MultiChooseUserAdapter{
		
		private int deptnumber = 0;
		private int staffnumber = 0;
		
		public LocationSubordinateMultiChooseUserAdapter(BaseUserMultiLevelActivity ctx) {
			super(ctx);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A header row's item is a string resource id, which setText takes as an int.
			if(getItem(position) instanceof Integer){
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(),
							R.layout.locus_realtimereview_adapter_searchlocationsubordinate);
				}
				((TextView)convertView).setText((Integer)getItem(position));
				return convertView;
			}
			
			return super.getView(position, convertView, parent);
		}

		@Override
		public <T extends BaseUser> void replaceAll(Collection<T> list) {
			// The counters are reset first so a previous result cannot shift positions for the new
			// one.
			deptnumber = 0;
			staffnumber = 0;
			if(list == null)
				list = Collections.emptyList();
			List<T> deptList = new LinkedList<T>();
			List<T> staffList = new LinkedList<T>();
			for(T temp : list){
				if(temp.isDept()){
					deptList.add(temp);
				}else{
					staffList.add(temp);
				}
			}
			// These counts decide whether each header row exists. getItem and getCount rely on
			// them, so they must be set before super.replaceAll runs.
			deptnumber = deptList.size();
			staffnumber = staffList.size();
			deptList.addAll(staffList);
			super.replaceAll(deptList);
		}
		
		@Override
		public Object getItem(int position) {
			// Example with 2 departments and 3 staff: row 0 is the department header, rows 1-2 map
			// to items 0-1, row 3 (deptnumber+1) is the staff header, and rows 4-6 map to items
			// 2-4.
			if(position == 0 && deptnumber > 0){
				return R.string.user_info_dept;
			}else if(((deptnumber > 0 && position == deptnumber + 1) 
					|| (deptnumber == 0 && position == 0)) && staffnumber > 0){
				return R.string.employee;
			}else{
				int pos = position;
				if(deptnumber > 0){
					pos--;
				}
				// Skips the staff header as well: row 4 becomes 4-1-1=2. With no departments, row
				// 1 maps to item 0.
				if((deptnumber > 0 && position > deptnumber + 1) 
						|| (deptnumber == 0 && staffnumber > 0)){
					pos--;
				}
				return super.getItem(pos);
			}
		}
		
		@Override
		public int getCount() {
			// Each non-empty group adds one header row. An empty result gives zero rows.
			return super.getCount() + (deptnumber > 0 ? 1 : 0) + (staffnumber > 0 ? 1 : 0);
		}
		
		@Override
		public int getItemViewType(int position) {
			return getItem(position) instanceof Integer ? 1 : 0;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
	}

}
