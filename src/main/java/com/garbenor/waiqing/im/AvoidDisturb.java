package com.garbenor.waiqing.im;

import com.garbenor.core.IDObject;

/**
 * A chat on the do-not-disturb list (its id).
 */
public class AvoidDisturb extends IDObject{
	private static final long serialVersionUID = 1L;
	
	public AvoidDisturb(String id){
		super(id);
	}
}
