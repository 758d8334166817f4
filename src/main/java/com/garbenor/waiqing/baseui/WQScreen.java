/*
 * Customizes the ActivityScreen title bar from theme attributes and sets up status-bar handling
 * for each screen. The constructor clears the window background, creates a
 * TranslucentStatusBarManager that the manager's static registry keeps, reads the Title style, and
 * requests a back button only for top-level activities. The create and margin overrides shape the
 * title's back, text and image buttons. onPostCreate marks the title for offline mode before
 * loading plugins.
 */
package com.garbenor.waiqing.baseui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.im.IMConfigManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.PluginManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.PaddingDrawableWrapper;
import com.garbenor.waiqing_core.R;

import eu.inmite.android.gridwichterle.views.GridOverlay;

public class WQScreen extends ActivityScreen{

	private int mTitleBgId;
	private int mBackBtnResId;
	private int mTextColor;
	
	public interface OfflineKeepTitle{
		
	}
	
	public WQScreen(Activity activity, BaseActivity.BaseAttribute baseAttribute) {
		super(activity, baseAttribute);
		
		activity.getWindow().setBackgroundDrawable(null);
		
		// The result is not kept here, because the constructor stores itself in the manager's
		// static registry, where getInstance finds it later.
		new TranslucentStatusBarManager(activity);
		
		getStyleAttributes();
		
		if(activity.getParent() == null){
			baseAttribute.mAddBackButton = true;
		}
		
		// Only in debug builds: a grid overlay appears when the show_grid setting is on, and it
		// defaults to off.
		if(SystemUtils.isDebug()){
			if(IMConfigManager.getInstance().isNotify("show_grid", false)){
				GridOverlay.show(activity);
			}
		}
	}
	
	/**
	 * Reads the theme's Title style. A title background of 0 means none, and initTitle then skips
	 * it. The back icon falls back to nav2_btn_back and the text color to the title_color
	 * resource. The TypedArray is recycled once read.
	 */
	private void getStyleAttributes(){
		Activity activity = mActivity;
		TypedArray ta = activity.getTheme().obtainStyledAttributes(null, R.styleable.Title, 0, 0);
		mTitleBgId  = ta.getResourceId(R.styleable.Title_titleBg, 0);
		mBackBtnResId = ta.getResourceId(R.styleable.Title_backBtnBg, R.drawable.nav2_btn_back);
		mTextColor = ta.getColor(R.styleable.Title_titleTextColor, activity.getResources().getColor(R.color.title_color));
		ta.recycle();
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		if(mViewTitle != null && mTitleBgId != 0){
			mViewTitle.setBackgroundResource(mTitleBgId);
		}
	}

	@Override
	public TextView onCreateTitleTextView(String text) {
		TextView tv = super.onCreateTitleTextView(text);
		tv.setTextColor(mTextColor);
		WUtils.setTextViewBold(tv);
		return tv;
	}
	
	@Override
	public View onCreateTitleBackButton() {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(mBackBtnResId);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		// Right padding of 14dp and a 50dp minimum width widen the tap area, and the icon stays
		// centered in the space that remains.
		iv.setPadding(0, 0, WUtils.dipToPixel(14), 0);
		iv.setMinimumWidth(WUtils.dipToPixel(50));
		return iv;
	}
	
	@Override
	public RelativeLayout.LayoutParams onCreateBackButtonLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return params;
	}
	
	/**
	 * Wraps the drawable in 10dp padding, with the right side reduced by the screen's right
	 * margin; with WQScreen's 7dp margin at density 2 that is 20 - 14 = 6 pixels.
	 */
	public static void setTitleRightTextButtonBg(View v,BaseScreen screen,int res){
		PaddingDrawableWrapper pd = new PaddingDrawableWrapper(null)
				.setPadding(WUtils.dipToPixel(10), WUtils.dipToPixel(10), 
						WUtils.dipToPixel(10) - screen.getTitleRightTextButtonRightMargin(), WUtils.dipToPixel(10))
						.setWrappedDrawable(res);
		WUtils.setViewBackground(v, pd);
	}
	
	public static void setTitleBackButtonText(BaseScreen screen,int strId,int colorId){
		// Requires the screen's back button to be a TextView; the cast throws otherwise.
		TextView tv = (TextView) screen.getButtonBack();
		tv.setText(strId);
		tv.setTextColor(WUtils.getColor(colorId));
	}
	
	public View createTitleRightTextButton(int strId) {
		TextView tv = (TextView) super.createTitleRightTextButton(strId);
		// The same right margin is taken off the 18dp right padding, so at density 2 the text gets
		// 36 pixels on the left and 36 - 14 = 22 on the right.
		int rightTerm = getTitleRightTextButtonRightMargin();
		setTitleRightTextButtonBg(tv, this, R.drawable.shape_blue_round_btn);
		tv.setPadding(SystemUtils.dipToPixel(mContext, 18), 0,
				SystemUtils.dipToPixel(mContext, 18) - rightTerm, 0);
		return tv;
	}

	public int getTitleRightTextButtonTopMargin() {
		return 0;
	}

	public int getTitleRightTextButtonRightMargin() {
		return SystemUtils.dipToPixel(mContext, 7);
	}
	
	@Override
	public int getTitleRightImageButtonTopMargin() {
		return 0;
	}

	@Override
	public int getTitleRightImageButtonRightMargin() {
		return 0;
	}

	@Override
	public View createTitleRightImageButton(int resId) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(resId);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setPadding(WUtils.dipToPixel(12), 0, 0, 0);
		iv.setMinimumWidth(WUtils.dipToPixel(50));
		return iv;
	}
	
	@Override
	public View addImageButtonInTitleRight(int resId) {
		View iv = createTitleRightImageButton(resId);
		// The button fills the title's height, with the zero top and right margins the two margin
		// overrides return.
		return addViewInTitleRight(iv,RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT,
				getTitleRightImageButtonTopMargin(),getTitleRightImageButtonRightMargin());
	}

	@Override
	public Dialog createYesNoDialog(Context context, String yes, String no,
			String msg, int iconId, String title,
			DialogInterface.OnClickListener onclickListener) {
		// The negative button and the title are added only when given, so a null no yields a
		// single-button dialog.
		XDialog dialog = new XDialog(context);
		dialog.setMessage(msg)
			.setPositiveButton(yes, onclickListener);
		if(no != null){
			dialog.setNegativeButton(no, onclickListener);
		}
		if(title != null){
			dialog.setTitle(title);
		}
		return dialog;
	}

	@Override
	public void onPostCreate() {
		super.onPostCreate();
		
		// In offline mode the title gets the offline marker unless the activity implements
		// OfflineKeepTitle; the contains check keeps a repeated call from adding the marker twice.
		if(WUtils.isOfflineMode(mActivity) && mTextViewTitle != null){
			if(!(mActivity instanceof OfflineKeepTitle)){
				if(!String.valueOf(mTextViewTitle.getText()).contains(getString(R.string.offline))){
					WUtils.setOfflineTitle(mTextViewTitle);
				}
			}
		}
		
		// Plugins load last, after the title has been adjusted.
		PluginManager.loadPlugin(mActivity);
	}
}
