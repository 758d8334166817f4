package com.garbenor.waiqing.activity.fun;

/**
 * A field plugin told the field id it was registered for.
 */
public interface IdPluginCallback extends ActivityIdBasePlugin{
	public void pluginRegistered(String id);
}
