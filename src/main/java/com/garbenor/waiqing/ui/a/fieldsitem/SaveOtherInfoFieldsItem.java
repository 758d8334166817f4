package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * A hidden field that keeps and sends a record's values as they are (modify keeps what the screen does not show)
 */
public class SaveOtherInfoFieldsItem extends FieldsItem{
	
	private HashMap<String, String> mValues;
	private boolean mSaveAll;

	public SaveOtherInfoFieldsItem(String id) {
		super(id);
		setEmptyView(true);
		setCanEmpty(true);
	}
	
	/**
	 * @param saveAll true sends all the record's values, else only the value under this field's param name
	 */
	public SaveOtherInfoFieldsItem setDataContext(Propertys p,boolean saveAll){
		mValues = p.toMap();
		mSaveAll = saveAll;
		String value = p.getStringValue(getHttpKey());
		setDataContext(new DataContext(value == null ? "" : value, value));
		return this;
	}
	
	/**
	 * In a group the field id is "groupId-param"; the param name is the part after "-"
	 */
	private String getHttpKey(){
		int index = getId().indexOf("-");
		return index >= 0 ? getId().substring(index + 1) : getId();
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		setHttpProvider(new FillActivity.FillDataContextHttpValueProvider() {
			@Override
			public void onBuildFillHttpValue(String id, DataContext dc, Propertys dest) {
				if(mSaveAll && mValues != null){
					for(Map.Entry<String, String> entry : mValues.entrySet()){
						dest.put(entry.getKey(), entry.getValue());
					}
				}
				dest.put(getHttpKey(), dc.getId());
			}
		});
		super.onBuildFillItem(activity, adapter);
	}
}
