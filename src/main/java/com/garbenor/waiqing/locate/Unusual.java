package com.garbenor.waiqing.locate;

import com.garbenor.core.IDObject;

/**
 * One abnormal state of the phone (UnusualManager's error codes), kept until it is uploaded; the
 * id is "<time ms>-<code>".
 */
public class Unusual extends IDObject{
	private static final long serialVersionUID = 1L;

	int mErrorCode;

	public Unusual(String id,int errorCode){
		super(id);
		mErrorCode = errorCode;
	}
}
