/*
 * Builds an abstract address-book screen with pull-to-refresh. The list is a stack of sections: a
 * button row, optional sections from subclasses, and a subclass-supplied user list sorted by
 * letter with letter headers. A side letter index receives the letters currently present and jumps
 * the list to the chosen letter's header. Subclasses supply the user adapter and the refresh event
 * code.
 */
package com.garbenor.waiqing.addressbooks;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.SectionIndexerView;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public abstract class BaseAddressBooksActivity<T extends BaseUser> extends
		PullToRefreshActivity implements SectionIndexerView.OnSectionListener,
		LetterSortAdpaterWrapper.OnLettersChangeListener,View.OnClickListener {

	protected BaseAdbAdapter<T> mAdbAdapter;

	protected TextView mTextViewLetter;
	protected SectionIndexerView mSectionIndexerView;
	protected SectionAdapter mSectionAdapter;
	protected LetterSortAdpaterWrapper mLetterSortAdapter;
	protected BtnAdapter mBtnAdapter;
	
	/**
	 * Not looked up in the activity layout; BtnAdapter's constructor injects these from the button
	 * row layout.
	 */
	@ViewInject(idString="btnAdd")
	View mBtnAdd;
	@ViewInject(idString="btnSearch")
	View mBtnSearch;

	public abstract String getLoadEventCode();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSectionIndexerView = (SectionIndexerView) this.findViewById(R.id.si);
		mTextViewLetter = (TextView) this.findViewById(R.id.tvLetter);

		mSectionIndexerView.setTextViewPrompt(mTextViewLetter);
		mSectionIndexerView.setOnSectionListener(this);
		
		// These buttons come from BtnAdapter, so onCreateAdapter must already have run by this
		// point.
		mBtnAdd.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		WUtils.initBottomTabUI(this);
		
		// Refresh results go into mAdbAdapter, which onCreateAdapter assigns, using the event code
		// from the subclass.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,mAdbAdapter)
				.setLoadEventCode(getLoadEventCode())
				);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.adb_activity;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		mSectionAdapter.addSection(mBtnAdapter = new BtnAdapter(this));
		
		mLetterSortAdapter = new LetterSortAdpaterWrapper();

		// Subclass sections go between the button row and the letter-sorted list, and
		// onSectionSelected counts their rows.
		onAddSection(mSectionAdapter);

		mSectionAdapter.addSection(mLetterSortAdapter
				.addAdapter(mAdbAdapter = (BaseAdbAdapter<T>) onCreateSetAdapter())
				.setSectionAdapter(new HeadAdapter())
				.setOnLettersChangeListener(this));
		
		return mSectionAdapter;
	}
	
	protected void onAddSection(SectionAdapter adapter){}
	
	protected abstract SetBaseAdapter<T> onCreateSetAdapter();

	@Override
	public void onLettersChanged(List<String> listLetter) {
		// Skipped until onCreate has found the index view.
		if (mSectionIndexerView != null) {
			mSectionIndexerView.setSections(listLetter);
		}
	}
	
	public View getSectionIndexerView() {
		return mSectionIndexerView;
	}

	@Override
	public void onSectionSelected(SectionIndexerView siv, int section) {
		// Adds up the rows of every section above the letter list, then the letter's offset inside
		// it, then the list header views; for example 1 button row, a 2-row extra section, offset
		// 5 and 1 header give position 9.
		final int pos = mLetterSortAdapter.getLetterSectionPos(section);
		int count = 0;
		for(BaseAdapter adapter : mSectionAdapter.getAllSectionAdapter()){
			if(adapter == mLetterSortAdapter){
				break;
			}
			count += adapter.getCount();
		}
		setSelection(count + pos + this.getListView().getHeaderViewsCount());
	}

	/**
	 * Has a single row: the button view inflated once in the constructor and returned for every
	 * position.
	 */
	public static class BtnAdapter extends HideableAdapter {

		private View mConvertView;
		
		public BtnAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.adb_adapter_btn);
			// Fills the host activity's @ViewInject fields, mBtnAdd and mBtnSearch, from this
			// row's layout.
			FinalActivity.initInjectedView(context, BaseAddressBooksActivity.class, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}

	}

	/**
	 * Draws the letter header rows that the letter-sorting wrapper places among the users, reusing
	 * a recycled view when one is given.
	 */
	public static class HeadAdapter extends SetBaseAdapter<String> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.adb_adapter_section);
			}
			final TextView mTextView = (TextView) convertView
					.findViewById(R.id.tvName);
			mTextView.setText((String) getItem(position));
			return convertView;
		}

	}
	
	/**
	 * Provides the name of each user to the letter sorter. No row is pinned to the top. Rows are
	 * drawn through getAdbView.
	 */
	public static abstract class BaseAdbAdapter<T extends BaseUser> extends
			SetBaseAdapter<T> implements LetterSortAdpaterWrapper.LetterSortInterface {

		List<String> mSections = new ArrayList<String>();
		SparseIntArray mMapSectionToPos = new SparseIntArray();// 对应的分区的索引

		protected BaseAdbAdapter() {}

		@Override
		public String getItemName(int position) {
			final BaseUser item = (BaseUser) getItem(position);
			return item.getName();
		}

		@Override
		public boolean isTop(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			return getAdbView(position, convertView, parent);
		}
		
		protected abstract View getAdbView(int position, View convertView,
				ViewGroup parent);
	}
}
