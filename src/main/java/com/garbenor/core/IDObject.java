package com.garbenor.core;

import java.io.Serializable;

/**
 * An object known by its id: two of the same class and id are equal.
 */
public class IDObject implements IDProtocol, Serializable {

	private static final long serialVersionUID = 1L;

	protected String mId;

	public IDObject() {
	}

	public IDObject(String id) {
		mId = id;
	}

	@Override
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		String id = ((IDObject) o).mId;
		return mId == null ? id == null : mId.equals(id);
	}

	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}
}
