/*
 * Fills a header row that has a left and a right text view. The constructor stores resource ids
 * and a click listener. onAttachActivity finds the two views, then applies each id that is
 * non-zero and the listener if present. The public setters can change the header later, but they
 * use the views found on attach, so they need attach to have run first.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.common_module.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class StaffCommonHeaderPlugin extends ActivityPlugin<BaseActivity>{
	
	@ViewInject(idString="tvLeft")
	TextView mTextViewLeft;
	@ViewInject(idString="tvRight")
	TextView mTextViewRight;
	
	/**
	 * A value of 0 means not set, and onAttachActivity skips it.
	 */
	private int mStrLeftId;
	private int mStrRightId;
	private int mRightColorId;
	private int mRightImageId;
	
	private View.OnClickListener mListener;
	
	/**
	 * All ids stay 0 and the listener stays null, so attaching only looks up the views, and
	 * callers set content through the setters.
	 */
	public StaffCommonHeaderPlugin(){
		
	}
	
	public StaffCommonHeaderPlugin(int leftStringId,int rightStringId,
			int rightColorId,int rightImageId , View.OnClickListener listener) {
		mStrLeftId = leftStringId;
		mStrRightId = rightStringId;
		mRightColorId = rightColorId;
		mRightImageId = rightImageId;
		mListener = listener;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		// The views are looked up before the setters below run, because every setter writes to
		// these fields.
		mTextViewLeft = (TextView) activity.findViewById(R.id.tvLeft);
		mTextViewRight = (TextView) activity.findViewById(R.id.tvRight);
		
		if(mStrLeftId != 0){
			setLeftText(mStrLeftId);
		}
		
		if(mStrRightId != 0){
			setRightText(mStrRightId);
		}
		
		if(mRightColorId != 0){
			setRightTextColor(mRightColorId);
		}
		
		if(mRightImageId != 0){
			setRightTextImage(mRightImageId);
		}
		
		if(mListener != null){
			setRightTextClickListener(mListener);
		}
		
	}
	/**
	 * 设置左侧字符串
	 * @param stringId
	 */
	public void setLeftText(int stringId){
		// Resolves the string through mActivity, so it is usable only after the plugin is
		// attached.
		setLeftText(mActivity.getString(stringId));
	}
	/**
	 * 设置左侧字符串
	 * @param str
	 */
	public void setLeftText(String str){
		mTextViewLeft.setText(str);
	}
	/**
	 * 设置右侧内容(字符串)
	 * @param stringId
	 */
	public void setRightText(int stringId){
		setRightText(mActivity.getString(stringId));
	}
	/**
	 * 设置右侧内容(字符串)
	 * @param str
	 */
	public void setRightText(String str){
		mTextViewRight.setText(str);
	}
	/**
	 * 设置右侧内容的颜色
	 * @param colorId
	 */
	public void setRightTextColor(int colorId){
		// Resolves the color id through the attached activity's resources before setting it.
		mTextViewRight.setTextColor(mActivity.getResources().getColor(colorId));
	}
	/**
	 * 设置右侧内容的图片(右边)
	 * @param drawableId
	 */
	public void setRightTextImage(int drawableId){
		// 18 dp is converted to pixels for the current screen density. Zeros for the other sides
		// clear any left, top or bottom drawable.
		mTextViewRight.setCompoundDrawablePadding(SystemUtils.dipToPixel(mActivity, 18));
		mTextViewRight.setCompoundDrawablesWithIntrinsicBounds(0,0,drawableId,0);
	}
	
	/**
	 * The same as the id form, but it takes a ready Drawable. Nulls clear the other sides.
	 */
	public void setRightTextImage(Drawable drawable){
		mTextViewRight.setCompoundDrawablePadding(SystemUtils.dipToPixel(mActivity, 18));
		mTextViewRight.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
	}
	
	/**
	 * 设置右侧内容的点击监听
	 * @param listener
	 */
	public void setRightTextClickListener(View.OnClickListener listener){
		mTextViewRight.setOnClickListener(listener);
	}
	
	/**
	 * Returns the view found on attach, which is null before onAttachActivity.
	 */
	public TextView getLeftTextView(){
		return mTextViewLeft;
	}
	
	public TextView getRightTextView(){
		return mTextViewRight;
	}

}
