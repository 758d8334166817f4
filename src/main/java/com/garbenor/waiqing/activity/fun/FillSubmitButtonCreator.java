package com.garbenor.waiqing.activity.fun;

/**
 * Puts the submit button on a fill screen.
 */
public interface FillSubmitButtonCreator{
	public FillSubmitButtonInterface onCreateSubmitButton(FillActivity activity);
}
