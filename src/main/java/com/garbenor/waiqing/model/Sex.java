package com.garbenor.waiqing.model;

/**
 * A user's gender as the server writes it: "1" male, "2" female.
 */
public final class Sex{
	
	public static final Sex MALE = new Sex("1");
	public static final Sex FEMALE = new Sex("2");
	
	private final String mValue;
	
	private Sex(String value){
		mValue = value;
	}
	
	public String getStringValue(){
		return mValue;
	}
	
	/**
	 * Any value other than the male one, null included, is female.
	 */
	public static Sex valueOf(String value){
		return MALE.mValue.equals(value) ? MALE : FEMALE;
	}
}
