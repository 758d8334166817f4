/*
 * Builds a screen with one download row for each URL that OfflineManager has a UI provider for,
 * laid out in three fixed groups. Each row is driven by an OfflineDataDownloadHandler. The handler
 * reads the last download time and the in-progress flag from the OfflineManager singleton, styles
 * the row's button to match, and restyles it when the download event for its URL ends. The
 * download button opens a dialog listing the providers that opt in, all of them initially
 * selected, and confirming it force-requests every selected URL. A static callback keeps a
 * back-reference to the activity so that custom row views can ask for a row refresh.
 */
package com.garbenor.waiqing.ui.offline;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 离线数据下载界面
 * 
 * @ClassName: OfflineActivity
 * 
 */
public class OfflineActivity extends BaseActivity implements View.OnClickListener {
	private OfflineManager mOfflineManager;

	@ViewInject(idString = "btDownLoad")
	View mButtonDownLoad;

	private Dialog mDialog;

	/**
	 * URLs currently selected in the dialog; showDialog refills it with every dialog item, and
	 * item clicks toggle entries in and out.
	 */
	private List<String> mUrlList;

	/**
	 * Only URLs that got a provider and whose handler was built without an exception have an
	 * entry; requestDownload and the callback silently skip any other URL.
	 */
	private HashMap<String, OfflineDataDownloadHandler> mMapUrlToDownloadHandler;

	/**
	 * The static callback class reaches the activity only through its mActivity field, which
	 * onDestroy nulls so that later requestUpdateUI calls do nothing.
	 */
	private OfflineActivityCallbackImpl mCallback;

