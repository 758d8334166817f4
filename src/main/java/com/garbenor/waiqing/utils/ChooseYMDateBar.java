package com.garbenor.waiqing.utils;

public class ChooseYMDateBar{
	public static interface OnChooseDateListener{
	}
}
