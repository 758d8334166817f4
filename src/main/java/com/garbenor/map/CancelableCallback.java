package com.garbenor.map;

/**
 * Told when an animated camera move ends (onFinish) or is replaced by another move (onCancel).
 */
public interface CancelableCallback {
	public void onFinish();

	public void onCancel();
}
