package com.garbenor.waiqing.baseui;

public class XScreenView{
	public static class XScreenLayoutParams{
	}
}
