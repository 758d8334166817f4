/*
 * Declares a listener with a single callback, onBootShutdown, built on the AppBaseListener base
 * type.
 */
package com.garbenor.waiqing;

import com.garbenor.core.module.AppBaseListener;

public interface BootShutdownPlugin extends AppBaseListener{

	public void onBootShutdown();
}
