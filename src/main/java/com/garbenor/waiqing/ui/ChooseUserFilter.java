package com.garbenor.waiqing.ui;

import com.garbenor.waiqing.model.BaseUser;

import java.io.Serializable;

/**
 * Decides in the user chooser whether a person can be chosen
 */
public interface ChooseUserFilter extends Serializable{
	public boolean canChoose(BaseUser user);
}
