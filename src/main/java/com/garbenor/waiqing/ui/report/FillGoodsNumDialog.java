/*
 * A quantity-entry dialog for one goods item. It shows a title, a description and a unit price,
 * and pre-fills an edit box with the current count. The user can type a count or step it with plus
 * and minus, which go through GoodsCountHelper using the max and min bounds. OK stores the typed
 * text and marks the result accepted, while close marks it rejected, and both go through cancel(),
 * which hides the keyboard. Callers read getNum() and getResult() once the dialog is gone.
 */
package com.garbenor.waiqing.ui.report;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.goods.GoodsActivity;
import com.garbenor.waiqing.ui.report.goods.GoodsCountHelper;
import com.garbenor.waiqing.ui.report.goods.GoodsCountInputTextWatcher;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FillGoodsNumDialog extends Dialog implements View.OnClickListener{

	@ViewInject(idString="btnMinus")
	ImageView mIvMinus;
	@ViewInject(idString="btnPlus")
	ImageView mIvPlus;
	@ViewInject(idString="btnOK")
	TextView mBtnPositive;
	
	@ViewInject(idString="tvTitle")
	TextView mTextViewTitle;
	@ViewInject(idString="tvMessage")
	TextView mTextViewMessage;
	@ViewInject(idString="tvInfo")
	EditText mTvInfo;
	@ViewInject(idString="ivClose")
	ImageView mIvClose;
	@ViewInject(idString="tvPrice")
	TextView mTvPrice;
	
	/**
	 * Holds the constructor's num, which may be null or "0", until a button click replaces it with
	 * the helper's result or the typed text.
	 */
	private String mNum;
	
	public final int MAX_COUNT;
	public final int MIN_COUNT;
	/**
	 * Becomes true only through the OK button; the close icon, a touch outside and the back key
	 * all leave it false.
	 */
	boolean mIsResultOk = false;
	
	public FillGoodsNumDialog(Context context,String num,int maxCount,int minCount,String title,String price,String description) {
		super(context, R.style.dialog);
		
		mNum = num;
		MIN_COUNT = minCount;
		MAX_COUNT = maxCount;
		
		// The content view must be set before injection, because the ViewInject fields are looked
		// up under R.id.mLayout and every field use below depends on them.
		setContentView(R.layout.goods_adapter_fill_num);
		FinalActivity.initInjectedView(this, findViewById(R.id.mLayout));
		// A null or "0" count shows an empty box so the user can type without deleting a zero,
		// while mNum keeps the original value.
		if(num==null||num.equals("0")){
			num = "";
		}
		GoodsCountHelper.setInputType(mTvInfo);
		mTvInfo.setText(num);
		mTvInfo.setSelection(mTvInfo.getText().length());
		
		// Opens the keyboard with the dialog and resizes the window so the dialog stays above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTitle(title);
		setMessage(description);
		mTvPrice.setText(context.getString(R.string.select_goods_price, price));
				
		// The watcher is built with MAX_COUNT, and the override moves the caret back to the end
		// after every change, including text set by the plus and minus buttons.
		mTvInfo.addTextChangedListener(new GoodsCountInputTextWatcher(MAX_COUNT){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				mTvInfo.setSelection(s.length());
			}
		});
		
		mIvMinus.setOnClickListener(this);
		mIvPlus.setOnClickListener(this);
		mBtnPositive.setOnClickListener(this);
		mIvClose.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		
		// In client mode the price line is hidden.
		if(GoodsActivity.isClientMode()){
			mTvPrice.setVisibility(View.GONE);
		}
	}

	public FillGoodsNumDialog setMessage(CharSequence message){
		mTextViewMessage.setText(message);
		return this;
	}

	public FillGoodsNumDialog setMessage(int message){
		mTextViewMessage.setText(message);
		return this;
	}
	
	@Override
	public void cancel() {
		// Hides the keyboard before the window closes, because the dialog asked for it to be
		// always visible; touch-outside cancels also pass through here.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTvInfo.getWindowToken(), 0);
		super.cancel();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		mTextViewTitle.setText(title);
	}
	
	@Override
	public void show() {
		// Call after setTitle: an empty title hides the title view, and otherwise the message
		// drops to 16sp as secondary text.
		if(TextUtils.isEmpty(mTextViewTitle.getText())){
			mTextViewTitle.setVisibility(View.GONE);
		}else{
			mTextViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		}
		super.show();
	}
	
	@Override
	public void onClick(View v) {
		// Plus and minus start from the box's current text rather than mNum, so typed edits are
		// kept.
		if(v.getId()==R.id.btnPlus){
			mNum = GoodsCountHelper.add(mTvInfo.getText().toString(), MAX_COUNT);
		}else if(v.getId()==R.id.btnMinus){
			mNum = GoodsCountHelper.reduce(mTvInfo.getText().toString(), MIN_COUNT);
		}else if(v.getId()==R.id.btnOK){
			mNum = mTvInfo.getText().toString();
			mIsResultOk = true;
			cancel();
		}else if(v.getId()==R.id.ivClose){
			mIsResultOk = false;
			cancel();
		}
		// Runs for every click, writing mNum back into the box, OK and close included.
		mTvInfo.setText(mNum);
	}
	
	public String getNum(){
		return mNum;
	}
	
	public boolean getResult(){
		return mIsResultOk;
	}
}
