package com.garbenor.waiqing.activity.choose;

public class ChoosePhotoActivity{
	public static class ChoosePhotoBottomBarActivityPlugin{
	}

	public static class Pic{
	}

	public static class SelectProvider{
	}
}
