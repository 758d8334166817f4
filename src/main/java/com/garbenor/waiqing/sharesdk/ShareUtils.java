package com.garbenor.waiqing.sharesdk;

public class ShareUtils{
	public static class ShareInfo{
	}
}
