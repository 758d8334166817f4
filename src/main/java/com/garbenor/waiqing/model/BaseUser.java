package com.garbenor.waiqing.model;

import android.text.TextUtils;

import com.garbenor.core.PicUrlObject;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.JsonImplementation;

/**
 * A person or a department in the organisation tree (its picture is the avatar). Departments and users share one list, so
 * isDept tells them apart; mParent is the department a chooser reached the item through.
 */
@JsonImplementation(idJsonKey="uid,id")
public class BaseUser extends PicUrlObject implements VCardProvider.NameProtocol{

	private static final long serialVersionUID = 1L;

	public String name;
	public String avatar;
	public String dept_name;
	public String duty_name;
	public boolean is_dept;
	
	public BaseUser mParent;
	
	public BaseUser(String id) {
		super(id);
	}
	
	@Override
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	@Override
	public String getPicUrl() {
		return avatar;
	}
	
	public boolean isDept(){
		return is_dept;
	}
	
	public void setIsDept(boolean isDept){
		is_dept = isDept;
	}
	
	/**
	 * The number of people in a department; 0 when the list does not give one.
	 */
	public int getNum(){
		return 0;
	}
	
	/**
	 * The second line under the name: department and duty, whichever are set.
	 */
	public String getInfo(){
		if(TextUtils.isEmpty(dept_name)){
			return duty_name;
		}
		if(TextUtils.isEmpty(duty_name)){
			return dept_name;
		}
		return dept_name + " " + duty_name;
	}
	
	/**
	 * The name with the departments above it, e.g. "Sales/East/Li Lei".
	 */
	public String getLevelName(){
		if(mParent == null || TextUtils.isEmpty(mParent.getName())){
			return getName();
		}
		return mParent.getLevelName() + "/" + getName();
	}
}
