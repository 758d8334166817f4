/*
 * Converts Chinese text to pinyin with pinyin4j, in lower case without tones. getFirstSpell
 * returns one upper-case letter for sorting or indexing. getPinyin joins the readings of the whole
 * string with no separator.
 */
package com.garbenor.waiqing.utils;

import com.garbenor.utils.PinyinProxy;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinProxyImpl implements PinyinProxy{
	@Override
	public String getFirstSpell(String chinese) {

		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			// Chars above 128 are looked up, and those with no reading, which return null, are
			// dropped. Multi-reading chars use their first reading. ASCII is kept as is.
			if (arr[i] > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
					if (temp != null) {
						pybf.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}
		}

		// Only the first char is kept, upper-cased. For example, "张三" builds "zs" and returns "Z".
		// Input that is empty or only spaces returns "".
		String result = pybf.toString().trim();
		if (result.length() > 0) {
			result = result.substring(0, 1).toUpperCase(Locale.getDefault());
		}
		return result;
	}

	@Override
	public String getPinyin(String chinese) {
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		String pinyinStr = null;
		try {
			pinyinStr = PinyinHelper.toHanyuPinyinString(chinese, defaultFormat, "");
		} catch (Throwable e) {
			e.printStackTrace();
			return chinese;
		}
		return pinyinStr;
	}
}
