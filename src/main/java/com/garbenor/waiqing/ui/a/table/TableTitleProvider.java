package com.garbenor.waiqing.ui.a.table;

/**
 * The text of a table's corner cell.
 */
public interface TableTitleProvider {
	public CharSequence getTableTitle(TableBaseActivity activity);
}
