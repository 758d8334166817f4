package com.garbenor.waiqing.model;

import com.garbenor.utils.JsonImplementation;

/**
 * A user's card from /index/info.
 */
@JsonImplementation(idJsonKey="uid,id")
public class UserDetail extends BaseUser{

	private static final long serialVersionUID = 1L;

	public String gender;
	public String phone;
	public String telephone;
	public String email;
	public boolean is_mycontact;
	
	public UserDetail(String id) {
		super(id);
	}
}
