/*
 * Table screen driven entirely by a TableConfiguration obtained from a TableConfigurationCreator
 * plugin. onInit builds the configuration, and onCreate then registers a list-fetching runner
 * under the configured URL and installs an adapter. Header cells come from column names and the
 * title provider. Data cells are delegated to the configuration's row updater. Every configured
 * column is shown.
 */
package com.garbenor.waiqing.ui.a.table;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Comparator;
import java.util.List;

public class SimpleTableActivity extends TableBaseActivity{

	/**
	 * Assigned in onInit and read in onCreate after super.onCreate, so onInit must have run by
	 * that point or these reads fail.
	 */
	private TableConfiguration mConfiguration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The configured URL serves as the event code for both the runner and setSimpleInfo, which
		// ties the request to this adapter.
		mEventManager.registerEventRunner(mConfiguration.mUrl, 
				new SimpleGetListRunner(mConfiguration.mUrl, mConfiguration.mItemClass));
		setSimpleInfo(mConfiguration.mUrl, new SimpleTableAdapter(), mConfiguration.mNoResultText);
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		mConfiguration = onCreateTableConfiguration();
		// When there is no title provider, the configuration gets a month-day date format instead.
		if(mConfiguration.mTableTitleProvider == null){
			mConfiguration.setDateFormat(DateFormatUtils.getMd());
		}
	}
	
	@Override
	protected ChooseYMDateBar onCreateChooseDateBar() {
		return mConfiguration.mChooseDateBar;
	}
	
	protected TableConfiguration onCreateTableConfiguration(){
		// Exactly one creator plugin is expected; subclasses can override this method to supply a
		// configuration directly.
		TableConfigurationCreator c = WUtils.getSinglePlugin(this, TableConfigurationCreator.class);
		return c.onCreateTableConfiguration(this);
	}
	
	private class SimpleTableAdapter extends TableSetAdapter<Object>{
		
		public SimpleTableAdapter(){
			int index = 0;
			// Comparators are registered by position in mColumns, matching the column index used
			// in getView. Columns without a comparator still advance the index: for columns [A,
			// B(with comparator)], B is registered at index 1.
			for(Column<?> column : (List<Column<?>>)mConfiguration.mColumns){
				if(column.mComparator != null){
					registerColumnComparator(index, (Comparator<Object>) column.mComparator);
				}
				index++;
			}
		}

		@Override
		public int getColumnCount() {
			return mConfiguration.mColumns.size();
		}
		
		@Override
		public int getWidth(int column){
			// A positive configured width overrides every column's width; zero or a negative value
			// falls back to the default.
			if(mConfiguration.mColumnWidth > 0){
				return mConfiguration.mColumnWidth;
			}
			return super.getWidth(column);
		}
		
		@Override
		public View getView(int row, int column, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_adapter_table_item);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.tv);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			SystemUtils.setTextColorResId(tv, R.color.gray);
			
			// Clears any listener left on a recycled view before updateCommonUI runs.
			convertView.setOnClickListener(null);
			updateCommonUI(convertView, row, column);
			// View.NO_ID (-1) as the row marks the header row, and as the column marks the
			// row-head column; the corner cell (-1, -1) shows the table title.
			if(row == View.NO_ID){
				if(column == View.NO_ID){
					tv.setText(mConfiguration.mTableTitleProvider.getTableTitle(SimpleTableActivity.this));
				}else{
					tv.setText(((Column<?>)mConfiguration.mColumns.get(column)).mName);
				}
			}else{
				Object item = getItem(row);
				mConfiguration.mTableRowUpdater.onUpdateTableRow(column, row, convertView, tv, item);
			}
			return convertView;
		}
	}
}
