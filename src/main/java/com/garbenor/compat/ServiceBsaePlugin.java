/*
 * Marker type that every plugin the service can register must implement.
 */
package com.garbenor.compat;

public interface ServiceBsaePlugin{
	
}
