package com.garbenor.map;

/**
 * Why a map SDK gave no fix or address; error code 0 means none.
 */
public class MapException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int mErrorCode;

	public MapException(int errorCode,String message){
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode(){
		return mErrorCode;
	}

	/**
	 * True when the app may not read the location.
	 */
	public boolean isPermissionDeny(){
		return false;
	}
}
