package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.core.XApplication;
import com.garbenor.utils.PinyinProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows the items of its adapter sorted by the first letter of their name's pinyin, each letter
 * group led by a head row from the section adapter. Top items come first, without a head row;
 * names that do not start with a letter go to the group "#" at the end.
 */
public class LetterSortAdpaterWrapper extends BaseAdapter{

	public interface LetterSortInterface{
		public String getItemName(int position);
		
		public boolean isTop(int position);
	}
	
	public interface OnLettersChangeListener{
		public void onLettersChanged(List<String> listLetter);
	}
	
	private static final String OtherLetter = "#";
	
	private BaseAdapter mAdapter;
	private SetBaseAdapter<String> mSectionAdapter;
	private OnLettersChangeListener mOnLettersChangeListener;
	
	/**
	 * One entry a row: a head row holds -1 - its letter index, an item row its adapter position.
	 */
	private List<Integer> mRows = new ArrayList<Integer>();
	private List<String> mLetters = new ArrayList<String>();
	private List<Integer> mLetterPos = new ArrayList<Integer>();
	
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
		
		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};
	
	public LetterSortAdpaterWrapper addAdapter(BaseAdapter adapter){
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		sort();
		return this;
	}
	
	public LetterSortAdpaterWrapper setSectionAdapter(SetBaseAdapter<String> adapter){
		mSectionAdapter = adapter;
		sort();
		return this;
	}
	
	public LetterSortAdpaterWrapper setOnLettersChangeListener(OnLettersChangeListener listener){
		mOnLettersChangeListener = listener;
		return this;
	}
	
	/**
	 * Position of the head row of the letter at this index, -1 when there is none.
	 */
	public int getLetterSectionPos(int section){
		if(section >= 0 && section < mLetterPos.size()){
			return mLetterPos.get(section);
		}
		return -1;
	}
	
	@Override
	public void notifyDataSetChanged() {
		sort();
		super.notifyDataSetChanged();
	}
	
	private static class SortItem{
		int		mPosition;
		String	mLetter;
		String	mPinyin;
	}
	
	private void sort(){
		mRows.clear();
		mLetters.clear();
		mLetterPos.clear();
		if(mAdapter == null){
			return;
		}
		final LetterSortInterface lsi = (LetterSortInterface)mAdapter;
		List<SortItem> items = new ArrayList<SortItem>();
		final int count = mAdapter.getCount();
		for(int i = 0; i < count; i++){
			if(lsi.isTop(i)){
				mRows.add(i);
			}else{
				SortItem item = new SortItem();
				item.mPosition = i;
				String name = lsi.getItemName(i);
				item.mPinyin = TextUtils.isEmpty(name) ? "" : getPinyin(name).toUpperCase(Locale.ENGLISH);
				String letter = item.mPinyin.length() > 0 ? item.mPinyin.substring(0, 1) : OtherLetter;
				item.mLetter = letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z' ? letter : OtherLetter;
				items.add(item);
			}
		}
		Collections.sort(items, new Comparator<SortItem>() {
			@Override
			public int compare(SortItem lhs, SortItem rhs) {
				if(!lhs.mLetter.equals(rhs.mLetter)){
					if(OtherLetter.equals(lhs.mLetter)){
						return 1;
					}
					if(OtherLetter.equals(rhs.mLetter)){
						return -1;
					}
				}
				return lhs.mPinyin.compareTo(rhs.mPinyin);
			}
		});
		String lastLetter = null;
		for(SortItem item : items){
			if(!item.mLetter.equals(lastLetter)){
				lastLetter = item.mLetter;
				mLetterPos.add(mRows.size());
				mRows.add(-1 - mLetters.size());
				mLetters.add(lastLetter);
			}
			mRows.add(item.mPosition);
		}
		if(mSectionAdapter != null){
			mSectionAdapter.getAllItem().clear();
			mSectionAdapter.getAllItem().addAll(mLetters);
		}
		if(mOnLettersChangeListener != null){
			mOnLettersChangeListener.onLettersChanged(new ArrayList<String>(mLetters));
		}
	}
	
	/**
	 * By the app's {@link PinyinProxy} (a manager of the application), else the name itself.
	 */
	private static String getPinyin(String name){
		for(PinyinProxy proxy : XApplication.getManagers(PinyinProxy.class)){
			return proxy.getPinyin(name);
		}
		return name;
	}
	
	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		int row = mRows.get(position);
		return row < 0 ? mLetters.get(-1 - row) : mAdapter.getItem(row);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		int row = mRows.get(position);
		if(row < 0){
			return mAdapter.getViewTypeCount();
		}
		return mAdapter.getItemViewType(row);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		int row = mRows.get(position);
		return row >= 0 && mAdapter.isEnabled(row);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int row = mRows.get(position);
		if(row < 0){
			return mSectionAdapter.getView(-1 - row, convertView, parent);
		}
		return mAdapter.getView(row, convertView, parent);
	}
}