	public OfflineActivity() {
		mOfflineManager = OfflineManager.getInstance();
		mUrlList = new ArrayList<String>();
		mMapUrlToDownloadHandler = new HashMap<String, OfflineDataDownloadHandler>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribes to the download event that onEventRunEnd and each row handler react to.
		addAndManageEventListener(OfflineManager.Event_DownloadOfflineData);
		// Injection has to run before mButtonDownLoad is dereferenced on the next line, otherwise
		// the field is still null.
		FinalActivity.initInjectedView(this);
		mButtonDownLoad.setOnClickListener(this);

		mCallback = new OfflineActivityCallbackImpl();
		mCallback.mActivity = this;

		LinearLayout layoutData = (LinearLayout) findViewById(R.id.viewOfflineData);
		LinearLayout offlineDataLayout = layoutData;
		// Rows appear in this group and list order.
		List<List<String>> groupList = new ArrayList<List<String>>();
		List<String> mGroup1 = new ArrayList<String>();
		mGroup1.add("/offline/downclient");
		mGroup1.add("/offline/downgoods");
		groupList.add(mGroup1);

		List<String> mGroup2 = new ArrayList<String>();
		mGroup2.add("/offline/downclientorder");
		groupList.add(mGroup2);

		List<String> mGroup3 = new ArrayList<String>();
		mGroup3.add("/offline/downpatrol");
		groupList.add(mGroup3);

		// groups after the first get a top margin before their first item
		boolean max = false;
		for (List<String> group : groupList) {
			for (String url : group) {
				OfflineDataDownloadUIProvider provider = OfflineManager.getInstance()
						.getOfflineDataDownloadUIProvider(url);
				// A URL without a registered provider gets no row and no handler.
				if (provider == null) {
					continue;
				}

				View view = null;

				// A custom provider may supply its own view; if it returns null, the default item
				// layout is used instead.
				if (provider instanceof OfflineDataDownloadUICustomProtocol) {
					view = ((OfflineDataDownloadUICustomProtocol) provider).getCustomView(this, mCallback);
				}
				if (view == null) {
					view = SystemUtils.inflate(this, R.layout.offline_download_data_item);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The flag is set after each group and consumed by the first row actually added.
				// Example: downclient and downgoods get no margin, while downclientorder gets
				// 15dp. If a group adds no rows, the flag carries over to the next group's first
				// row.
				if (max) {
					layoutParams.topMargin = WUtils.dipToPixel(15);
					max = false;
				}
				offlineDataLayout.addView(view, layoutParams);

				try {
					// The handler looks up child views by id, so a custom view lacking them throws
					// here; that row is still shown but gets no map entry.
					mMapUrlToDownloadHandler.put(url, new OfflineDataDownloadHandler(view, url, provider));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			max = true;
		}

		WUtils.initBottomTabUI(this);
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.offline_data;
		baseAttribute.mActivityLayoutId = R.layout.offline_activity;
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
		// Cleared after super so that custom views calling back later no longer reach this
		// activity.
		mCallback.mActivity = null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btDownLoad) {
			showDialog();
		} else if (id == R.id.btnDialogCancel) {
			dismissDialog();
		} else if (id == R.id.btnDialogDownload) {
			// With nothing selected the click is ignored, and the dialog stays open.
			if (mUrlList.size() > 0) {
				for (String url : mUrlList) {
					// force=true makes the handler request again even if that URL is already
					// downloading.
					requestDownload(url, true);
				}
				dismissDialog();
			}
		}
	}

	/**
	 * Assumes mDialog exists; it is called only from the dialog item clicks.
	 */
	private void checkDownloadList() {
		TextView textView = (TextView) mDialog.findViewById(R.id.btnDialogDownload);

		if (mUrlList.size() > 0) {
			textView.setClickable(true);
			textView.setTextColor(getResources().getColorStateList(R.color.selector_dialog_ok_btn_text_light_red));
		} else {
			textView.setClickable(false);
			textView.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	private void requestDownload(String url, boolean force) {
		OfflineDataDownloadHandler handler = mMapUrlToDownloadHandler.get(url);
		if (handler != null) {
			handler.requestDownload(force);
		}
	}

	/**
	 * One instance per row. It owns that row's views, URL and provider, and it is registered as a
	 * plugin to receive activity event ends.
	 */
	private class OfflineDataDownloadHandler implements View.OnClickListener, BaseActivity.OnActivityEventEndPlugin {

		View mBtnUpdate;
		ProgressBar mProgressBar;
		TextView mTextViewUpdate;
		TextView mTextViewName;
		TextView mTextViewTime;

		String mUrl;
		View mView;

		OfflineDataDownloadUIProvider mProvider;

		public OfflineDataDownloadHandler(View view, String url, OfflineDataDownloadUIProvider provider) {
			mUrl = url;
			mView = view;
			mProvider = provider;

			mTextViewName = (TextView) view.findViewById(R.id.tvName);
			mBtnUpdate = view.findViewById(R.id.viewUpdate);
			mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
			mTextViewUpdate = (TextView) view.findViewById(R.id.tvUpdate);
			mTextViewTime = (TextView) view.findViewById(R.id.tvTime);
			mBtnUpdate.setOnClickListener(this);

			mTextViewName.setText(provider.getName());
			registerPlugin(this);

			updateUI(true);
		}

		/**
		 * hasData=true derives the state from the manager: a time of 0 means never downloaded
		 * (download/downloading), otherwise update/updating plus the formatted time. hasData=false
		 * forces the "is new" state.
		 */
		private void updateUI(boolean hasData) {
			if (hasData) {
				long time = mOfflineManager.getDownloadDataTime(mUrl);
				if (time == 0) {
					if (mOfflineManager.isDownloading(mUrl)) {
						setStateDownLoading(mBtnUpdate, mProgressBar, mTextViewUpdate);
					} else {
						setStateDownLoad(mBtnUpdate, mProgressBar, mTextViewUpdate);
					}
					mTextViewTime.setText(R.string.offline_no_download);
				} else {
					if (mOfflineManager.isDownloading(mUrl)) {
						setStateUpdating(mBtnUpdate, mProgressBar, mTextViewUpdate);
					} else {
						setStateUpdate(mBtnUpdate, mProgressBar, mTextViewUpdate);
					}

					mTextViewTime.setText(getString(R.string.offline_recent_update_time,
							DateFormatUtils.formatBarsYMdHm(mOfflineManager.getDownloadDataTime(mUrl))));
				}
			} else {
				setStateIsNew(mBtnUpdate, mProgressBar, mTextViewUpdate);
				mTextViewTime.setText(getString(R.string.offline_recent_update_time,
						DateFormatUtils.formatBarsYMdHm(mOfflineManager.getDownloadDataTime(mUrl))));
			}

			// Lets a custom provider adjust its view after every state change.
			if (mProvider instanceof OfflineDataDownloadUICustomProtocol) {
				((OfflineDataDownloadUICustomProtocol) mProvider).onUpdateView(OfflineActivity.this, mView);
			}
		}

		@Override
		public void onClick(View view) {
			// A custom provider returning true consumes the click, so no download is requested.
			if (mProvider instanceof OfflineDataDownloadUICustomProtocol
					&& ((OfflineDataDownloadUICustomProtocol) mProvider).onUpdateBtnClicked(OfflineActivity.this, view)) {
				return;
			}
			requestDownload(false);
		}

		private void requestDownload(boolean force) {
			// A non-forced request is dropped while that URL is downloading; a forced one always
			// goes to the manager.
			if (force || !mOfflineManager.isDownloading(mUrl)) {
				mOfflineManager.requestDownload(mUrl, mProvider.getDownloadItemClass(), force);
				updateUI(true);
			}
		}

		@Override
		public void onActivityEventEnd(Event event) {
			if (event.isEventCode(OfflineManager.Event_DownloadOfflineData)) {
				String url = (String) event.getParamAtIndex(0);
				if (mUrl.equals(url)) {
					// Success passes false, so the row shows the unclickable "is new" state.
					// Failure passes true, so the row is re-derived from the manager.
					updateUI(!event.isSuccess());
				}
			}
		}
	};

	/**
	 * Each call builds a new Dialog, replacing mDialog. The selection list is cleared and refilled
	 * so that every listed item starts selected.
	 */
	protected void showDialog() {
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.offline_download_dialog);
		mDialog.findViewById(R.id.btnDialogCancel).setOnClickListener(this);
		mDialog.findViewById(R.id.btnDialogDownload).setOnClickListener(this);

		mUrlList.clear();
		LinearLayout viewData = (LinearLayout) mDialog.findViewById(R.id.viewData);

		for (Map.Entry<String, OfflineDataDownloadUIProvider> entry : OfflineManager.getInstance()
				.getOfflineDataDownloadUIProviders()) {
			if (entry.getValue().isShowDialogItem()) {
				View view = SystemUtils.inflate(this, R.layout.offline_download_dialog_item);
				final String url = entry.getKey();
				view.setTag(url);
				TextView textView = (TextView) view.findViewById(R.id.tvName);
				textView.setText(entry.getValue().getDialogName());
				mUrlList.add(url);
				viewData.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView imageView = (ImageView) v.findViewById(R.id.ivCheck);

						// Toggles the selection and its check icon, then re-enables or greys out
						// the download button.
						if (mUrlList.contains(url)) {
							mUrlList.remove(url);
							imageView.setImageResource(R.drawable.gen_icon_check);
						} else {
							mUrlList.add(url);
							imageView.setImageResource(R.drawable.gen_icon_check_s);
						}
						checkDownloadList();
					}
				});
			}
		}
		mDialog.show();

	}

