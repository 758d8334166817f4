package com.garbenor.waiqing.im;

import com.garbenor.core.NameObject;

/**
 * A member of an organisation group.
 */
public class OrgGroupMember extends NameObject{
	private static final long serialVersionUID = 1L;
	
	public OrgGroupMember(String id,String name){
		super(id, name);
	}
}
