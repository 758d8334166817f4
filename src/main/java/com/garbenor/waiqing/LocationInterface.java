/*
 * Serializable contract exposing a latitude, a longitude and a location string.
 */
package com.garbenor.waiqing;

import java.io.Serializable;

public interface LocationInterface extends Serializable{
	
	public double getLat();
	public double getLng();
	public String getLocation();
	
}
