package com.garbenor.waiqing.model;

import com.garbenor.utils.JsonImplementation;

/**
 * A row of the subordinate chooser: a department or a user under the local user.
 */
@JsonImplementation(idJsonKey="uid,id")
public class Subordinate extends BaseUser{

	private static final long serialVersionUID = 1L;

	public Subordinate(String id) {
		super(id);
	}
}
