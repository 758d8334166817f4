package com.garbenor.utils;

/**
 * Turns Chinese text into pinyin.
 */
public interface PinyinProxy {
	public String getFirstSpell(String chinese);

	public String getPinyin(String chinese);
}
