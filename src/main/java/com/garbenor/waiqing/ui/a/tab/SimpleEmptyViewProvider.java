package com.garbenor.waiqing.ui.a.tab;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * Shows a tab loader's state as one row after its items: "loading" with a spinner, the failure
 * text (a click retries), or the no-result text.
 */
public class SimpleEmptyViewProvider implements TabLoadActivityPlugin.EmptyViewProvider{

	private static final int NONE = 0, LOADING = 1, FAIL = 2, NO_RESULT = 3;

	private CharSequence mLoadingText;
	private CharSequence mFailText;
	private CharSequence mNoResultText;
	private int mStatus = NONE;
	private TabLoadActivityPlugin.TabLoader mTabLoader;
	private StatusAdapter mStatusAdapter = new StatusAdapter();

	@Override
	public void setLoadingText(CharSequence text) {
		mLoadingText = text;
		notifyStatus();
	}

	@Override
	public void showLoadingView() {
		setStatus(LOADING);
	}

	@Override
	public void hideLoadingView() {
		clearStatus(LOADING);
	}

	@Override
	public void setFailText(CharSequence text) {
		mFailText = text;
		notifyStatus();
	}

	@Override
	public void showFailView() {
		setStatus(FAIL);
	}

	@Override
	public void hideFailView() {
		clearStatus(FAIL);
	}

	@Override
	public void setNoResultText(CharSequence text) {
		mNoResultText = text;
		notifyStatus();
	}

	@Override
	public void showNoResultView() {
		// a running load or a failure is not replaced by "no result"
		if(mStatus != LOADING && mStatus != FAIL){
			setStatus(NO_RESULT);
		}
	}

	@Override
	public void hideNoResultView() {
		clearStatus(NO_RESULT);
	}

	@Override
	public void onAttachTabLoader(TabLoadActivityPlugin.TabLoader tabLoader) {
		mTabLoader = tabLoader;
	}

	@Override
	public BaseAdapter onCreateWrapAdapter(BaseAdapter adapter) {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(adapter);
		sa.addSection(mStatusAdapter);
		return sa;
	}

	private void setStatus(int status){
		mStatus = status;
		notifyStatus();
	}

	private void clearStatus(int status){
		if(mStatus == status){
			mStatus = NONE;
			notifyStatus();
		}
	}

	private void notifyStatus(){
		mStatusAdapter.notifyDataSetChanged();
	}

	/**
	 * The status row; subclasses may size it (see FillBlankEmptyViewProvider).
	 */
	protected void onUpdateStatusView(View view, ViewGroup parent){
	}

	private class StatusAdapter extends HideableAdapter{

		@Override
		public int getCount() {
			return isShow() && mStatus != NONE ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return mStatus == FAIL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null || !(convertView.getTag() instanceof TextView)){
				LinearLayout ll = new LinearLayout(parent.getContext());
				ll.setGravity(Gravity.CENTER);
				int pad = WUtils.dipToPixel(30);
				ll.setPadding(pad, pad, pad, pad);
				ProgressBar pb = new ProgressBar(parent.getContext());
				int size = WUtils.dipToPixel(20);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.rightMargin = WUtils.dipToPixel(8);
				ll.addView(pb, lp);
				TextView tv = new TextView(parent.getContext());
				tv.setTextColor(0xff999999);
				tv.setGravity(Gravity.CENTER);
				ll.addView(tv);
				ll.setTag(tv);
				convertView = ll;
			}
			LinearLayout ll = (LinearLayout) convertView;
			TextView tv = (TextView) ll.getTag();
			ll.getChildAt(0).setVisibility(mStatus == LOADING ? View.VISIBLE : View.GONE);
			if(mStatus == LOADING){
				tv.setText(mLoadingText == null ? parent.getContext().getString(R.string.bottom_load_loading) : mLoadingText);
				ll.setOnClickListener(null);
				ll.setClickable(false);
			}else if(mStatus == FAIL){
				tv.setText(mFailText == null ? parent.getContext().getString(R.string.bottom_load_fail) : mFailText);
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mTabLoader != null){
							hideFailView();
							mTabLoader.requestRefreshData();
						}
					}
				});
			}else{
				tv.setText(mNoResultText == null ? "" : mNoResultText);
				ll.setOnClickListener(null);
				ll.setClickable(false);
			}
			onUpdateStatusView(ll, parent);
			return ll;
		}
	}
}
