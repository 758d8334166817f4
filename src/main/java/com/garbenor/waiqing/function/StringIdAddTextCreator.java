/*
 * Supplies the fill-screen text for add or modify mode from string resources, optionally with the
 * function's name formatted in.
 */
package com.garbenor.waiqing.function;

import android.text.TextUtils;

import com.garbenor.waiqing.utils.WUtils;

public class StringIdAddTextCreator implements FillTextCreator {
	
	private int mAddId;
	private int mModifyId;
	private String mFunId;
	
	public StringIdAddTextCreator(int add,int modify){
		this.mAddId = add;
		this.mModifyId = modify;
	}
	
	public StringIdAddTextCreator(int addAndModify){
		this(addAndModify, addAndModify);
	}
	
	public StringIdAddTextCreator setFormatFunName(String funId){
		this.mFunId = funId;
		return this;
	}

	@Override
	public CharSequence onCreateFillText(boolean isAdd) {
		if(TextUtils.isEmpty(mFunId)){
			// With no function id the string is used as is; otherwise the function name is its
			// format argument.
			return WUtils.getString(isAdd ? mAddId : mModifyId);
		}
		return WUtils.getString(isAdd ? mAddId : mModifyId,FunUtils.getFunName(mFunId));
	}

	
}
