/*
 * Static helpers shared by fill and list screens: they read flags from a settings response, build
 * the request map that asks for a settings type, show a location string in a TextView, and merge
 * values into a fill screen's save_other_info field.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

import java.util.HashMap;

import org.json.JSONObject;

public class CommonUtils {

	public static final String VALUE_HAS_LOCATION_FIELDS = "has_location_fields";
	
	/**
	 * Looks the key up inside the nested "set" object; optJSONObject returns null when "set" is
	 * absent, so that case is left to safeGetBoolean, and json itself must not be null.
	 */
	public static boolean getComSetting(JSONObject json, String key){
		return JsonParseUtils.safeGetBoolean(json.optJSONObject("set"), key);
	}
	public static Object buildGoodsPicComSettingParams(){
		return buildComSettingParams("4");
	}
	public static Object buildComSettingParams(String key){
		return  new HttpMapValueBuilder()
		.put("type", key)
		.build();
	}
	public static void setLocation(TextView tv,String location){
		// A null or empty location hides the view with GONE, so it takes no layout space; any
		// other text passes through getFuckLocation, which returns it unchanged, and is shown.
		if(!TextUtils.isEmpty(location)){
			location = getFuckLocation(location);
			tv.setVisibility(View.VISIBLE);
			tv.setText(location);
		}else{
			tv.setVisibility(View.GONE);
		}
	}
	
	public static String getFuckLocation(String location){
		return location;
	}
	
	public static void updateSaveOtherInfo(FillActivity activity,HashMap<String, String> values){
		FieldsItem item = activity.getFieldsItem("save_other_info");
		// Nothing happens unless the activity has a save_other_info field. If that field's
		// DataContext already holds a Propertys, the values are merged into it and the method
		// returns; otherwise a new Propertys wrapping values becomes the field's value.
		if(item != null){
			DataContext dataContext = activity.getDataContext(item.getId());
			if(dataContext != null){
				Propertys propertys = dataContext.getItem(Propertys.class);
				if(propertys != null){
					propertys.putValues(values);
					return;
				}
			}
			item.updateFieldsItemValue(activity, new Propertys(values));
		}
	}
}
