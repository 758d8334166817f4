package com.garbenor.waiqing.ui;

import com.garbenor.waiqing.model.BaseUser;

import java.io.Serializable;

/**
 * 选人界面中判断某人能否被选
 */
public interface ChooseUserFilter extends Serializable{
	public boolean canChoose(BaseUser user);
}
