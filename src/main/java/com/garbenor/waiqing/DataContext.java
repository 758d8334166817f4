/*
 * Carries a selection between components. It holds an id and a matching showString, which may be
 * comma-separated lists, plus an optional time range, one Serializable item or list, and a lazily
 * created key/value map. iterator() walks the stored item list, or, when that list is empty, pairs
 * up the comma-separated ids and names through a creator. Removing through either iterator can
 * rewrite id and showString so the text form stays aligned with what is left.
 */
package com.garbenor.waiqing;

import android.text.TextUtils;

import com.garbenor.core.CreatorEx;
import com.garbenor.core.IDProtocol;
import com.garbenor.waiqing.utils.LengthIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataContext implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public DataContext(String id){
		this.id = id;
	}
	
	public DataContext(String id,String search_value){
		this.id = id;
		this.showString = search_value;
	}
	
	public DataContext(String id,String search_value,Serializable item){
		this.id = id;
		this.showString = search_value;
		setItem(item);
	}
	
	public String id;
	public String showString;
	private long start_time;
	private long end_time;
	private HashMap<String, Serializable> values;
	private Serializable object;
	
	public String getId(){
		return id;
	}
	
	public DataContext setStartAndEndTime(long start_time,long end_time){
		this.start_time = start_time;
		this.end_time = end_time;
		return this;
	}
	
	public long getStartTime(){
		return start_time;
	}
	
	public long getEndTime(){
		return end_time;
	}
	
	/**
	 * Sets only start_time and leaves end_time unchanged.
	 */
	public DataContext setTime(long time){
		this.start_time = time;
		return this;
	}
	
	public DataContext setItem(Serializable item){
		this.object = item;
		return this;
	}
	
	public Serializable getObject(){
		return object;
	}
	
	/**
	 * When nothing is stored, creates an empty list and keeps it in object, so items the caller
	 * adds to the returned list stay in this context. A stored List comes back as is, with no
	 * element type check. A single item of clazz comes back in a fresh one-element list that is
	 * not stored, and any other item gives a fresh empty list.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getItems(Class<T> clazz){
		if(object == null){
			object = new ArrayList<T>();
			return (List<T>) object;
		}
		else if(object instanceof List<?>){
			return (List<T>) object;
		}
		List<T> list = new ArrayList<T>();
		if(clazz.isInstance(object)){
			list.add((T)object);
		}
		return list;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getItem(Class<T> clazz){
		if(object != null && clazz.isInstance(object)){
			return (T)object;
		}
		return null;
	}
	
	public void setValue(String key,Serializable value){
		if(values == null){
			values = new HashMap<String, Serializable>();
		}
		values.put(key, value);
	}
	
	public Map<String, Serializable> getValues(){
		// Returns a read-only view. Writes go through setValue, which creates the map on first
		// use.
		return values == null ? Collections.<String, Serializable>emptyMap() : Collections.unmodifiableMap(values);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T removeValue(String key){
		return values == null ? null : (T)values.remove(key);
	}
	
	/**
	 * The cast is unchecked, so a value of the wrong type throws ClassCastException where the
	 * caller assigns the result, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T getValue(String key){
		return values == null ? null : (T)values.get(key);
	}
	
	public boolean getBooleanValue(String key,boolean def){
		// A value stored under the key with another type throws ClassCastException at this
		// assignment.
		Boolean b = getValue(key);
		return b != null ? b : def;
	}
	
	public double getDoubleValue(String key,double def){
		Double d = getValue(key);
		return d != null ? d : def;
	}
	
	/**
	 * Shallow copy: object is shared, and if the values map already exists, setValue on either
	 * context is seen by both.
	 */
	public DataContext copy(){
		DataContext copy = new DataContext(getId());
		copy.start_time = start_time;
		copy.end_time = end_time;
		copy.showString = showString;
		copy.object = object;
		copy.values = values;
		return copy;
	}
	
	/**
	 * Compares only start_time, end_time and id. showString, the item and the values map are
	 * ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o == null){
			return false;
		}
		if(o instanceof DataContext){
			DataContext another = (DataContext) o;
			if(start_time == another.start_time && end_time == another.end_time){
				// TextUtils.isEmpty treats null and "" alike, so a null id matches an empty one.
				if(TextUtils.isEmpty(id) && TextUtils.isEmpty(another.id)){
					return true;
				}
				return TextUtils.equals(id, another.id);
			}
		}
		return false;
	}
	
	/**
	 * Walks the stored item list; size keeps the count given at construction and does not drop on
	 * remove.
	 */
	private class IteratorWrapper<T> implements LengthIterator<T>{

		private int mSize;
		private T mCurItem;
		private Iterator<T> mWrapper;
		
		public IteratorWrapper(Iterator<T> wrapper,int size) {
			super();
			this.mWrapper = wrapper;
			this.mSize = size;
		}

		@Override
		public boolean hasNext() {
			return mWrapper.hasNext();
		}

		@Override
		public T next() {
			mCurItem = mWrapper.next();
			return mCurItem;
		}

		@Override
		public void remove() {
			mWrapper.remove();
			// After removing from the list, drops every position whose id matches the removed
			// item's id, along with the name at the same position. For example, id "a,b,c" with
			// showString "A,B,C" becomes "a,c" and "A,C" when the item with id "b" is removed.
			if(mCurItem != null && mCurItem instanceof IDProtocol){
				String strId = ((IDProtocol)mCurItem).getId();
				String[] ids = id.split(",");
				String[] texts = showString.split(",");
				StringBuffer id_sb = new StringBuffer();
				StringBuffer text_sb = new StringBuffer();
				for(int i = 0 ; i < ids.length;++i){
					if(TextUtils.equals(ids[i], strId) == false){
						id_sb.append(ids[i]).append(",");
						text_sb.append(texts[i]).append(",");
					}
				}
				
				// Trims the trailing comma; when nothing is left, both fields become empty
				// strings.
				id = id_sb.length() > 0? id_sb.substring(0, id_sb.length() - 1) : "";
				showString = text_sb.length() > 0? text_sb.substring(0, text_sb.length() - 1) : "";
			}
		}

		@Override
		public int size() {
			return mSize;
		}
	}
	
	/**
	 * Builds items on demand from the split id and showString through the creator. showString must
	 * split into at least as many names as id has entries, or next indexes past the names.
	 */
	private class StringIterator<T> implements LengthIterator<T>{

		private CreatorEx<T, String> mCreator;
		private String[] mIds;
		private String[] mNames;
		
		private int mIndex = 0;

		
		public StringIterator(CreatorEx<T, String> creator) {
			super();
			this.mCreator = creator;
			// An empty or null id yields zero entries, rather than the single empty entry that
			// split would give.
			if(TextUtils.isEmpty(id) == false){
				mIds = id.split(",");
				mNames = showString.split(",");
			}
			if(mIds == null){
				mIds = new String[0];
				mNames = new String[0];
			}
		}

		@Override
		public boolean hasNext() {
			return mIndex < mIds.length;
		}

		@Override
		public T next() {
			T t = mCreator.createObject(mIds[mIndex],mNames[mIndex]);
			++mIndex;
			return t;
		}

		@Override
		public void remove() {
			StringBuffer id_sb = new StringBuffer();
			StringBuffer name_sb = new StringBuffer();
			// Drops the entry returned by the last next (mIndex - 1), rebuilds and re-splits both
			// strings, then steps mIndex back so the following next returns the entry after the
			// removed one. For example, with "a,b,c" after next returned "b" (mIndex 2), id
			// becomes "a,c", mIndex becomes 1, and next yields "c".
			int removeIndex = mIndex - 1;
			for(int i = 0 ; i < mIds.length ; ++i){
				if(removeIndex != i){
					id_sb.append(mIds[i]).append(",");
					name_sb.append(mNames[i]).append(",");
				}
			}
			
			id = id_sb.length() > 0? id_sb.substring(0, id_sb.length() - 1) : "";
			showString = name_sb.length() > 0? name_sb.substring(0, name_sb.length() - 1) : "";
			mIds = id.length() > 0 ? id.split(",") : new String[0];
			// Tests id's length for both arrays so that a fully emptied list also gives zero
			// names.
			mNames = id.length() > 0 ? showString.split(",") : new String[0];
			--mIndex;
		}

		@Override
		public int size() {
			return mIds.length;
		}
	}
	
	/**
	 * Prefers the stored item list and falls back to the string form only when that list is empty.
	 * Calling getItems here stores an empty list in object if none was set.
	 */
	@SuppressWarnings("unchecked")
	public <T> LengthIterator<T> iterator(Class<T> clazz,CreatorEx<T, String> creator){
		List<T> items = getItems(clazz);
		return items.size() > 0 ? new IteratorWrapper<T>(items.iterator(),items.size()) : new StringIterator<T>(creator);
	}
}
