/*
 * Describes one tab: its label, the status type it matches, and its color string.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

public class NoTaskTabItem {
	public String name;
	public String typeid;
	public String color="a3b8cb";
}
