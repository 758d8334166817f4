package com.garbenor.core.module;

/**
 * Common type of the managers and plugins registered with XApplication.addManager.
 */
public interface AppBaseListener {
}
