package com.garbenor.core;

/**
 * An id with a name and a picture url.
 */
public class PicUrlObject extends NameObject {

	private static final long serialVersionUID = 1L;

	protected String mPicUrl;

	public PicUrlObject(String id) {
		super(id);
	}

	public PicUrlObject(String id, String name, String picUrl) {
		super(id, name);
		mPicUrl = picUrl;
	}

	public String getPicUrl() {
		return mPicUrl;
	}
}
