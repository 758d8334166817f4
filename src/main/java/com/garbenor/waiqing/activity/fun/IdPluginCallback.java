package com.garbenor.waiqing.activity.fun;

/**
 * Told the field id it was registered for.
 */
public interface IdPluginCallback{
	public void pluginRegistered(String id);
}
