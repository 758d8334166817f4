/*
 * Static helpers for goods count fields: decimal input type, step up and step down by one within a
 * bound, and stripping an all-zero fraction from a number string.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import java.math.BigDecimal;

public class GoodsCountHelper {
	
	public static void setInputType(EditText et){
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}
	
	public static String add(String text,int max){
		if(TextUtils.isEmpty(text)){
			return "1";
		}
		// Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
		BigDecimal textbig = new BigDecimal(text);  
        BigDecimal b2 = new BigDecimal("1");  
        BigDecimal newB = textbig.add(b2);  
        // The max caps the result. "7" with max 10 gives "8", and "9.5" gives 10.5, which exceeds
        // 10 and so becomes "10". Empty text returns "1" without checking max.
        if(newB.floatValue() > max){
        	return String.valueOf(max);
        }
        return newB.toString();
	}
	
	public static String reduce(String text,int max){
		// Empty text returns "0" whatever the bound is.
		if(TextUtils.isEmpty(text)){
			return "0";
		}
		BigDecimal textbig = new BigDecimal(text);  
        BigDecimal b2 = new BigDecimal("1");  
        BigDecimal newB = textbig.subtract(b2);  
        // Here the second argument acts as a floor despite its name. "3" with 0 gives "2", and
        // "0.5" gives -0.5, which becomes "0".
        if(newB.floatValue() < max){
        	return String.valueOf(max);
        }
        return newB.toString();
	}
	
	public static String floatToString(float t){
		// A float of 3.0 becomes "3.0" through String.valueOf and then "3".
		return formatString(String.valueOf(t));
	}
	
	public static String formatString(String text){
		String result = text;
		// Text after the first dot is dropped only when all of it is zero. "5.00" gives "5", "5."
		// gives "5", and "5.50" is returned unchanged.
		int index = text.indexOf(".");
		if(index >= 0){
			String t = text.substring(index + 1);
			boolean flag = true;
			for(int i = 0,count = t.length();i < count;i++){
				char c = t.charAt(i);
				if(c != '0'){
					flag = false;
					break;
				}
			}
			if(flag){
				result = text.substring(0, index);
			}
		}
		return result;
	}
	
	public static String formatCharSequence(CharSequence cs){
		// Null or empty input gives "0".
		if(TextUtils.isEmpty(cs)){
			return "0";
		}
		String text = cs.toString();
		return formatString(text);
	}
}
