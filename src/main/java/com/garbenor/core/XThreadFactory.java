package com.garbenor.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads "name-n".
 */
public class XThreadFactory implements ThreadFactory {

	private final String mName;
	private final AtomicInteger mCount = new AtomicInteger();

	public XThreadFactory(String name) {
		mName = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, mName + "-" + mCount.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
