/*
 * Numeric input with minus and plus buttons that keeps its text under a ceiling and never leaves
 * it empty. Button clicks rewrite the text through GoodsCountHelper with the matching bound. Every
 * text change, including those from the buttons, runs through afterTextChanged, which validates
 * decimals, refills an empty field with the minimum and trims values above the maximum.
 */
package com.garbenor.waiqing.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.goods.GoodsCountHelper;
import com.garbenor.waiqing.utils.WUtils;

public class NumberEditorView extends FrameLayout implements View.OnClickListener,TextWatcher{
	
	private EditText mEditText;
	private int mMaxNum = 99999;//最大 可以输入数
	private int mMinNum;//最小 可以输入的数

	public NumberEditorView(Context context) {
		super(context);
		init(context);
	}

	public NumberEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_number_editor, this);
		mEditText = (EditText) findViewById(R.id.tvInfo);
		GoodsCountHelper.setInputType(mEditText);
		mEditText.addTextChangedListener(this);
		findViewById(R.id.btnMinus).setOnClickListener(this);
		findViewById(R.id.btnPlus).setOnClickListener(this);
		// This runs before any setMinNumber call, so the starting text is always 0; setting it
		// also triggers afterTextChanged.
		mEditText.setText(String.valueOf(mMinNum));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnMinus) {
			mEditText.setText(GoodsCountHelper.reduce(SystemUtils.getTrimText(mEditText), mMinNum));
		} else if (id == R.id.btnPlus) {
			mEditText.setText(GoodsCountHelper.add(SystemUtils.getTrimText(mEditText), mMaxNum));
		}
	}
	
	public EditText getEditText() {
		return mEditText;
	}
	
	/**
	 * Changes only the bound; the shown text is not updated until the next empty-field fallback or
	 * minus click.
	 */
	public void setMinNumber(int minNum) {
		mMinNum = minNum;
	}
	
	public void setMaxNumber(int maxNum) {
		mMaxNum = maxNum;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		try{
			WUtils.checkNumberDecimalValid(s);
			WUtils.checkNumberDecimalDigit(s, 2);
			String text = s.toString().trim();
			// Only an empty field falls back to mMinNum; typed values below it are left as they
			// are.
			if(TextUtils.isEmpty(text)){
				String replace = String.valueOf(mMinNum);
				int len = s.length();
				// Replacing text inside afterTextChanged calls this watcher again, and the second
				// pass sees the new text.
				s.replace(0, len, replace);
			}else{
				double number = Double.parseDouble(text);
				// Above the maximum, the text is cut to as many characters as the maximum has
				// digits, or replaced by the maximum when it is not longer than that. Example:
				// maximum 99999 and text 123456 give index 5 and length 6, so it becomes 12345;
				// maximum 100 and text 150 give 3 and 3, so it becomes 100.
				if(number > mMaxNum){
					int index = String.valueOf(mMaxNum).length();
					int len = s.length();
					if(index < len){
						s.replace(index, len, "");
					}else{
						s.replace(0, len, String.valueOf(mMaxNum));
					}
				}
			}
		}catch (Exception e) {
			// Parse failures, such as a lone ".", are only logged, and the text stays as typed.
			e.printStackTrace();
		}
	}
}
