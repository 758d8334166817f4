package com.garbenor.waiqing.activity.fun;

public class PerspectiveTab3Activity{
}
