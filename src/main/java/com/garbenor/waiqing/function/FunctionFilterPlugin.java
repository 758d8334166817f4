package com.garbenor.waiqing.function;

/**
 * Hides its function from the workbench when isFilterFunction is true.
 */
public interface FunctionFilterPlugin extends FunIdBasePlugin{
	public boolean isFilterFunction(String funId);
}
