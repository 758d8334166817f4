package com.garbenor.core;

public interface ProgressListener {
	public void onProgress(int progress, int total);
}
