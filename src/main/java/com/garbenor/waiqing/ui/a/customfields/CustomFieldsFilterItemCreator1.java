/*
 * Maps custom field definitions to filter items for a search screen. createFilterItem drops fields
 * not in use. For system fields it only renames the existing filter on a Find2Activity and returns
 * null. Otherwise it picks a static builder by the field's type string, and unknown types yield
 * null. The builders are public and static, so they can also be called directly.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.os.Bundle;
import android.text.InputType;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.ui.EditNumberDecimalTextWatcher;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.InputFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.InputRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;

public class CustomFieldsFilterItemCreator1 implements CustomFieldsFilterItemCreator {

	@Override
	public FilterItem createFilterItem(BaseActivity activity,CustomFields customfields) {
		if(!customfields.is_use){
			return null;
		}
		// A system field gets no new item; its alias is applied to the filter already keyed by the
		// field's name.
		if(customfields.is_system){
			if(activity instanceof Find2Activity){
				((Find2Activity)activity).updateFilterItemName(customfields.name, customfields.getAlias());
			}
			return null;
		}
		
		FilterItem filterItem = null;
		final String type = customfields.type;
		// These are the same two types that CustomFields.isSelect accepts.
		if("select".equals(type) || "multiselect".equals(type)){
			filterItem = CustomFieldsFilterItemCreator1.createSelect(activity,customfields);
		}else if("textarea".equals(type) || "input".equals(type) || "location".equals(type) || "tel".equals(type)){
			filterItem = CustomFieldsFilterItemCreator1.createInput(activity,customfields);
		}else if("date".equals(type) || "datetime".equals(type) || "time_range".equals(type)){
			filterItem = CustomFieldsFilterItemCreator1.createTime(activity,customfields);
		}else if("number".equals(type)){
			filterItem = CustomFieldsFilterItemCreator1.createInputNumber(activity, customfields);
		}else if("price".equals(type)){
			filterItem = CustomFieldsFilterItemCreator1.createInputDecimal(activity, customfields);
		}
		return filterItem;
	}
	
	/**
	 * Opens CustomFieldsSelectActivity with multi-choice, department selection and an empty choice
	 * all enabled, even for a single "select" field, and passes the field itself under
	 * Extra_Intent.
	 */
	public static FilterItem createSelect(BaseActivity activity,CustomFields customfields){
		SimpleFilterItem sfi = new SimpleFilterItem(customfields.name, customfields.getAlias());
		Bundle b = new Bundle();
		b.putBoolean("multichoose", true);
		b.putBoolean("departselect", true);
		b.putBoolean("can_choose_empty", true);
		b.putSerializable(CustomFields.Extra_Intent, customfields);
		sfi.setLaunchClass(CustomFieldsSelectActivity.class).setBundle(b);
		return sfi;
	}
	
	public static FilterItem createInput(BaseActivity activity,CustomFields customfields){
		return new InputFilterItem(customfields.name, customfields.getAlias());
	}
	
	/**
	 * A date field picks days only. A datetime field also picks hours. A time_range field picks
	 * hours only when content_type is "2".
	 */
	public static TimeFilterItem createTime(BaseActivity activity,CustomFields customfields){
		final String type = customfields .type;
		TimeFilterItem tfi = null;
		if("date".equals(type)){
			tfi = new TimeFilterItem(customfields.name, customfields.getAlias());
		}else if("datetime".equals(type)){
			tfi = new TimeFilterItem(customfields.name, customfields.getAlias())
					.setChooseHour(true);
		}else if("time_range".equals(type)){
			tfi = new TimeFilterItem(customfields.name, customfields.getAlias())
					.setChooseHour("2".equals(customfields.content_type));
		}
		// Reached only when the method is called directly with another type; createFilterItem
		// passes only the three time types.
		if(tfi == null){
			tfi = new TimeFilterItem(customfields.name, customfields.getAlias());
		}
		// For a field named "due", the range is sent as due_start and due_end.
		tfi.setTimeHttpKey(customfields.name + "_start",customfields.name + "_end");
		return tfi;
	}
	
	/**
	 * Integer range input: the number keyboard with no decimal flag.
	 */
	public static FilterItem createInputNumber(BaseActivity activity,CustomFields customfields){
		return new InputRangeFilterItem(customfields.name,customfields.getAlias())
						.editInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	/**
	 * The decimal flag allows a point, and EditNumberDecimalTextWatcher is added to the typed
	 * text.
	 */
	public static FilterItem createInputDecimal(BaseActivity activity,CustomFields customfields){
		return new InputRangeFilterItem(customfields.name,customfields.getAlias())
						.editInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
						.addEditTextWatcher(new EditNumberDecimalTextWatcher());
	}
}
