/*
 * Paginated variant of the configuration-driven table screen. Only columns flagged visible are
 * shown. HttpDataReturnListener plugins are notified on each refresh result, and
 * DateChangedListener plugins after each refresh. When load-more is enabled, an extra footer row
 * of height 1 is appended, and rendering it requests the next page. Pagination returned for the
 * event code is stored in a manager: refresh clears it, successful responses update it, and
 * load-more sends its offset with the request. mCurrentLoadEvent allows only one load-more request
 * at a time.
 */
package com.garbenor.waiqing.ui.a.table;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SimpleTableActivity2 extends TableBaseActivity{

	public static interface HttpDataReturnListener extends ActivityBasePlugin{
		
		public void onHttpDataReturned(Event event);
	}
	
	/**
	 * Taken from the last response's pagination; it stays false until one arrives, so load-more
	 * does nothing before then.
	 */
	boolean mHasMore;
	/**
	 * Non-null only while a load-more request is in flight; it blocks duplicate requests and
	 * identifies the result in onEventRunEnd.
	 */
	private Event mCurrentLoadEvent;
	protected TableConfiguration mConfiguration;
	/**
	 * Holds the pagination per event code; refresh resets the current code's entry to null.
	 */
	private PullToRefreshPlugin.XHttpPaginationManager mXHttpPaginationManager = new PullToRefreshPlugin.SingleXHttpPaginationManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerEventRunner(mConfiguration.mUrl, mConfiguration.mItemClass);
		setSimpleInfo(mConfiguration.mUrl, new SimpleTableAdapter(mConfiguration.mLoadMore), mConfiguration.mNoResultText);
		if(!TextUtils.isEmpty(mConfiguration.mTitle)){
			mTextViewTitle.setText(mConfiguration.mTitle);
		}
	}
	
	/**
	 * Hook for subclasses that need a different runner; the default fetches a list of cls from
	 * url.
	 */
	protected void registerEventRunner(String url,Class<?> cls){
		mEventManager.registerEventRunner(url, 
				new SimpleGetListRunner(url, cls));
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		mConfiguration = onCreateTableConfiguration();
		if(mConfiguration.mTableTitleProvider == null){
			mConfiguration.setDateFormat(DateFormatUtils.getMd());
		}
	}
	
	@Override
	public void refresh() {
		// Clearing the pagination first prevents a load-more from using the old page's offset
		// before the new first page returns.
		mXHttpPaginationManager.setXHttpPagination(null, mEventCode);
		super.refresh();
		
		for(DateChangedListener listener : getPlugins(DateChangedListener.class)){
			listener.onDateChanged(mChooseDateBar.getChooseTime(), mTextViewTitle);
		}
	}
	
	@Override
	protected void onGetEventSuccess(Event event) {
		// The adapter is emptied before listeners and the superclass handle the result, so rows
		// loaded by earlier load-mores do not survive a refresh.
		mAdapter.clear();
		
		for(HttpDataReturnListener l : getPlugins(HttpDataReturnListener.class)){
			l.onHttpDataReturned(event);
		}
		
		super.onGetEventSuccess(event);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(isRefreshEvent(event)){
			if(event.isSuccess()){
				XHttpPagination pagination = event.findReturnParam(XHttpPagination.class);
        		if(pagination != null){
        			mXHttpPaginationManager.setXHttpPagination(pagination, event.getStringCode());
	    			setHasMore(pagination.hasMore());
	    		}else{
	    			// A refresh result without pagination hides the footer, and mHasMore keeps its
	    			// previous value.
	    			WUtils.hideView(this, R.id.footer);
	    		}
			}
			super.onEventRunEnd(event);
		}else if(isLoadMoreEvent(event)){
			// The listener is detached and mCurrentLoadEvent is cleared even on failure, so a
			// later footer render can retry the request.
			super.onEventRunEnd(event);
			mCurrentLoadEvent.removeEventListener(this);
			mCurrentLoadEvent = null;
			if(event.isSuccess()){
				WUtils.hideView(this, R.id.footer);
				final XHttpPagination pagination = event.findReturnParam(XHttpPagination.class);
        		if(pagination != null){
        			mXHttpPaginationManager.setXHttpPagination(pagination, event.getStringCode());
	    			setHasMore(pagination.hasMore());
	    		}
				// A successful page is appended to the existing rows rather than replacing them.
				mAdapter.addAll(event.findReturnParam(List.class));
			}else{
				setLoadFail();
			}
		}else{
			super.onEventRunEnd(event);
		}
	}

	@Override
	protected ChooseYMDateBar onCreateChooseDateBar() {
		return mConfiguration.mChooseDateBar;
	}
	
	protected TableConfiguration onCreateTableConfiguration(){
		TableConfigurationCreator c = WUtils.getSinglePlugin(this, TableConfigurationCreator.class);
		return c.onCreateTableConfiguration(this);
	}
	
	private class SimpleTableAdapter extends TableSetAdapter<Object>{
		
		/**
		 * Starts at -1 so the first getColumnCount always registers comparators.
		 */
		private int mcount = -1;
		private CharSequence[] mRegisteredHeads;
		private boolean loadMore;
		CharSequence[] heads;
		public SimpleTableAdapter(){
			this(false);
		}
		
		public SimpleTableAdapter(boolean bLoadmore){
			loadMore = bLoadmore;
		}

		@Override
		public int getColumnCount() {
			int column = 0;
			for(Column<?> c : (List<Column<?>>)mConfiguration.mColumns){
				if(c.mVisiable){
					column++;
				}
			}
			heads = new CharSequence[column];
			int index = 0;
			for(Column<?> c : (List<Column<?>>)mConfiguration.mColumns){
				if(c.mVisiable){
					heads[index++] = c.mName;
				}
			}
			
			// Comparators are re-registered only when the visible count or header names change.
			// Indices count visible columns only: with A visible, B hidden and C visible with a
			// comparator, C is registered at index 1.
			if(mcount == column && Arrays.equals(heads, mRegisteredHeads)){
				return column;
			}
			index = 0;
			for(Column<?> c : (List<Column<?>>)mConfiguration.mColumns){
				if(c.mVisiable){
					if(c.mComparator != null){
						registerColumnComparator(index, (Comparator<Object>) c.mComparator);
					}
					index++;
				}
			}
			mcount = column;
			mRegisteredHeads = heads;
			return column;
		}
		private int mRowCount;
		@Override
		public int getRowCount() {
			// mRowCount is cached here; getHeight, getItemViewType and getView use it to recognise
			// the footer row, so they depend on getRowCount having been called first.
			if(loadMore){
				//ps:最后多给一列留出position给footview
				mRowCount=super.getRowCount()+1;
				return mRowCount;
			}
			return super.getRowCount();
		}
		
		public void setLoadMore(boolean loadMore) {
			this.loadMore = loadMore;
		}
		
		@Override
		public int getWidth(int column){
			if(mConfiguration.mColumnWidth > 0){
				return mConfiguration.mColumnWidth;
			}
			return super.getWidth(column);
		}
		@Override
		public int getHeight(int row) {
			if(loadMore&&row==mRowCount-1){
				return 1;
			}
			return super.getHeight(row);
		}
		
		@Override
		public int getViewTypeCount() {
			// A separate view type keeps the blank footer View from being recycled into a text
			// cell, and the reverse.
			if(loadMore){
				//增加的是footer的view
				return super.getViewTypeCount()+1;
			}
			return super.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int row, int column) {
			if(loadMore&&row==mRowCount-1){
				return 1;
			}
			return super.getItemViewType(row, column);
		}
		
		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			if(loadMore&&row==mRowCount-1){
				if(convertView==null)
					convertView=new View(parent.getContext());
				//请求数据的加载更多
				if(column==mcount-1){
					onLoadMore();
				}
				return convertView;
			}
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_adapter_table_item);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.tv);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			SystemUtils.setTextColorResId(tv, R.color.gray);
			
			convertView.setOnClickListener(null);
			updateCommonUI(convertView, row, column);
			if(row == View.NO_ID){
				if(column == View.NO_ID){
					if(mConfiguration.mTableTitleProvider != null){
						tv.setText(mConfiguration.mTableTitleProvider.getTableTitle(SimpleTableActivity2.this));
					}
				}else{
					if(heads != null){
						// heads is rebuilt by getColumnCount, so header text reflects the last
						// column count computed.
						tv.setText(heads[column]);
					}
				}
			}else{
				Object item = getItem(row);
				mConfiguration.mTableRowUpdater.onUpdateTableRow(column, row, convertView, tv, item);
			}
			return convertView;
		}
	}
	
	public void setLoadFail(){
		View v = findViewById(R.id.footer);
		// Assumes the layout contains a footer view with a child tv.
		TextView tvState = (TextView)v.findViewById(R.id.tv);
		tvState.setText(R.string.bottom_load_fail);
	}
	
	public void setHasMore(boolean hasMore){
		mHasMore = hasMore;
	}
	
	protected void onLoadMore(){
		// The next page is requested only when the server reported more rows and no request is in
		// flight; the footer is shown while it loads.
		if(mHasMore && mCurrentLoadEvent == null){
			WUtils.showView(this, R.id.footer);
			pushEventLoad(mEventCode,buildHttpValues());
		}
	}
	
	/**
	 * equals(null) is false, so no event counts as load-more while nothing is in flight.
	 */
	public boolean isLoadMoreEvent(Event event){
		return event.equals(mCurrentLoadEvent);
	}
	
	public void pushEventLoad(String code,Object... _params){
		XHttpPagination xHttpPagination = mXHttpPaginationManager.getXHttpPagination(code);
		// Without stored pagination, nothing is sent and mCurrentLoadEvent stays null.
		if(xHttpPagination != null){
			if(_params != null){
				// Appends the offset and the pagination object after the caller's parameters: (a,
				// b) with offset 20 becomes (a, b, 20, pagination).
				Object[] params = new Object[_params.length + 2];
				for(int i = 0;i < params.length - 2;++i){
					params[i] = _params[i];
				}
				params[params.length - 2] = xHttpPagination.getOffset();
				params[params.length - 1] = xHttpPagination;
				mCurrentLoadEvent = pushEventNoProgress(code, params);
			}else{
				mCurrentLoadEvent = pushEventNoProgress(code, xHttpPagination.getOffset(),xHttpPagination);
			}
			// Registers this activity so that onEventRunEnd receives the load-more result; it is
			// removed again there.
			mCurrentLoadEvent.addEventListener(0, this);
		}
	}
	
	public static interface DateChangedListener extends ActivityBasePlugin{
		
		public void onDateChanged(long timeInDay, TextView tvTitle);
	}
}
