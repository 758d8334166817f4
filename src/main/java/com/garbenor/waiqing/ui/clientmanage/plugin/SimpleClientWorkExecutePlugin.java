/*
 * Minimal execute plugin that returns the same function id for every item, does not skip
 * verification and names no activity class.
 */
package com.garbenor.waiqing.ui.clientmanage.plugin;

public class SimpleClientWorkExecutePlugin implements ClientWorkExecutePlugin{
	
	private String mFunId;

	public SimpleClientWorkExecutePlugin(String funId){
		mFunId = funId;
	}
	
	@Override
	public String getExecuteWorkFunId(String itemId) {
		return mFunId;
	}

	@Override
	public boolean ignoreVerify() {
		return false;
	}

	@Override
	public Class<?> getExecuteWorkActivityClass(String itemId) {
		return null;
	}

}
