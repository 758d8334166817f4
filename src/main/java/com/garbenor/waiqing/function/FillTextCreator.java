package com.garbenor.waiqing.function;

/**
 * The text of a function's add (or modify) button.
 */
public interface FillTextCreator{
	public CharSequence onCreateFillText(boolean isAdd);
}
