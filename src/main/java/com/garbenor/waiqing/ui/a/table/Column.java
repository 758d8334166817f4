/*
 * Describes one table column: its header name, an optional comparator for sorting rows, and a
 * visibility flag.
 */
package com.garbenor.waiqing.ui.a.table;

import java.util.Comparator;

public class Column<Item>{
	
	String mName;
	Comparator<Item> mComparator;
	/**
	 * Defaults to false and has no setter here; SimpleTableActivity2 shows only columns where it
	 * is true.
	 */
	boolean mVisiable;
	
	public Column(String name){
		mName = name;
	}
	
	public Column<Item> setComparator(Comparator<Item> comparator){
		mComparator = comparator;
		return this;
	}
	
	public String getName(){
		return mName;
	}
}
