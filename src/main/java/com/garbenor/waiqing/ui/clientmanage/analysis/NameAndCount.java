/*
 * Row contract for the rank adapters: a name and a count.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

public interface NameAndCount {

	public String getName();
	
	public String getCount();
}
