package com.garbenor.waiqing.ui.approval.reimburse;

import com.garbenor.waiqing.ui.approval.ApplyItem;

public class Reimburse extends ApplyItem{

	private static final long serialVersionUID = 1L;

	public Reimburse(String id) {
		super(id);
	}
}
