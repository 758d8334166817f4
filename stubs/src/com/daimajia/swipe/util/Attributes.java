// Stand-in for the SwipeLayout library (the published AAR lacks SwipeItemMangerImpl.bind): how many
// rows may be open at once.
package com.daimajia.swipe.util;

public class Attributes {
	public enum Mode {
		Single, Multiple
	}
}
