// Stand-in for the SwipeLayout library (the published one is abstract and has no bind(View,int)):
// remembers which positions are open across row recycling. In Single mode opening a row closes the others.
package com.daimajia.swipe.implments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;

public class SwipeItemMangerImpl implements SwipeItemMangerInterface {
	private final SwipeAdapterInterface mAdapter;
	private Attributes.Mode mMode = Attributes.Mode.Single;
	private final Set<Integer> mOpenPositions = new HashSet<Integer>();
	/** Each layout bound so far, with the position it shows now. */
	private final Map<SwipeLayout, int[]> mShownLayouts = new HashMap<SwipeLayout, int[]>();

	public SwipeItemMangerImpl(SwipeAdapterInterface adapter) {
		mAdapter = adapter;
	}

	/** Binds the row's SwipeLayout to the position and gives it that position's open state. */
	public void bind(View view, int position) {
		SwipeLayout layout = (SwipeLayout) view.findViewById(mAdapter.getSwipeLayoutResourceId(position));
		if (layout == null) {
			return;
		}
		int[] holder = mShownLayouts.get(layout);
		if (holder == null) {
			final int[] pos = holder = new int[1];
			mShownLayouts.put(layout, pos);
			layout.addSwipeListener(new SwipeLayout.SwipeListener() {
				@Override
				public void onOpen(SwipeLayout l) {
					if (mMode == Attributes.Mode.Single) {
						mOpenPositions.clear();
						closeAllExcept(l);
					}
					mOpenPositions.add(pos[0]);
				}

				@Override
				public void onClose(SwipeLayout l) {
					mOpenPositions.remove(pos[0]);
				}
			});
		}
		holder[0] = position;
		layout.setOpen(mOpenPositions.contains(position), false);
	}

	@Override
	public void openItem(int position) {
		if (mMode == Attributes.Mode.Single) {
			mOpenPositions.clear();
		}
		mOpenPositions.add(position);
		mAdapter.notifyDatasetChanged();
	}

	@Override
	public void closeItem(int position) {
		mOpenPositions.remove(position);
		mAdapter.notifyDatasetChanged();
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout l : new ArrayList<SwipeLayout>(mShownLayouts.keySet())) {
			if (l != layout) {
				l.close();
			}
		}
	}

	@Override
	public void closeAllItems() {
		mOpenPositions.clear();
		closeAllExcept(null);
	}

	@Override
	public List<Integer> getOpenItems() {
		return new ArrayList<Integer>(mOpenPositions);
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> list = new ArrayList<SwipeLayout>();
		for (SwipeLayout l : mShownLayouts.keySet()) {
			if (l.isOpen()) {
				list.add(l);
			}
		}
		return list;
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mShownLayouts.remove(layout);
	}

	@Override
	public boolean isOpen(int position) {
		return mOpenPositions.contains(position);
	}

	@Override
	public Attributes.Mode getMode() {
		return mMode;
	}

	@Override
	public void setMode(Attributes.Mode mode) {
		mMode = mode;
		closeAllItems();
	}
}
