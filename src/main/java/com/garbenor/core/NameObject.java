package com.garbenor.core;

/**
 * An id with a display name; equal by id.
 */
public class NameObject extends IDObject {

	private static final long serialVersionUID = 1L;

	protected String mName;

	public NameObject(String id) {
		super(id);
	}

	public NameObject(String id, String name) {
		super(id);
		mName = name;
	}

	public String getName() {
		return mName;
	}

	@Override
	public String toString() {
		return mName;
	}
}
