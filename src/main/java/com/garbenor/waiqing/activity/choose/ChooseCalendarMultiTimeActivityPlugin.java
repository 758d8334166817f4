package com.garbenor.waiqing.activity.choose;

public class ChooseCalendarMultiTimeActivityPlugin{
}
