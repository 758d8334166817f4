/*
 * For each work fun id, gives the fun id and activity class that execute the work, plus an
 * ignoreVerify flag.
 */
package com.garbenor.waiqing.ui.clientmanage.plugin;

import com.garbenor.waiqing.function.FunIdBasePlugin;

public interface ClientWorkExecutePlugin extends FunIdBasePlugin{
	
	public String getExecuteWorkFunId(String workFunId);
	public Class<?> getExecuteWorkActivityClass(String workFunId);
	
	public boolean ignoreVerify();
}
