package com.garbenor.waiqing.activity.fun;

/**
 * The start screen of the functions whose list is found by name (reflect prefix + "Activity"):
 * the list is shown as the screen's child once the rights are fetched.
 */
public class PerspectiveTab3Activity extends PerspectiveTabActivity{
}
