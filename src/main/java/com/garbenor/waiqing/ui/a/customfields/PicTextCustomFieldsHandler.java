/*
 * Packs a text-plus-photos field into a single JSON object for submission. onBuildFillHttpValue
 * lets the parent photo handler write into a private scratch Propertys, then copies those entries
 * into an object that also carries the typed text under "text". It stores that object in the
 * caller's values under the custom field's name. The empty and cancel-dialog checks treat any
 * typed text as content before falling back to the photo rules.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicTextCustomFieldsHandler extends PhotoFillItemHandler{
	
	/**
	 * Scratch output for the parent handler, reused across calls and cleared at the start of each
	 * one.
	 */
	private Propertys mTempValues = new Propertys();
	private CustomFields mFields;
	public PicTextCustomFieldsHandler(CustomFields customFields) {
		mFields = customFields;
	}

	@Override
	public void onBuildFillHttpValue(String name,
			DataContext pickerResult, Propertys values) {
		mTempValues.clear();
		super.onBuildFillHttpValue(name, pickerResult, mTempValues);
		JSONObject joContent = new JSONObject();
		try {
			joContent.put("text", pickerResult.getId());
			Set<Map.Entry<String, String>> set = mTempValues.toMap().entrySet();
			for(Map.Entry<String, String> entry : set){
				// The entry under the handler's HTTP key holds a JSON array in string form, so it
				// is parsed back into a JSONArray rather than nested as a string; all other
				// entries are copied as strings.
				if(entry.getKey().equals(getHttpKey())){
					joContent.put(getHttpKey(), new JSONArray(entry.getValue()));
				}else{
					joContent.put(entry.getKey(), entry.getValue());
				}
			}
			// Yields {"text": <id>, <photo key>: [...], ...} under the field name. If anything
			// throws, the stack trace is printed and the field is not written.
			values.put(mFields.name, joContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCheckShowCancelFillDialog() {
		DataContext dc = mActivity.getDataContext(getId());
		// Typed text alone is enough to warn before leaving the form.
		if(dc != null && !TextUtils.isEmpty(dc.getId())){
			return true;
		}
		return super.onCheckShowCancelFillDialog();
	}

	@Override
	public boolean onCheckEmpty(DataContext dc) {
		// Only when the text is empty do photos decide emptiness; any text means not empty.
		if(TextUtils.isEmpty(dc.getId())){
			return super.onCheckEmpty(dc);
		}
		return false;
	}
	
}
