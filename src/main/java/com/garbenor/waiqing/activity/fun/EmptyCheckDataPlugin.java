package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Says a fill screen's data is still incomplete (true), which keeps its submit disabled.
 */
public interface EmptyCheckDataPlugin extends ActivityBasePlugin{
	public boolean onCheckDataEmpty();
}
