package com.garbenor.waiqing.ui.approval.applyfees;

import com.garbenor.waiqing.ui.approval.ApplyItem;

public class ApplyFees extends ApplyItem{

	private static final long serialVersionUID = 1L;

	public ApplyFees(String id) {
		super(id);
	}
}
