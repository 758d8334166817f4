package com.garbenor.core;

/**
 * Common type of everything that BaseActivity.registerPlugin stores.
 */
public interface ActivityBasePlugin {
}
