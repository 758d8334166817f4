package com.garbenor.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji (and other symbols outside the basic plane) from typed text.
 */
public class EmojiInputFilter implements InputFilter{

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		StringBuilder sb = null;
		for(int i = start; i < end; i++){
			char c = source.charAt(i);
			if(isEmoji(c)){
				if(sb == null){
					sb = new StringBuilder(source.subSequence(start, i));
				}
			}else if(sb != null){
				sb.append(c);
			}
		}
		return sb;
	}
	
	private static boolean isEmoji(char c){
		return Character.isSurrogate(c) 
				|| (c >= 0x2600 && c <= 0x27BF) 
				|| (c >= 0xFE00 && c <= 0xFE0F)
				|| c == 0x200D;
	}
}
