/*
 * Turns a timestamp into display text; each implementation chooses the format.
 */
package com.garbenor.waiqing.ui;

public interface TimeDescProvider {

	public String buildTimeDesc(long time);
}
