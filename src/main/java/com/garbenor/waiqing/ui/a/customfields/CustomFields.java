/*
 * Holds one configurable form field: its server-supplied type, flags, display alias and extra
 * properties. Small predicates classify it by the type string and by the use and system flags.
 * getAlias passes the raw alias through CustomTextManager before it is shown.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.Propertys;

import java.io.Serializable;

public class CustomFields implements Serializable{
	
	/**
	 * Bundle key under which a CustomFields is passed to CustomFieldsSelectActivity.
	 */
	public static final String Extra_Intent = "custom_fields";
	
	private static final long serialVersionUID = 1L;
	
	private String alias;
	public String name;
	public String type;
	public boolean is_must;
	public boolean is_use;
	public boolean is_level;
	public String content;
	public String default_val;
	public boolean is_system;
	public String content_type; //1:年月日 2:年月日时分秒
	
	public String val;
	public String is_edit;
	
	@JsonAnnotation(buildItem = true,listItem=Propertys.class)
	private Propertys propertys;
	
	public CustomFields(){}
	
	/**
	 * Extra properties are parsed into this object first, then the named fields are copied. So a
	 * value in another's properties is overwritten whenever it shares a name with one of these
	 * fields.
	 */
	public CustomFields(CustomFields another){
		JsonParseUtils.parseAll(another.getPropertys().getJSONObject(), this);
		alias = another.alias;
		name = another.name;
		type = another.type;
		is_must = another.is_must;
		is_use = another.is_use;
		is_level = another.is_level;
		content = another.content;
		default_val = another.default_val;
		is_system = another.is_system;
		content_type = another.content_type;
		val = another.val;
		is_edit = another.is_edit;
	}
	
	public boolean isSelect(){
		return "select".equals(type) || "multiselect".equals(type);
	}
	
	public boolean hasPhotoType(){
		return "pic".equals(type) || "pic_and_textarea".equals(type);
	}
	
	/**
	 * A field with is_use false is neither custom-use nor system-use.
	 */
	public boolean isCustomUse(){
		return !is_system && is_use;
	}
	
	public boolean isSystemUse(){
		return is_system && is_use;
	}
	
	public String getAlias(){
		return CustomTextManager.getInstance().formatCustomText(alias);
	}
	
	/**
	 * Created lazily, so callers, including the copy constructor, never see null.
	 */
	public Propertys getPropertys(){
		if(propertys == null){
			propertys = new Propertys();
		}
		return propertys;
	}
}
