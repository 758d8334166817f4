/*
 * Holds the custom field definitions for one function and template, parsed from a JSON object. The
 * "list" entries fill mCustomFields and the "sub_list" entries fill mSubCustomFields. At
 * construction the group also records CustomFieldsManager.Version in mVersion.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomFieldsGroup extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public String funId;
	public String templateId;
	public long servertime;
	
	@JsonAnnotation(jsonKey="list",listItem=CustomFields.class)
	public List<CustomFields> mCustomFields = new ArrayList<CustomFields>();
	
	public int mVersion;
	
	public CustomFieldsGroup(String id,String funId,String templateId,JSONObject jsonObject){
		super(id);
		this.funId = funId;
		this.templateId = templateId;
		// funId and templateId are assigned before parsing, and mVersion after it.
		JsonParseUtils.parse(jsonObject, this);
		mVersion = CustomFieldsManager.Version;
	}
	
	@JsonAnnotation(jsonKey="sub_list",listItem=CustomFields.class)
	public List<CustomFields> mSubCustomFields;
}
