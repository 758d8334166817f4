package com.garbenor.waiqing.ui.a.fieldsitem.ui.updater;

import com.garbenor.core.Event;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.ItemUpdater;

import java.util.HashMap;
import java.util.Map;

/**
 * Updates the current record's values from the event's params (or returned values)
 */
public class UpdateValuesItemUpdater implements ItemUpdater<BaseItem>{
	
	private boolean mUseInputParams;
	
	/**
	 * Use the event's request params
	 */
	public UpdateValuesItemUpdater useInputParams(){
		mUseInputParams = true;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public BaseItem onUpdateItem(BaseItem item, Event event) {
		HashMap<String, String> values = mUseInputParams ? event.findParam(HashMap.class) 
				: event.findReturnParam(HashMap.class);
		if(values != null){
			for(Map.Entry<String, String> entry : values.entrySet()){
				item.mPropertys.put(entry.getKey(), entry.getValue());
			}
		}
		return item;
	}
}
