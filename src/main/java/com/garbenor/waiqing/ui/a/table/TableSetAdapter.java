/*
 * Feeds a fixed-header table widget from a list of rows and lets users sort by tapping a header
 * cell. Row count, columns and cell views can be handed to a CellViewUpdater. Row -1 is the header
 * row and column -1 the fixed first column. updateCommonUI stores each cell's row and column as
 * view tags, and onClick reads them back to pick the column's registered comparator and sort a
 * copy of the rows on a background task. The sorted copy goes back through replaceAll only if the
 * sort column and direction are unchanged when the task ends.
 */
package com.garbenor.waiqing.ui.a.table;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TableSetAdapter<T> extends BaseTableAdapter implements OnClickListener{

	/**
	 * Row data used when no CellViewUpdater is set; it is also the list copied for sorting.
	 */
	public List<T> mItems = new ArrayList<T>();
	/**
	 * Column currently sorted, -1 when none; mAsc is its direction and picks the header arrow.
	 */
	public int mSortColumn = -1;
	public boolean mAsc = true;
	
	private CellViewUpdater<T> mCellViewUpdater;
	/**
	 * Created on the first registration; while it is null, updateCommonUI sets no tags, listener
	 * or arrows, so header cells cannot trigger a sort.
	 */
	private SparseArray<Comparator<T>> mMapColumnToComparator;
	
	public void registerColumnComparator(int index,Comparator<T> comp){
		if(mMapColumnToComparator == null){
			mMapColumnToComparator = new SparseArray<Comparator<T>>();
		}
		mMapColumnToComparator.put(index, comp);
	}
	
	/**
	 * With an updater set, the updater owns the rows and mItems is left as it is.
	 */
	public void replaceAll(Collection<T> collection){
		if(mCellViewUpdater == null){
			mItems.clear();
			mItems.addAll(collection);
		}else{
			mCellViewUpdater.replaceAll(collection);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Appends straight to mItems whether or not an updater is set.
	 */
	public void addAll(Collection<T> collection){
		mItems.addAll(collection);
		notifyDataSetChanged();
	}
	
	public void clear(){
		if(mCellViewUpdater == null){
			mItems.clear();
		}else{
			mCellViewUpdater.clear();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getRowCount() {
		return mCellViewUpdater == null ? mItems.size() : mCellViewUpdater.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return mCellViewUpdater == null ? 0 : mCellViewUpdater.getColumnCount();
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int row, int column) {
		return 0;
	}

	@Override
	public Object getItem(int row) {
		return (mCellViewUpdater == null && (row >= 0 && row < mItems.size())) ? mItems.get(row) : mCellViewUpdater.getRowItem(row);
	}
	
	@Override
	public View getView(int row, int column,View convertView, ViewGroup parent) {
		// Row -1 asks the updater for a header cell; any other row passes that row's item for a
		// body cell.
		return row == -1 ? mCellViewUpdater.getColumnHeadView(convertView, column) : 
			mCellViewUpdater.getRowView(convertView, column, (T)getItem(row));
	}
	
	public void updateCommonUI(View view,int row,int column){
		if(mMapColumnToComparator != null){
			// The two view ids serve only as tag keys for the row and column, which onClick reads
			// back.
			view.setTag(R.id.viewRightLine, row);
			view.setTag(R.id.viewBottomLine, column);
			
			TextView tv = (TextView)view.findViewById(R.id.tv);
			// Only header cells with a column of 0 or more get the click handler and an arrow, up
			// when ascending and down when descending; other cells clear any arrow a recycled view
			// may still carry.
			if(row == -1 && column >= 0){
				view.setOnClickListener(this);
				
				if(mSortColumn == column){
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, mAsc ? R.drawable.nav_btn_sort_up : R.drawable.nav_btn_sort_down);
				}else{
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}else{
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		
		View viewRightLine = view.findViewById(R.id.viewRightLine);
		View viewRightLineSmall = view.findViewById(R.id.viewRightLineSmall);
		View viewBottomLine = view.findViewById(R.id.viewBottomLine);
		// The fixed first column gets the full right divider and other columns the small one; the
		// header row gets a bottom line of height 2, body rows height 1.
		if(column == -1){
			viewRightLine.setVisibility(View.VISIBLE);
			viewRightLineSmall.setVisibility(View.GONE);
		}else{
			viewRightLine.setVisibility(View.GONE);
			viewRightLineSmall.setVisibility(View.VISIBLE);
		}
		if(row == -1){
			WUtils.setViewLayoutParamsHeight(viewBottomLine, 2);
		}else{
			WUtils.setViewLayoutParamsHeight(viewBottomLine, 1);
		}
		view.setBackgroundColor(Color.WHITE);
	}

	@Override
	public int getWidth(int column) {
		// Every column is 85dp wide and every row 50dp high, converted to pixels.
		return SystemUtils.dipToPixel(XApplication.getApplication(), 85);
	}

	@Override
	public int getHeight(int row) {
		return SystemUtils.dipToPixel(XApplication.getApplication(), 50);
	}

	@Override
	public void onClick(View v) {
		Object r = v.getTag(R.id.viewRightLine);
		if(r != null && r instanceof Integer){
			int row = (Integer)r;
			if(row == -1){
				Object c = v.getTag(R.id.viewBottomLine);
				if(c != null && c instanceof Integer){
					final int column = (Integer)c;
					if(mMapColumnToComparator != null){
						Comparator<T> comp = mMapColumnToComparator.get(column);
						if(comp != null){
							// Tapping the same column flips the direction, while a new column
							// starts descending: a first tap on column 2 sorts with the reversed
							// comparator, and a second tap sorts ascending.
							if(mSortColumn == column){
								mAsc = !mAsc;
							}else{
								mSortColumn = column;
								mAsc = false;
							}
							final Context context = v.getContext();
							if(context instanceof BaseActivity){
								((BaseActivity) context).showXProgressDialog();
							}
							// The task sorts its own copy, so mItems is not touched while it runs.
							new SortAsyncTask<T>(comp, column, mItems, mAsc){
								@Override
								protected void onPostExecute(Void result) {
									if(context instanceof BaseActivity){
										((BaseActivity) context).dismissXProgressDialog();
									}
									// only apply the result if the sort state was not changed meanwhile
									if(column == mSortColumn && asc == mAsc){
										replaceAll(items);
									}
								}
							}.execute();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sorts a snapshot of the rows off the UI thread, using the comparator reversed for descending
	 * order.
	 */
	private static class SortAsyncTask<T> extends AsyncTask<Void, Void, Void>{
		
		public SortAsyncTask(Comparator<T> comp,int column,List<T> items,boolean asc){
			comparator = comp;
			columnIndex = column;
			this.items.addAll(items);
			this.asc = asc;
		}
		
		final Comparator<T> comparator;
		final int columnIndex;
		final List<T> items = new ArrayList<T>();
		final boolean asc;

		@Override
		protected Void doInBackground(Void... params) {
			if(asc){
				Collections.sort(items, comparator);
			}else{
				Collections.sort(items, Collections.reverseOrder(comparator));
			}
			return null;
		}

	}
}
