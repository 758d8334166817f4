/*
 * Lets callers ask an object for the client fun id it works with.
 */
package com.garbenor.waiqing.ui.clientmanage.plugin;

public interface ClientNeedable {
	
	public String getClientFunId();
}
