package com.garbenor.waiqing.tools;

public class CheckData{
}