	/**
	 * Does nothing if the dialog was never shown; mDialog is not cleared afterwards.
	 */
	protected void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);

		// Shows one failure toast for each failed download event, whatever its URL.
		if (event.isEventCode(OfflineManager.Event_DownloadOfflineData)) {
			if (!event.isSuccess()) {
				mToastManager.show(R.string.offline_download_fail);
			}
		}
	}

	/**
	 * Leaves clickability unchanged, as does setStateDownLoading, so a button made unclickable by
	 * setStateIsNew stays that way. Only setStateUpdate sets it clickable again.
	 */
	private void setStateDownLoad(View v, ProgressBar progressBar, TextView textView) {
		v.setBackgroundResource(R.drawable.btn_h60_blue);
		progressBar.setVisibility(View.GONE);
		textView.setText(R.string.offline_download);
		textView.setTextColor(getResources().getColor(R.color.white));
	}

	private void setStateUpdate(View v, ProgressBar progressBar, TextView textView) {
		v.setBackgroundResource(R.drawable.btn_h60_green);
		progressBar.setVisibility(View.GONE);
		textView.setText(R.string.offline_update);
		textView.setTextColor(getResources().getColor(R.color.white));
		v.setClickable(true);
	}

	private void setStateDownLoading(View v, ProgressBar progressBar, TextView textView) {
		v.setBackgroundResource(R.drawable.btn_h60_blue);
		progressBar.setVisibility(View.VISIBLE);
		textView.setText(R.string.offline_downloading);
		textView.setTextColor(getResources().getColor(R.color.white));
	}

	private void setStateUpdating(View v, ProgressBar progressBar, TextView textView) {
		v.setBackgroundResource(R.drawable.btn_h60_green);
		progressBar.setVisibility(View.VISIBLE);
		textView.setText(R.string.offline_updating);
		textView.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Removes the background and disables clicks; this is the state shown after a successful
	 * download event.
	 */
	private void setStateIsNew(View v, ProgressBar progressBar, TextView textView) {
		v.setBackgroundDrawable(null);
		progressBar.setVisibility(View.GONE);
		textView.setText(R.string.offline_isnew);
		textView.setTextColor(getResources().getColor(R.color.gray));
		v.setClickable(false);
	}

	/**
	 * Static so that it holds no implicit reference to the activity; it relies only on the
	 * mActivity field that onCreate sets and onDestroy clears.
	 */
	private static class OfflineActivityCallbackImpl extends OfflineActivityCallback {

		OfflineActivity mActivity;

		@Override
		public void requestUpdateUI(String url) {
			if (mActivity != null) {
				OfflineDataDownloadHandler handler = mActivity.mMapUrlToDownloadHandler.get(url);
				if (handler != null) {
					handler.updateUI(true);
				}
			}
		}
	};
}
