package com.garbenor.core;

public interface PicProtocol {
	public String getPic();
}
