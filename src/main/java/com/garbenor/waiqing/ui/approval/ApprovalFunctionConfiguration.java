/*
 * Sets up approval function lists to search with Find2Activity and FindStyleVersion2. It then
 * appends approval filters after the base ones: search, look range, status, apply time, pass time,
 * applicant and approver. A static helper builds a search filter whose label follows whether the
 * custom field "cli_id" is in use.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsUseListener;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleVersion2;
import com.garbenor.waiqing.ui.a.filteritem.SearchFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class ApprovalFunctionConfiguration extends FunctionConfiguration{

	public ApprovalFunctionConfiguration(String fun_id, Class<?> runClass) {
		super(fun_id, runClass);
		
		setFindActivityClass(Find2Activity.class);
		// Each call to the creator returns a new FindStyleVersion2.
		setFindStyleCreator(new Creator<FindStyle, Void>() {
			@Override
			public FindStyle createObject(Void param) {
				return new FindStyleVersion2();
			}
		});
	}
	
	@Override
	public void onCreateFilterItems(BaseActivity activity,
			List<FilterItem> filterItems) {
		super.onCreateFilterItems(activity, filterItems);
		
		// The search item comes from an overridable method, so a subclass can replace it without
		// rebuilding the rest of the list.
		filterItems.add(createSearchFilterItem(activity));
		
		filterItems.add(new ApprovalLookRangeFilterItem());
		
		ApprovalStatusFilterItem statusFilterItem = new ApprovalStatusFilterItem();
		filterItems.add(statusFilterItem);
		
		filterItems.add(new TimeFilterItem("time",WUtils.getString(R.string.approval_apply_time)));
		// The pass-time filter sends its range under the keys approval_pass_start and
		// approval_pass_end.
		filterItems.add(new TimeFilterItem("approve_time", WUtils.getString(R.string.approval_apply_pass_time))
				.setTimeHttpKey("approval_pass_start", "approval_pass_end"));
		// The applicant filter takes its default value from the current look type.
		filterItems.add(new StaffFilterItem("uid")
				.setUseDefaultValueByLookType()
				.setName(R.string.approval_apply_person));
		// The approver filter sends its value under approval_id_str and picks staff through
		// OrgActivity.
		filterItems.add(new StaffFilterItem("approval_id").setUserHttpKey("approval_id_str")
				.setLaunchClass(OrgActivity.class)
				.setName(R.string.approval_approver));
	}
	
	protected FilterItem createSearchFilterItem(BaseActivity activity){
		return new SearchFilterItem(activity.getString(R.string.approval_search), ApprovalSearchActivity.class)
			.setType(1);
	}
	
	public static FilterItem createSearchFilterItem(FunctionConfiguration conf, BaseActivity activity){
		// Guarantees a non-null bundle and puts the item's current name under "title" before the
		// base class processes it.
		final SearchFilterItem item = new SearchFilterItem(activity.getString(R.string.approval_search), ApprovalSearchActivity.class){
			@Override
			protected Bundle onSearchBundle(Bundle bundle) {
				if(bundle == null){
					bundle = new Bundle();
				}
				bundle.putString("title", getName());
				return super.onSearchBundle(bundle);
			}
		
		};
		item.setType(1);
		// Each time use of the cli_id custom field changes, the label switches between the two
		// search strings and the current filter data is cleared, so a query entered under the old
		// label is not kept.
		conf.addIdCustomListener("cli_id", new CustomFieldsUseListener() {
			@Override
			public void onCustomFieldsUse(boolean isUse) {
				item.setName(isUse ? R.string.approval_search_kehu : R.string.approval_search);
				item.setCurrentFilterData(null);
			}
		});
		return item;
	}
	
}
