package com.garbenor.waiqing.activity;

public class XActivityGroup{
}
