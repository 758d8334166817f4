/*
 * A TextView that widens short text to the width given through setMinimumWidth by putting
 * transparent ImageSpan spacers between its characters. setMinimumWidth records the target, and
 * setText measures the text with the view's paint and builds the spaced version before handing it
 * on.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 当文字长度小于设置的mTextMinWidth时，将文字填充到mTextMinWidth（使用setMinimumWidth设置mTextMinWidth）
 */
public class FillBlankTextView extends TextView{
	
	/**
	 * Zero by default, so spacing is off until setMinimumWidth is given a positive value.
	 */
	float mTextMinWidth;
	
	public FillBlankTextView(Context context) {
		super(context);
	}
	
	public FillBlankTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMinimumWidth(int minpixels) {
		mTextMinWidth = minpixels;
		super.setMinimumWidth(minpixels);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null text, single-char text and text already at least the target width pass through
		// unchanged.
		if(mTextMinWidth > 0 && text != null){
			float span = getPaint().measureText(text, 0, text.length());
			if(span<mTextMinWidth&&text.length()>1){
				// The missing width is split over (code points - 1) gaps. For example, a 100px target with
				// 4 characters measuring 70px gives 10px per gap.
				float blank_space = (mTextMinWidth - span)/(Character.codePointCount(text, 0, text.length())-1);
				// The builder starts with the first char, which never gets a spacer before it.
				SpannableStringBuilder ssb = new SpannableStringBuilder(text,0,1);
				ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
				final Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
				// Spacer height is the font's descent minus ascent, rounded up, plus 2px; its
				// width is truncated to int, so the total can fall short by under 1px per gap.
				cd.setBounds(0, 0, (int)blank_space, (int)(Math.ceil(fontMetrics.descent-fontMetrics.ascent)+2));
				// A spacer goes before every code point after the first, and one drawable is shared
				// by all spans.
				for(int i=1;i<text.length()-1;++i){
					// The low half of a surrogate pair is copied without a spacer, so the pair
					// stays intact.
					if(Character.isSurrogatePair(text.charAt(i-1), text.charAt(i))){
						ssb.append(text.subSequence(i, i+1));
						continue;
					}
					int start = ssb.length();
					ssb.append("#");
					ssb.setSpan(new ImageSpan(cd, ImageSpan.ALIGN_BASELINE), start, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(text.subSequence(i, i+1));
				}
				// The loop stops before the last char, so its spacer is added here unless the last
				// two chars form a pair.
				if(!Character.isSurrogatePair(text.charAt(text.length()-2), text.charAt(text.length()-1))){
					int start = ssb.length();
					ssb.append("#");
					ssb.setSpan(new ImageSpan(cd, ImageSpan.ALIGN_BASELINE), start, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ssb.append(text.subSequence(text.length()-1, text.length()));
				text = ssb;
			}
		}
		super.setText(text, type);
	}

}
