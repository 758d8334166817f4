package com.garbenor.waiqing.utils;

public class WeekDialogProxy{
	public static interface OnDateSetListener{
	}
}
