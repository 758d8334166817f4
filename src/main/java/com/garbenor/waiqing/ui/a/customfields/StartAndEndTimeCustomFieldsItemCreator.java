/*
 * Creates start/end time range items for custom fields and turns their stored JSON into display
 * text. The constructor sets the item's time formats and registers the item as its own empty
 * checker. Building the fill row brackets the parent's building between startWrapPlugin and
 * stopWrapPlugin with a callback made from the field, and sets the http keys "start" and "end".
 * Stored input is a JSON object whose "start" and "end" times become a DataContext; a zero time
 * marks that end as open.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.time.StartAndEndTimeFieldsItem;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class StartAndEndTimeCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator{

	@Override
	public FieldsItem onCreateCustomFieldsItem(CustomFields cfs, String name) {
		return new StartAndEndTimeCustomFieldsItem(name);
	}
	
	private static class StartAndEndTimeCustomFieldsItem extends StartAndEndTimeFieldsItem
													     implements DataContextEmptyChecker{

		public StartAndEndTimeCustomFieldsItem(String key) {
			super(key);
			// The item is its own DataContextEmptyChecker, so a range is empty only when both
			// times are 0.
			setCustomFieldsEmptyChecker(this);
			setHasTimeDateFormat(DateFormatUtils.getYMdHm());
			setNoTimeDateFormat(DateFormatUtils.getYMd());
		}

		@Override
		public void onBuildFillItem(FillActivity activity,
				InfoItemAdapter adapter) {
			CustomFieldsHttpProvierWrapCallback wrapCallback = new CustomFieldsHttpProvierWrapCallback(getCustomFields());
			// Start and stop must bracket super.onBuildFillItem so the wrap applies only to what
			// the parent builds; keys and labels are set just before it.
			activity.startWrapPlugin(wrapCallback);
			setHttpKey("start","end")
			    .setStartAndEndName(getStartName(), getEndName());
			super.onBuildFillItem(activity, adapter);
			activity.stopWrapPlugin(wrapCallback);
		}

		@Override
		public boolean onCheckEmpty(DataContext dc) {
			return dc.getStartTime() == 0 && dc.getEndTime() == 0;
		}

		@Override
		protected DataContext onCreateCustomFieldsDataContext(
				CustomFields cfs, String input,ItemUIType itemUIType) {
			JSONObject json = WUtils.safeToJsonObject(input);
			long startTime = WUtils.safeGetLong(json, "start");
			long endTime = WUtils.safeGetLong(json, "end");
			SimpleDateFormat sdf = null;
			// Display format follows hasTime(), with or without hours and minutes.
			if(hasTime()){
				sdf = DateFormatUtils.getBarsYMdHm();
			}else{
				sdf = DateFormatUtils.getBarsYMd();
			}
			String text = "";
			// Cases: start 0 and end set gives the end date plus the zhiqian string; end 0 gives
			// the start date plus the to_today string; both set gives "start~end".
			if(startTime == 0 && endTime == 0){
				text = "";
			}else if(startTime == 0){
				text = DateFormatUtils.format(endTime, sdf) + WUtils.getString(R.string.zhiqian);
			}else if(endTime == 0){
				text = DateFormatUtils.format(startTime, sdf) + WUtils.getString(R.string.to_today);
			}else{
				text = DateFormatUtils.format(startTime, sdf) + "~" + DateFormatUtils.format(endTime, sdf);
			}
			
			// The text serves as both id and name; the raw times are kept on the DataContext.
			return new DataContext(text, text).setStartAndEndTime(startTime, endTime);
		}

		@Override
		public String getStartName() {
			// Labels are the field name followed by a resource suffix, as are those for the end
			// time.
			return getName() + WUtils.getString(R.string.start_time);
		}

		@Override
		public String getEndName() {
			return getName() + WUtils.getString(R.string.end_time);
		}
	}

}
