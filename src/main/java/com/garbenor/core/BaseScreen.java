package com.garbenor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * What an activity shows around its content: the title bar (title, back button, buttons on the
 * right), the progress dialog, yes/no dialogs and the fail / no-result views of the content.
 */
public abstract class BaseScreen {

	protected final Activity mActivity;
	protected final Context mContext;
	protected final BaseActivity.BaseAttribute mBaseAttribute;

	protected RelativeLayout mViewTitle;
	protected TextView mTextViewTitle;
	protected TextView mTextViewSubTitle;
	protected View mButtonBack;
	protected View mViewTitleRight;

	private Creator<Void, View> mViewTitleRightParentProvider;
	private ProgressDialog mXProgressDialog;
	private int mXProgressCount;
	private boolean mIsXProgressFocusable;
	private ContentStatusViewProvider mContentStatusViewProvider;
	private InterfaceHelper<Object> mInterfaceHelper;

	public BaseScreen(Activity activity, BaseActivity.BaseAttribute baseAttribute) {
		mActivity = activity;
		mContext = activity;
		mBaseAttribute = baseAttribute;
	}

	/**
	 * Sets the activity's content and title bar up.
	 */
	protected abstract void onCreate();

	/**
	 * Sets the screen up for an activity that is not a BaseActivity (an activity group).
	 */
	public final void create() {
		onCreate();
	}

	public void onPostCreate() {
	}

	public void onDestroy() {
		dismissAllXProgressDialog();
	}

	public BaseActivity.BaseAttribute getBaseAttribute() {
		return mBaseAttribute;
	}

	public Context getDialogContext() {
		Activity a = mActivity;
		while (a.getParent() != null) {
			a = a.getParent();
		}
		return a;
	}

	public String getString(int resId) {
		return mContext.getString(resId);
	}

	public InterfaceHelper<Object> getInterfaceHelper() {
		if (mInterfaceHelper == null) {
			mInterfaceHelper = new InterfaceHelper<Object>();
		}
		return mInterfaceHelper;
	}

	// ---- title

