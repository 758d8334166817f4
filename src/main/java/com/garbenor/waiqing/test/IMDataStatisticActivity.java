package com.garbenor.waiqing.test;

public class IMDataStatisticActivity{
}
