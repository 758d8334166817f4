package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityBasePlugin;

/**
 * The plugin that describes a ConfigurationPullToRefreshActivity: it is asked once, while the
 * activity initialises.
 */
public interface PullToRefreshConfigurationCreator extends ActivityBasePlugin{
	public PullToRefreshConfiguration onCreatePullToRefreshConfiguration(PullToRefreshActivity activity);
}