	/**
	 * Fills the title bar: back button (when asked for) and the title text.
	 */
	public void initTitle() {
		if (mViewTitle == null) {
			return;
		}
		String title = mBaseAttribute.mTitleText;
		if (title == null && mBaseAttribute.mTitleTextStringId != 0) {
			title = getString(mBaseAttribute.mTitleTextStringId);
		}
		mTextViewTitle = onCreateTitleTextView(title == null ? "" : title);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mViewTitle.addView(mTextViewTitle, lp);
		if (mBaseAttribute.mAddBackButton) {
			mButtonBack = onCreateTitleBackButton();
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.onBackPressed();
				}
			});
			mViewTitle.addView(mButtonBack, onCreateBackButtonLayoutParams());
		}
	}

	public TextView onCreateTitleTextView(String text) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setTextColor(Color.WHITE);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setMaxWidth(XApplication.getScreenWidth() * 2 / 3);
		return tv;
	}

	public View onCreateTitleBackButton() {
		TextView tv = new TextView(mContext);
		tv.setText(R.string.back);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		int p = SystemUtils.dipToPixel(mContext, 10);
		tv.setPadding(p, 0, p, 0);
		return tv;
	}

	public RelativeLayout.LayoutParams onCreateBackButtonLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		return lp;
	}

	/**
	 * A smaller line under the title (made once).
	 */
	public TextView addSubTitle() {
		if (mTextViewSubTitle == null && mViewTitle != null && mTextViewTitle != null) {
			mViewTitle.removeView(mTextViewTitle);
			android.widget.LinearLayout ll = new android.widget.LinearLayout(mContext);
			ll.setOrientation(android.widget.LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);
			ll.addView(mTextViewTitle);
			mTextViewSubTitle = new TextView(mContext);
			mTextViewSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mTextViewSubTitle.setTextColor(mTextViewTitle.getCurrentTextColor());
			mTextViewSubTitle.setSingleLine();
			ll.addView(mTextViewSubTitle);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mViewTitle.addView(ll, lp);
		}
		return mTextViewSubTitle;
	}

	public void setTitle(CharSequence title) {
		if (mTextViewTitle != null) {
			mTextViewTitle.setText(title);
		}
	}

	public RelativeLayout getViewTitle() {
		return mViewTitle;
	}

	public TextView getTextViewTitle() {
		return mTextViewTitle;
	}

	public View getButtonBack() {
		return mButtonBack;
	}

	public View getViewTitleRight() {
		return mViewTitleRight;
	}

	/**
	 * Buttons for the title's right go to the provider instead of this screen's title bar.
	 */
	public void setViewTitleRightParentProvider(Creator<Void, View> provider) {
		mViewTitleRightParentProvider = provider;
	}

	public int getTitleRightTextButtonTopMargin() {
		return 0;
	}

	public int getTitleRightTextButtonRightMargin() {
		return SystemUtils.dipToPixel(mContext, 10);
	}

	public int getTitleRightImageButtonTopMargin() {
		return 0;
	}

	public int getTitleRightImageButtonRightMargin() {
		return 0;
	}

	public View createTitleRightTextButton(int strId) {
		TextView tv = new TextView(mContext);
		tv.setText(strId);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	public View createTitleRightImageButton(int resId) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(resId);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setMinimumWidth(SystemUtils.dipToPixel(mContext, 48));
		return iv;
	}

	public View addTextButtonInTitleRight(int strId) {
		View v = createTitleRightTextButton(strId);
		return addViewInTitleRight(v, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT,
				getTitleRightTextButtonTopMargin(), getTitleRightTextButtonRightMargin());
	}

	public View addImageButtonInTitleRight(int resId) {
		View v = createTitleRightImageButton(resId);
		return addViewInTitleRight(v, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT,
				getTitleRightImageButtonTopMargin(), getTitleRightImageButtonRightMargin());
	}

	public View addViewInTitleRight(View v, int width, int height, int topMargin, int rightMargin) {
		mViewTitleRight = v;
		if (mViewTitleRightParentProvider != null) {
			mViewTitleRightParentProvider.createObject(v);
			return v;
		}
		if (mViewTitle != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.topMargin = topMargin;
			lp.rightMargin = rightMargin;
			mViewTitle.addView(v, lp);
		}
		return v;
	}

	// ---- progress dialog

	/**
	 * Counted: each show needs a dismiss before the dialog goes.
	 */
	public void showXProgressDialog(String text) {
		++mXProgressCount;
		if (mActivity.isFinishing()) {
			return;
		}
		if (mXProgressDialog == null) {
			mXProgressDialog = new ProgressDialog(getDialogContext());
			mXProgressDialog.setCanceledOnTouchOutside(false);
		}
		mXProgressDialog.setCancelable(!mIsXProgressFocusable);
		mXProgressDialog.setMessage(text == null ? "" : text);
		if (!mXProgressDialog.isShowing()) {
			try {
				mXProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isXProgressDialogShowing() {
		return mXProgressDialog != null && mXProgressDialog.isShowing();
	}

	public void setXProgressText(String text) {
		if (mXProgressDialog != null) {
			mXProgressDialog.setMessage(text);
		}
	}

	public void dismissXProgressDialog() {
		if (mXProgressCount > 0) {
			--mXProgressCount;
		}
		if (mXProgressCount == 0) {
			dismissAllXProgressDialog();
		}
	}

	public void dismissAllXProgressDialog() {
		mXProgressCount = 0;
		if (mXProgressDialog != null && mXProgressDialog.isShowing()) {
			try {
				mXProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A focusable progress dialog can't be cancelled with the back key.
	 */
	public void setIsXProgressFocusable(boolean focusable) {
		mIsXProgressFocusable = focusable;
	}

	// ---- dialogs

	public Dialog createYesNoDialog(Context context, String yes, String no, String msg, int iconId,
			String title, DialogInterface.OnClickListener onclickListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(yes, onclickListener);
		if (no != null) {
			b.setNegativeButton(no, onclickListener);
		}
		if (title != null) {
			b.setTitle(title);
		}
		if (iconId != 0) {
			b.setIcon(iconId);
		}
		return b.create();
	}

	public Dialog showYesNoDialog(String yes, String no, String msg, int iconId, String title,
			DialogInterface.OnClickListener listener) {
		Dialog d = createYesNoDialog(getDialogContext(), yes, no, msg, iconId, title, wrap(listener));
		d.show();
		return d;
	}

	public Dialog showYesNoDialog(int yesId, int noId, int msgId, DialogInterface.OnClickListener listener) {
		return showYesNoDialog(yesId, noId, getString(msgId), listener);
	}

	public Dialog showYesNoDialog(int yesId, int noId, String msg, DialogInterface.OnClickListener listener) {
		return showYesNoDialog(getString(yesId), noId == 0 ? null : getString(noId), msg, 0, null, listener);
	}

	public Dialog showYesNoDialog(int yesId, int noId, int msgId, int titleId, DialogInterface.OnClickListener listener) {
		return showYesNoDialog(getString(yesId), noId == 0 ? null : getString(noId), getString(msgId), 0,
				titleId == 0 ? null : getString(titleId), listener);
	}

	/**
	 * With no listener a button just closes the dialog.
	 */
	private static DialogInterface.OnClickListener wrap(DialogInterface.OnClickListener l) {
		if (l != null) {
			return l;
		}
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	}

	// ---- content status

	public ContentStatusViewProvider getContentStatusViewProvider() {
		if (mContentStatusViewProvider == null) {
			mContentStatusViewProvider = new SimpleContentStatusViewProvider(mActivity);
		}
		return mContentStatusViewProvider;
	}

	public void setContentStatusViewProvider(ContentStatusViewProvider provider) {
		mContentStatusViewProvider = provider;
	}

	public void showFailView() {
		getContentStatusViewProvider().showFailView();
	}

	public void hideFailView() {
		getContentStatusViewProvider().hideFailView();
	}

	public void setFailText(CharSequence text) {
		getContentStatusViewProvider().setFailText(text);
	}

	public void showNoResultView() {
		getContentStatusViewProvider().showNoResultView();
	}

	public void hideNoResultView() {
		getContentStatusViewProvider().hideNoResultView();
	}

	public void setNoResultTextId(int resId) {
		getContentStatusViewProvider().setNoResultText(getString(resId));
	}

	/**
	 * Tells the user the network is not reachable.
	 */
	public void showNetworkErrorTip() {
		ToastManager.getInstance().show(R.string.toast_disconnect);
	}

	protected FrameLayout.LayoutParams createContentStatusLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}
}
