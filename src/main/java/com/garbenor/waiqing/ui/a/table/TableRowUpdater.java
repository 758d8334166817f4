package com.garbenor.waiqing.ui.a.table;

import android.view.View;
import android.widget.TextView;

/**
 * Fills one cell of a table's data row: the column (-1 is the name column), the row, the cell view,
 * its text view and the row's item.
 */
public interface TableRowUpdater<Item> {
	public void onUpdateTableRow(int column, int row, View view, TextView textView, Item item);
}
