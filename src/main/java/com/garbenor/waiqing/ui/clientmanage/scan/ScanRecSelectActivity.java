/*
 * Shows the strings from the clientmanage_scan_data extra as a multi-select list and returns the
 * chosen ones to the caller. Tapping a row toggles its selection in SelectRecAdapter, which
 * redraws the row with a check icon and blue text. The OK button joins the selected strings into
 * one text, wraps it in a DataContext under result and sets it as a RESULT_OK result. The close
 * icon finishes without setting any result.
 */
package com.garbenor.waiqing.ui.clientmanage.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ScanRecSelectActivity extends BaseActivity implements
		LinearListView.OnItemClickListener, View.OnClickListener {

	@ViewInject(idString = "llv")
	LinearListView mLinearListView;

	@ViewInject(idString = "btnOK")
	TextView mTextViewOk;
	
	@ViewInject(idString = "ivClose")
	ImageView mImageViewClose;

	SelectRecAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Alpha 0x99 over black gives a semi-transparent dark status bar.
		TranslucentStatusBarManager.getInstance(this)
				.setStatusBarColor(0x99000000);
		// This must run before the listeners below are attached, because it fills the @ViewInject
		// fields, which are null until then.
		FinalActivity.initInjectedView(this);

		mTextViewOk.setOnClickListener(this);
		mImageViewClose.setOnClickListener(this);

		TextView tvTile = (TextView) this.findViewById(R.id.tvTitle);
		tvTile.setText(this.getString(R.string.clientmanage_scan_select_rec_info));

		mAdapter = new SelectRecAdapter();
		mAdapter.setMultiSelectMode();
		// The selection is kept sorted, so getAllSelectItem in onClick returns the strings in
		// sorted order rather than in tap order.
		mAdapter.getSelectable().setSort(true);

		mLinearListView.setAdapter(mAdapter);
		mLinearListView.setOnItemClickListener(this);

		ArrayList<String> datas = getIntent().getStringArrayListExtra(
				"clientmanage_scan_data");
		mAdapter.replaceAll(datas);

	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.templet_activity;
	}

	@Override
	public void onItemClick(LinearListView parent, View view, int position,
			long id) {
		Object obj = mAdapter.getItem(position);
		if (obj instanceof String) {
			String info = (String) obj;
			// A selected row is deselected and an unselected one is selected.
			if (mAdapter.isSelected(info)) {
				mAdapter.removeSelectItem(info);
			} else {
				mAdapter.addSelectItem(info);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivClose) {
			finish();
		} else if (id == R.id.btnOK) {
			List<String> datas = (List<String>) mAdapter.getAllSelectItem();
			// With nothing selected no result is set, so the caller receives the default
			// RESULT_CANCELED.
			if(!WUtils.isCollectionEmpty(datas)){
				setReturnData(datas);
			}
			finish();
		}

	}

	private void setReturnData(List<String> datas) {
		Intent intent = new Intent();

		StringBuilder builder = new StringBuilder();

		// Strings are joined with no separator, so the selections Tel:1 and Mob:2 become
		// Tel:1Mob:2.
		for (String data : datas) {
			builder.append(data);
		}

		String server_text = builder.toString();
		// The same joined text is passed as all three constructor arguments.
		DataContext context = new DataContext(server_text, server_text,
				server_text);
		intent.putExtra("result", context);
		this.setResult(RESULT_OK, intent);
	}

	/**
	 * Draws each string with a check or uncheck icon and blue or black_btn text, depending on
	 * whether the adapter currently has it selected.
	 */
	static class SelectRecAdapter extends SetBaseAdapter<String> {

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (v == null) {
				v = WUtils.inflate(parent.getContext(),
						R.layout.templet_list_item, null);
				holder = new ViewHolder();
				holder.mTextView = (TextView) v.findViewById(R.id.tvName);
				holder.mImageView = (ImageView) v.findViewById(R.id.ivChooseCheck);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			String data = (String) getItem(position);
			holder.mTextView.setText(data);
			if (isSelected(data)) {
				holder.mImageView.setSelected(true);
				holder.mImageView.setImageResource(R.drawable.gen2_icon_check);
				SystemUtils.setTextColorResId(holder.mTextView, R.color.blue);
			} else {
				holder.mImageView.setSelected(false);
				holder.mImageView
						.setImageResource(R.drawable.gen2_icon_uncheck);
				SystemUtils.setTextColorResId(holder.mTextView,
						R.color.black_btn);
			}
			return v;
		}

	}

	static class ViewHolder {
		public TextView mTextView;
		public ImageView mImageView;
	}

}
