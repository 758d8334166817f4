package com.garbenor.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;

/**
 * Starts a search from an edit text: by itself a moment after the text changes (while auto
 * search is on), or when asked. An activity's {@link SearchInterceptPlugin}s may stop it.
 */
public class SearchHandler implements TextWatcher, Runnable{

	public interface SearchInterceptPlugin extends ActivityBasePlugin{
		/**
		 * True stops the search.
		 */
		public boolean onInterceptSearch(EditText et, CharSequence text, boolean force);
	}
	
	private static final int AutoSearchDelay = 500;
	
	private BaseActivity mActivity;
	private EditText mEditText;
	private Runnable mSearcher;
	private boolean mAutoSearch = true;
	
	public SearchHandler(BaseActivity activity, EditText et, Runnable searcher){
		mActivity = activity;
		mEditText = et;
		mSearcher = searcher;
		et.addTextChangedListener(this);
	}
	
	public void setAutoSearch(boolean auto){
		mAutoSearch = auto;
		if(!auto){
			mEditText.removeCallbacks(this);
		}
	}
	
	/**
	 * Searches now unless a plugin stops it.
	 */
	public void startSearch(boolean force){
		mEditText.removeCallbacks(this);
		CharSequence text = mEditText.getText();
		for(SearchInterceptPlugin p : mActivity.getPlugins(SearchInterceptPlugin.class)){
			if(p.onInterceptSearch(mEditText, text, force)){
				return;
			}
		}
		mSearcher.run();
	}

	@Override
	public void run() {
		startSearch(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(mAutoSearch){
			mEditText.removeCallbacks(this);
			mEditText.postDelayed(this, AutoSearchDelay);
		}
	}
}
