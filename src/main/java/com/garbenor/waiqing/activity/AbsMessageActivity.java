/*
 * Base for paged message lists backed by one event code. Subclasses must set the code, list URL
 * and model class before this onCreate registers the runner. Pull-down refresh and load-more push
 * that same code with buildHttpValues parameters. Refresh results replace the data adapter's
 * contents, while load-more results are appended to them.
 */
package com.garbenor.waiqing.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public abstract class AbsMessageActivity<T> extends PullToRefreshTabButtonActivity{
	
	protected String mMessageCode;
	protected String mGetListUrl;
	protected Class<? extends IDObject> mModelClazz;
	
	protected SetBaseAdapter<T> mDataAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Events pushed later with mMessageCode are run by a SimpleGetListRunner built from
		// mGetListUrl and mModelClazz.
		mEventManager.registerEventRunner(mMessageCode, new SimpleGetListRunner(mGetListUrl, mModelClazz));
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		// mDataAdapter is assigned only here, so both load callbacks depend on onCreateAdapter
		// having run first.
		adapter.addSection(mDataAdapter = onCreateDataAdapter());
		return adapter;
	}
	
	protected abstract SetBaseAdapter<T> onCreateDataAdapter();
	
	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter adapter) {
		// The endless adapter wraps the section adapter, and the "more" footer loads only when it
		// is clicked.
		XEndlessAdapter xe = new ClickEndlessAdapter(this, adapter);
		xe.setLoadMoreResId(R.string.comment_find_more)
			.setIsAutoLoad(false);//默认不可自动加载
		return xe;
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(mMessageCode, buildHttpValues());
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		pushEventLoad(mMessageCode, buildHttpValues());
	}
	
	/**
	 * Returns an empty map by default; subclasses override it to add request parameters for both
	 * refresh and load-more.
	 */
	protected HashMap<String, String> buildHttpValues(){
		return new HashMap<String, String>();
	}
	
	@Override
	public void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		// Return parameter 0 is expected to be a List of T; the cast is unchecked.
		List<T> list = (List<T>) event.getReturnParamAtIndex(0);
		mDataAdapter.addAll(list);
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		List<T> list = (List<T>) event.getReturnParamAtIndex(0);
		mDataAdapter.replaceAll(list);
	}
	
	/**
	 * Restyles the footer with 15sp text and a white pending view that has 15dp of padding on
	 * every side.
	 */
	private static class ClickEndlessAdapter extends XEndlessAdapter{

		public ClickEndlessAdapter(Context context, ListAdapter wrapped) {
			super(context, wrapped);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			
			mPendingView.setBackgroundColor(Color.WHITE);
			{
				int padding = SystemUtils.dipToPixel(context, 15);
				mPendingView.setPadding(padding, padding, padding, padding);
			}
		}
	}
	
	public static class ViewHolder{
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		@ViewInject(idString="tvTime")
		public TextView mTextViewTime;
		@ViewInject(idString="tvCompany")
		public TextView mTextViewCompany;
		@ViewInject(idString="tvContent")
		public TextView mTextViewContent;
		@ViewInject(idString="ivAvatar")
		public ImageView mImageViewAvatar;
	}
}
