package com.garbenor.waiqing.test;

import com.garbenor.im.IMLoginInfo;

/**
 * Lets a test point the chat of a login at another IM server than the company's. No such server
 * is set unless a test sets one.
 */
public class FormalServerTestManager{
	
	private static FormalServerTestManager sInstance = new FormalServerTestManager();
	
	private IMLoginInfo mTestIMLoginInfo;
	
	public static FormalServerTestManager getInstance(){
		return sInstance;
	}
	
	public IMLoginInfo getTestIMLoginInfo(){
		return mTestIMLoginInfo;
	}
}
