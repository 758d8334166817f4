package com.garbenor.core;

public interface IDProtocol {
	public String getId();
}
