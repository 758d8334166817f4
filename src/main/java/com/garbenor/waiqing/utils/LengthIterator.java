package com.garbenor.waiqing.utils;

public interface LengthIterator<T>{
}
