package com.garbenor.waiqing.watchdog;

public class Watchdog{
}
