/*
 * Contract for a table data source: counts, row item lookup, header and row views recycled through
 * convertView, and bulk replace or clear.
 */
package com.garbenor.waiqing.ui.a.table;

import android.view.View;

import java.util.Collection;

public interface CellViewUpdater <RowItem>{

	public int getRowCount();
	
	public int getColumnCount();
	
	public RowItem getRowItem(int row);
	
	public View getColumnHeadView(View convertView,int column);
	
	public View getRowView(View convertView,int row,RowItem item);
	
	public void replaceAll(Collection<RowItem> items);
	
	public void clear();
	
}
