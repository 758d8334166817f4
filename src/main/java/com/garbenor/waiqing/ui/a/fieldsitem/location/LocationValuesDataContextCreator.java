package com.garbenor.waiqing.ui.a.fieldsitem.location;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.utils.WUtils;

/**
 * Reads "location", "lat" and "lng"
 */
public class LocationValuesDataContextCreator implements ValuesDataContextCreator{

	@Override
	public DataContext createDataContext(Propertys p) {
		String location = p.getStringValue("location");
		double lat = p.getDoubleValue("lat");
		double lng = p.getDoubleValue("lng");
		DataContext dc = new DataContext(location, location);
		if(WUtils.isLocationEffective(lat, lng)){
			dc.setItem(new SerializableLatLng(lat, lng, location));
		}
		return dc;
	}
}
