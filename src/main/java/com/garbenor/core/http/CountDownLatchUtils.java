package com.garbenor.core.http;

import com.garbenor.core.BaseActivity;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

public class CountDownLatchUtils {

	/**
	 * A latch with one count for each CountDownLatchActivityPlugin of the activity; the plugins
	 * that start no request count down at once. Passed as an event param, it makes XHttpRunner hold
	 * the reply until the plugins' requests have ended.
	 */
	public static CountDownLatch buildCountDownLatch(BaseActivity activity){
		Collection<CountDownLatchActivityPlugin> plugins = activity.getPlugins(CountDownLatchActivityPlugin.class);
		CountDownLatch latch = new CountDownLatch(plugins.size());
		for(CountDownLatchActivityPlugin p : plugins){
			if(!p.onRequestCountDownLatch(latch)){
				latch.countDown();
			}
		}
		return latch;
	}
}
