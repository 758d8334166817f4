package com.garbenor.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * An adapter that animates the rows that are added or removed.
 */
public interface AnimatableAdapter extends ListAdapter{
	public void playAddAnimation(int pos, BaseAdapter adapter);
	
	public void playRemoveAnimation(int pos, BaseAdapter adapter);
	
	public void setAnimatableAdapter(AnimatableAdapter animatableAdapter);
	
	public void setAbsListView(AbsListView absListView);
}
