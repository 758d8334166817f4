/*
 * Supplies the list row for an editable quantity, with a name, a count field and plus and minus
 * buttons, for InfoItemAdapter. getView binds an InfoItem to the row, marks the name with a red
 * prefix or the count in red when the item's data context flags an error, and attaches a fresh
 * MyTextWatcher. Typed edits and plus or minus taps all end in the watcher, which writes the text
 * back to InfoItem.mInfo and notifies the OnCountChangeListener. MIN_COUNT and MAX_COUNT bound the
 * value through GoodsCountHelper and the watcher's superclass.
 */
package com.garbenor.waiqing.ui.report;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.goods.GoodsCountHelper;
import com.garbenor.waiqing.ui.report.goods.GoodsCountInputTextWatcher;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NumberViewProvider implements InfoItemAdapter.FillItemViewProvider,Version2ViewWrapperProvider.Version2SperatorProvider,View.OnClickListener{
	
	public interface OnCountChangeListener{
		public void onCountChange(InfoItemAdapter.InfoItem imi);
	}
	private String mName;
	private boolean mNameShowNum;
	private OnCountChangeListener listener;
	/**
	 * Lower bound, used both by the minus button and as the fallback when the field is emptied.
	 */
	private final int MIN_COUNT;
	private final int MAX_COUNT;
	
	public NumberViewProvider(OnCountChangeListener listener){
		// Defaults to a range of 0 to 99999.
		this(listener, 0, 99999);
	}
	
	public NumberViewProvider(OnCountChangeListener listener,int min,int max){
		this.listener = listener;
		this.MIN_COUNT = min;
		this.MAX_COUNT = max;
	}
	
	public NumberViewProvider setName(String name){
		this.mName = name;
		return this;
	}
	
	public NumberViewProvider setNameShowNum(boolean nameShowNum){
		this.mNameShowNum = nameShowNum;
		return this;
	}
	
	/**
	 * One watcher per binding, tied to a single InfoItem, so edits always land in the item the row
	 * currently shows.
	 */
	class MyTextWatcher extends GoodsCountInputTextWatcher{
		EditText mEditText;
		InfoItemAdapter.InfoItem mMenu;
		TextView mTvNum;
		public MyTextWatcher(EditText edt,int max,InfoItemAdapter.InfoItem menu,TextView textViewNum){
			super(max);
			this.mEditText = edt;
			this.mMenu = menu;
			this.mTvNum = textViewNum;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
				String str = s.toString();
				// An emptied field is refilled with MIN_COUNT; replacing s fires the watchers
				// again, and that second pass sees non-empty text and ends normally.
				if(TextUtils.isEmpty(str)){
					str = String.valueOf(MIN_COUNT);
					s.replace(0, s.length(), str);
				}
				if(mNameShowNum){
					mTvNum.setText(str);
				}
				mEditText.setTextColor(WUtils.getColor(R.color.normal_black));
				// Stores the text into the item, so mInfo holds whatever the field last showed.
				mMenu.mInfo = str;
				if(listener != null){
					listener.onCountChange(mMenu);
				}
		}
		
	}
	
	/**
	 * Fields are bound by FinalActivity.initInjectedView, which matches each idString to a view id
	 * in goods_adapter_edit_count.
	 */
	protected static class ViewHolder{
		@ViewInject(idString="tvName")
		TextView mTextViewName;
		@ViewInject(idString="tvInfo")
		EditText mTextViewInfo;
		@ViewInject(idString="btnPlus")
		ImageView mImageViewPlus;
		@ViewInject(idString="btnMinus")
		ImageView mImageViewMinus;
		@ViewInject(idString="tvNum")
		TextView mTextViewNum;
		@ViewInject(idString="viewNum")
		View mViewNum;
	}

	@Override
	public View getView(int position, InfoItemAdapter.InfoItem imi, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		ViewHolder holder;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.goods_adapter_edit_count);
			holder = new ViewHolder();
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
			GoodsCountHelper.setInputType(holder.mTextViewInfo);//设置edittext的输入类型
			Context context = parent.getContext();
			// Inside a FillActivity the field is handed to its list EditText helper and hides the
			// keyboard on outside taps; other hosts get neither.
			if(context instanceof FillActivity){
				FillActivity activity = (FillActivity) context;
				activity.getEditTextInListViewHelper().manageEditText(holder.mTextViewInfo);
				activity.registerEditTextForClickOutSideHideIMM(holder.mTextViewInfo);
			}
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(mNameShowNum){
			SystemUtils.setTextColorResId(holder.mTextViewName, R.color.must_fit_light);
			holder.mTextViewNum.setVisibility(View.VISIBLE);
			holder.mTextViewNum.setText(imi.mInfo);
		}else{
			SystemUtils.setTextColorResId(holder.mTextViewName, R.color.normal_black);
			holder.mTextViewNum.setVisibility(View.GONE);
		}
		
		// A name set on the provider overrides each item's own name.
		CharSequence text = mName;
		if(TextUtils.isEmpty(text)){
			text = imi.mName;
		}
		
		// An mExtra that is a SpannableStringBuilder is put before the name and takes precedence
		// over any "error" text.
		if(imi.mExtra != null && imi.mExtra instanceof SpannableStringBuilder){
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append((SpannableStringBuilder)imi.mExtra);
			ssb.append(text);
			holder.mTextViewName.setText(ssb);
		}else{
			if(imi.mDataContext != null){
				String error = (String) imi.mDataContext.getValue("error");
				if(TextUtils.isEmpty(error) == false){
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					ssb.append(buildItemError(error)).append(text);
					holder.mTextViewName.setText(ssb);
				}else{
					holder.mTextViewName.setText(text);
				}
			}else{
				holder.mTextViewName.setText(text);
			}
		}
		
		// Items in delete mode hide the whole counter block.
		if(imi.mIsShowDel){
			holder.mViewNum.setVisibility(View.GONE);
		}else{
			holder.mViewNum.setVisibility(View.VISIBLE);
		}
		
		// Without the count badge, the item's own name color replaces the normal_black set above.
		if(!mNameShowNum){
			SystemUtils.setTextColorResId(holder.mTextViewName, imi.mNameColorResId);
		}
		// Removes the watcher left by the previous binding of this recycled row; otherwise setText
		// below would write this item's value into the old item and notify for it.
		TextWatcher tw = (TextWatcher) holder.mTextViewInfo.getTag(R.id.tvInfo);
		if(tw != null){
			holder.mTextViewInfo.removeTextChangedListener(tw);
		}
		if(imi.mDataContext != null){
			// The count turns red when it equals error_num; a missing error_num defaults to -1.
			double error = imi.mDataContext.getDoubleValue("error_num", -1);
			double value = WUtils.safeParseDouble(imi.mInfo.toString());
			if(error==value){
				holder.mTextViewInfo.setTextColor(WUtils.getColor(R.color.red_light));
			}else{
				holder.mTextViewInfo.setTextColor(WUtils.getColor(R.color.normal_black));
			}
			
		}
		// The text is set before the new watcher is attached, so binding a row does not fire
		// onCountChange.
		holder.mTextViewInfo.setText(imi.mInfo);
		holder.mTextViewInfo.setTag(imi);
		tw = new MyTextWatcher(holder.mTextViewInfo, MAX_COUNT, imi, holder.mTextViewNum);
		holder.mTextViewInfo.addTextChangedListener(tw);
		holder.mTextViewInfo.setTag(R.id.tvInfo, tw);
		if(adapter.isEnable()){
			holder.mImageViewPlus.setOnClickListener(this);
			holder.mImageViewMinus.setOnClickListener(this);
			holder.mTextViewInfo.setEnabled(true);
		}else{
			holder.mImageViewPlus.setOnClickListener(null);
			holder.mImageViewMinus.setOnClickListener(null);
			holder.mTextViewInfo.setEnabled(false);
		}
		// The buttons carry the item and the holder, so the one shared onClick can find the field
		// to update.
		holder.mImageViewMinus.setTag(imi);
		holder.mImageViewMinus.setTag(R.id.tvInfo,holder);
		holder.mImageViewPlus.setTag(imi);
		holder.mImageViewPlus.setTag(R.id.tvInfo,holder);
		return convertView;
	}

	@Override
	public boolean isAllSeperator() {
		return false;
	}

	@Override
	public boolean isBottomLine() {
		return true;
	}

	@Override
	public boolean isTopGraySeperator() {
		return false;
	}

	@Override
	public Version2ViewWrapperProvider.BottomGraySeperatorType getBottomGraySeperator() {
		return Version2ViewWrapperProvider.BottomGraySeperatorType.UnKnow;
	}

	@Override
	public void onClick(View v) {
		// setText triggers this row's MyTextWatcher, which stores the value again and notifies the
		// listener.
		if(v.getId() == R.id.btnPlus){
			InfoItemAdapter.InfoItem imi = (InfoItemAdapter.InfoItem) v.getTag();
			ViewHolder holder = (ViewHolder) v.getTag(R.id.tvInfo);
			String count = holder.mTextViewInfo.getText().toString();
			imi.mInfo = GoodsCountHelper.add(count, MAX_COUNT);
			holder.mTextViewInfo.setText(imi.mInfo);
		}else if(v.getId() == R.id.btnMinus){
			InfoItemAdapter.InfoItem imi = (InfoItemAdapter.InfoItem) v.getTag();
			ViewHolder holder = (ViewHolder) v.getTag(R.id.tvInfo);
			String count = holder.mTextViewInfo.getText().toString();
			imi.mInfo = GoodsCountHelper.reduce(count, MIN_COUNT);
			holder.mTextViewInfo.setText(imi.mInfo);
		}
	}
	
	/**
	 * Wraps the message in brackets and colors the whole span red, for example "short" becomes a
	 * red "[short]".
	 */
	static SpannableStringBuilder buildItemError(String error){
		SpannableStringBuilder ssb = new SpannableStringBuilder("[");
		ssb.append(error);
		ssb.append("]");
		ssb.setSpan(new ForegroundColorSpan(WUtils.getColor(R.color.red)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

}
