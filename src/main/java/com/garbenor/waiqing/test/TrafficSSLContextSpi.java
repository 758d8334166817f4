package com.garbenor.waiqing.test;

public class TrafficSSLContextSpi{
}
