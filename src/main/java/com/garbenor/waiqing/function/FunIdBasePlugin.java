package com.garbenor.waiqing.function;

/**
 * A plugin that belongs to one function id, registered with FunctionManager.registerFunIdPlugin.
 */
public interface FunIdBasePlugin{
}
