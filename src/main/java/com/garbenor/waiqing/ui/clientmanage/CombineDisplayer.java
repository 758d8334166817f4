/*
 * Splits the text on ",", groups entries by the part before the last "-" with a MultiValueMap, and
 * joins the result with "，". Entries without a hyphen come first in their original order, followed
 * by one "key-v1、v2" group per key. For example, "A-1,X,A-2" gives "X，A-1、2".
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * 
 * 能显示多个部门下各有多个人员的功能 如:部门A-人员1、人员2，部门B-人员3
 */
public class CombineDisplayer implements InfoItemAdapter.InfoItemDisplayer {

	@Override
	public boolean displayInfo(TextView textView, CharSequence text, InfoItemAdapter.InfoItem item) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		String[] infos = String.valueOf(text).split(",");
		if (infos != null && infos.length > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			StringBuffer stringBufferDetail;
			MultiValueMap<String, String> mvm = new MultiValueMap<String, String>();
			for (String info : infos) {
				// lastIndexOf makes "A-B-1" group under key "A-B" with value "1".
				int end = info.lastIndexOf("-");
				if (end >= 0) {
					mvm.put(info.substring(0, end), info.substring(end + 1));
				}else{
					stringBuffer.append(info);
					stringBuffer.append("，");
				}
			}
			Set<String> keys = mvm.keySet();
			for (String key : keys) {
				Collection<String> collection = mvm.getCollection(key);
				stringBufferDetail = new StringBuffer();
				stringBufferDetail.append(key);
				stringBufferDetail.append("-");
				for (String string : collection) {
					stringBufferDetail.append(string);
					stringBufferDetail.append("、");
				}
				// Drops the trailing "、" after the last value in the group.
				stringBuffer.append(stringBufferDetail.substring(0, stringBufferDetail.length() - 1));
				stringBuffer.append("，");
			}
			if (stringBuffer.length() > 0) {
				// Drops the final "，". Returns true only when something was displayed; empty text
				// returns false without touching the view.
				textView.setText(stringBuffer.substring(0, stringBuffer.length()-1));
				return true;
			}
		}
		return false;
	}

}
