// Stand-in for the SwipeLayout library: an adapter whose rows hold a SwipeLayout.
package com.daimajia.swipe.interfaces;

public interface SwipeAdapterInterface {
	int getSwipeLayoutResourceId(int position);

	void notifyDatasetChanged();
}
