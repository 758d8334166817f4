package com.garbenor.waiqing.push;

public class XPushManager{
}
