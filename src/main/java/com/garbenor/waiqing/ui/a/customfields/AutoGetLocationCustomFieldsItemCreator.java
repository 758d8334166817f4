/*
 * Builds a location-type custom field whose value travels as a small JSON object. The creator
 * returns a LocationFieldsItem subclass that adds three steps. When the fill screen is built, it
 * registers a provider that packs the chosen DataContext and its coordinates under the field's
 * name. When a stored value is shown, the JSON is parsed back into a DataContext that carries a
 * SerializableLatLng; plain text or an empty value falls back to display text.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationInfoItemChildViewClickHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationItemUpdater;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

import org.json.JSONObject;

public class AutoGetLocationCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator{

	@Override
	public FieldsItem onCreateCustomFieldsItem(CustomFields customFields,
			String id) {
		return new CustomLocationFieldsItem(id);
	}
	
	private static class CustomLocationFieldsItem extends LocationFieldsItem{

		public CustomLocationFieldsItem(String id) {
			super(id);
		}
		
		@Override
		public void onBuildFillItem(FillActivity activity,
				InfoItemAdapter adapter) {
			super.onBuildFillItem(activity, adapter);
			// The provider is registered under this item's id, so FillActivity hands it only this
			// field's DataContext when it builds the upload.
			activity.registerIdPlugin(getId(), new FillActivity.FillDataContextHttpValueProvider() {
				
				@Override
				public void onBuildFillHttpValue(String fieldsId, DataContext dc, Propertys httpValue) {
					JSONObject jo = new JSONObject();
					try {
						// The DataContext id is the location name, as built in
						// onCreateCustomFieldsDataContext, where id and text are both set to it.
						jo.put("location", dc.getId());
						SerializableLatLng latlng = dc.getItem(SerializableLatLng.class);
						// Without coordinates, only the "location" key is sent.
						if(latlng != null){
							jo.put("lat", latlng.lat);
							jo.put("lng", latlng.lng);
						}
						// The key is the custom field's name, not the item id, so the server sees
						// one JSON object per field name.
						httpValue.put(getCustomFields().name, jo);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		@Override
		protected void onBuildInfoItem(BaseActivity activity,
				ItemUIType uiType, List<InfoItemAdapter.InfoItem> list) {
			// Detail types get a plain item. Detail_list1 gets the location updater and click
			// handler only when isDetail() is false for it. Every other type adds nothing.
			if(uiType.isDetail()){
				list.add(InfoItemAdapter.InfoItem.build(getId(), getName()));
			}else if(uiType == ItemUIType.Detail_list1){
				list.add(InfoItemAdapter.InfoItem.build(getId(), getName())
						.infoItemUpdater(new LocationItemUpdater())
						.childViewClickHandler(new LocationInfoItemChildViewClickHandler()));
			}
		}
		
		@Override
		protected DataContext onCreateCustomFieldsDataContext(
				CustomFields customFields, String value,ItemUIType typ) {
			DataContext dc = null;
			// For example, {"location":"Park","lat":1.5,"lng":2.5} gives
			// DataContext("Park","Park") carrying lat 1.5, lng 2.5 and name "Park".
			if(!TextUtils.isEmpty(value)){
				try {
					JSONObject jo = new JSONObject(value);
					String locationName = WUtils.safeGetString(jo, "location");
					dc = new DataContext(locationName, locationName);
					SerializableLatLng latlng = new SerializableLatLng(
							WUtils.safeGetDouble(jo, "lat"),
							WUtils.safeGetDouble(jo, "lng"),
							locationName);
					dc.setItem(latlng);
				}catch (Exception e) {
					e.printStackTrace();
					dc = new DataContext(value, value);
				}
			}
			// Reached only for a null or empty value, which is shown as the localized
			// location-failure string.
			if(dc == null){
				String locText = WUtils.getString(R.string.location_get_fail);
				dc = new DataContext(locText, locText);
			}
			return dc;
		}
		
	}

}
