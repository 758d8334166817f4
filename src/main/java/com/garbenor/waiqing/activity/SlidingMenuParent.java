package com.garbenor.waiqing.activity;

public interface SlidingMenuParent{
}
