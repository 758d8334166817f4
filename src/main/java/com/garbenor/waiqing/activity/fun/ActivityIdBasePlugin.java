package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityBasePlugin;

/**
 * A plugin of one field (id) of a fill or detail screen, registered with registerIdPlugin.
 */
public interface ActivityIdBasePlugin extends ActivityBasePlugin{
}
