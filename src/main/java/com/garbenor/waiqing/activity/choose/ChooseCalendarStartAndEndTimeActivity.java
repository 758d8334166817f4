package com.garbenor.waiqing.activity.choose;

public class ChooseCalendarStartAndEndTimeActivity{
	public static class ChooseStartAndEndTimeIntercepterPlugin{
	}
}
