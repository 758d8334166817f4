/*
 * Collects the settings for a table screen through chained setters that each return this: request
 * URL, item class, columns, title provider, date bar, load-more flag, empty-result text, row
 * updater and column width. The fields are package-private so classes in the same package can read
 * them, and four of them also have public getters.
 */
package com.garbenor.waiqing.ui.a.table;

import com.garbenor.waiqing.utils.ChooseYMDateBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TableConfiguration<Item>{
	
	Class<Item> mItemClass;
	String mUrl;
	List<Column<Item>> mColumns = new ArrayList<Column<Item>>();
	TableTitleProvider mTableTitleProvider;
	ChooseYMDateBar mChooseDateBar;
	boolean mLoadMore;
	String mNoResultText;
	TableRowUpdater<Item> mTableRowUpdater;
	String mTitle;
	int mColumnWidth;
	
	public TableConfiguration(String url,Class<Item> clazz){
		mUrl = url;
		mItemClass = clazz;
	}
	
	public TableConfiguration<Item> setNoResultText(String noResult){
		mNoResultText = noResult;
		return this;
	}
	
	/**
	 * Shares mTableTitleProvider with setTableTitleProvider, so whichever is called last wins.
	 */
	public TableConfiguration<Item> setDateFormat(SimpleDateFormat sdf){
		mTableTitleProvider = new DateTableTitleProvider(sdf);
		return this;
	}
	
	public TableConfiguration<Item> setTableTitleProvider(TableTitleProvider provider){
		mTableTitleProvider = provider;
		return this;
	}
	
	public TableConfiguration<Item> setChooseDateBar(ChooseYMDateBar chooseDateBar){
		mChooseDateBar = chooseDateBar;
		return this;
	}
	
	public TableConfiguration<Item> setLoadMore(boolean loadMore){
		mLoadMore = loadMore;
		return this;
	}
	
	public TableConfiguration<Item> setColumnWidth(int columnWidth){
		mColumnWidth = columnWidth;
		return this;
	}
	
	/**
	 * Adds a column that carries only its title.
	 */
	public TableConfiguration<Item> addColumnName(String title){
		mColumns.add(new Column<Item>(title));
		return this;
	}
	
	public TableConfiguration<Item> addColumn(Column<Item> c){
		mColumns.add(c);
		return this;
	}
	
	public TableConfiguration<Item> setTableRowUpdater(TableRowUpdater<Item> updater){
		mTableRowUpdater = updater;
		return this;
	}
	
	public boolean getLoadMore(){
		return mLoadMore;
	}
	
	public String getUrl(){
		return mUrl;
	}
	
	public String getNoResultText(){
		return mNoResultText;
	}
	
	public List<Column<Item>> getColumns(){
		// Returns a read-only view, so callers cannot add or remove columns through it.
		return Collections.unmodifiableList(mColumns);
	}
}
