/*
 * Shows the organization tree for picking whose track to view, reusing OrgActivity's multi-level
 * list. Browsing and searching both request URLUtils.LocusOrg; the search event code is that URL
 * plus "search". Results are parsed as LocusOrg items that carry status fields, which the request
 * asks for with is_need_status. Tapping a department drills down through the base behaviour, while
 * tapping a person opens LocusActivity with that person's id and name. The adapter shows a status
 * icon for each person in the check-image slot.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class LocusOrgActivity extends OrgActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditText.setHint(R.string.locus_org_search_hint);
		// The department-id parameter name comes from LocusManager, so setOrgDeptIdKey changes
		// what this request sends.
		mEventManager.registerEventRunner(URLUtils.LocusOrg,
				new BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner(URLUtils.LocusOrg, LocusOrg.class).setDepartIdHttpKey(LocusManager.getInstance().getOrgDeptIdKey()));
		mEventManager.registerEventRunner(getSearchEventCode(),new BaseUserMultiLevelActivity.SimpleSearchHttpRunner(URLUtils.LocusOrg, LocusOrg.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		String inputTitle = WUtils.getInputTitle(this);
		// An input title passed in by the caller takes priority; otherwise the title is the
		// function's name.
		if(TextUtils.isEmpty(inputTitle)){
			ba.mTitleText = FunUtils.getFunName(this);
		}else{
			ba.mTitleText = inputTitle;
		}
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return URLUtils.LocusOrg;
	}

	@Override
	public Class<?> getItemClass() {
		return LocusOrg.class;
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new LocusOrgAdapter(this);
	}
	
	@Override
	public String getSearchEventCode() {
		return URLUtils.LocusOrg+"search";
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		values.put("is_need_status", "1");
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter,BaseUser clickitem) {
		// Departments keep the base drill-down; only people open the track screen.
		if(clickitem.isDept()){
			super.onItemClicked(adapter,clickitem);
		}else{
			SystemUtils.launchIDAndNameActivity(this,LocusActivity.class,
					clickitem.getId(),clickitem.getName());
		}
	}
	
	/**
	 * Maps status codes 1, 2, 4 and 5 to tag drawables. A registered LocusStatusResIdPlugin
	 * replaces this map entirely.
	 */
	private static class LocusOrgAdapter extends MultiChooseUserAdapter{
		private SparseIntArray mMapLocusStatusToResId;
		private LocusStatusResIdPlugin mResIdPlugin;
		
		public LocusOrgAdapter(BaseUserMultiLevelActivity ba) {
			super(ba);
			mMapLocusStatusToResId = new SparseIntArray();
			mMapLocusStatusToResId.put(1, R.drawable.track_tag_normal);
			mMapLocusStatusToResId.put(2, R.drawable.track_tag_other);
			mMapLocusStatusToResId.put(4, R.drawable.track_tag_none);
			mMapLocusStatusToResId.put(5, R.drawable.track_tag_lack);
			// only the first registered plugin is used
			for(LocusStatusResIdPlugin p : XApplication.getManagers(LocusStatusResIdPlugin.class)){
				mResIdPlugin = p;
				break;
			}
		}
		
		
		@Override
		protected void onUpdateView(View v,BaseUserAdapter.ViewHolder vh, BaseUser item) {
			super.onUpdateView(v,vh, item);
			if(!item.isDept()){
				LocusOrg org = (LocusOrg)item;
				int status;
				// A loc_status of 0 falls back to the general status. For example, loc_status 0
				// with status 2 shows track_tag_other, and loc_status 5 shows track_tag_lack.
				// Codes outside the map make SparseIntArray.get return 0 instead of a mapped
				// drawable.
				if(org.loc_status == 0){
					status = org.status;
				}else{
					status = org.loc_status;
				}
				if(mResIdPlugin == null){
					vh.mImageViewCheck.setImageResource(mMapLocusStatusToResId.get(status));
				}else{
					vh.mImageViewCheck.setImageResource(mResIdPlugin.getLocusStatusResId(status));
				}
			}
		}

	}
	
	/**
	 * Each person row carries status and loc_status, filled by the list parser and read in
	 * onUpdateView.
	 */
	private static class LocusOrg extends OrgActivity.OrgItem{
		private static final long serialVersionUID = 1L;

		int status;
		int loc_status;
		
		public LocusOrg(String id) {
			super(id);
		}
	}
	
}
