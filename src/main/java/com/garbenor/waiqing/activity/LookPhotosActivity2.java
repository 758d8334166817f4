package com.garbenor.waiqing.activity;

public class LookPhotosActivity2{
}
