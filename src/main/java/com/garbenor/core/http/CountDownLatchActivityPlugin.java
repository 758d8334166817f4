package com.garbenor.core.http;

import com.garbenor.core.ActivityBasePlugin;

import java.util.concurrent.CountDownLatch;

/**
 * An activity plugin that starts a request of its own; returning true it keeps the latch and
 * counts it down when that request ends.
 */
public interface CountDownLatchActivityPlugin extends ActivityBasePlugin{
	public boolean onRequestCountDownLatch(CountDownLatch latch);
}
