package com.garbenor.waiqing.settings;

public interface LoginOutBtnPlugin{
}
