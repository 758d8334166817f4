// Stand-in for the TableFixHeaders library (not on Maven Central): the cells of a table. Row -1 is the
// header row and column -1 the header column.
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);

	int getRowCount();

	int getColumnCount();

	View getView(int row, int column, View convertView, ViewGroup parent);

	int getWidth(int column);

	int getHeight(int row);

	int getItemViewType(int row, int column);

	int getViewTypeCount();
}
