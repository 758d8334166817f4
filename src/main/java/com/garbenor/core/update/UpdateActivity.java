package com.garbenor.core.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.library.R;

/**
 * Offers the update (or, with "retry", the download again): downloading shows its progress and
 * may go on in the background; declining a required update ends the session.
 */
public class UpdateActivity extends BaseActivity implements EventManager.OnEventProgressListener,
		DialogInterface.OnClickListener {

	private UpdateInfo mInfo;
	private ProgressDialog mProgressDialog;
	private Event mDownloadEvent;

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mSetContentView = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInfo = (UpdateInfo) getIntent().getSerializableExtra("data");
		if (mInfo == null) {
			finish();
			return;
		}
		UpdateManager um = UpdateManager.getInstance();
		if (um.isDownloading(mInfo)) {
			showProgress();
			return;
		}
		String message = getIntent().getBooleanExtra("retry", false)
				? getString(R.string.update_retry_content)
				: getString(R.string.update_last_version, mInfo.ver) + "\n"
						+ getString(R.string.update_content, "\n" + mInfo.content);
		String positive = getIntent().getBooleanExtra("retry", false) ? getString(R.string.retry)
				: getString(R.string.update_download);
		Dialog d = um.showUpdateInfoDialog(this, positive, getString(R.string.update_next_time), message, null, this);
		d.setCancelable(false);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			UpdateManager.getInstance().setIsDownloadBackground(false);
			mDownloadEvent = UpdateManager.getInstance().doDownload(mInfo);
			showProgress();
		} else {
			if (mInfo.is_must) {
				pushEvent(EventCode.LoginActivityLaunched);
			} else {
				UpdateManager.getInstance().resetCheckTime();
			}
			finish();
		}
	}

	private void showProgress() {
		mEventManager.addEventProgressListener(this);
		mEventManager.addEventListener(EventCode.HTTP_Download, mDownloadEndListener);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setMessage(getString(R.string.update_progress));
		mProgressDialog.setCancelable(false);
		if (!mInfo.is_must) {
			mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.update_background),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UpdateManager.getInstance().setIsDownloadBackground(true);
							finish();
						}
					});
		}
		mProgressDialog.show();
	}

	private final EventManager.OnEventListener mDownloadEndListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			finish();
		}
	};

	@Override
	public void onEventProgress(Event event, int progress) {
		if (event.isEventCode(EventCode.HTTP_Download) && mProgressDialog != null
				&& (mDownloadEvent == null || mDownloadEvent == event)) {
			mProgressDialog.setProgress(progress);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEventManager.removeEventProgressListener(this);
		mEventManager.removeEventListener(EventCode.HTTP_Download, mDownloadEndListener);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
