package com.garbenor.waiqing.ui.a.voice;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which fill items are listening to speech now, so their voice buttons can be disabled
 * meanwhile.
 */
public class VoiceRecogInfoItemUIListener {

	private static final Set<String> sRecogingIds = Collections.synchronizedSet(new HashSet<String>());

	public static boolean isVoiceRecoging(InfoItemAdapter.InfoItem item){
		return item != null && item.getId() != null && sRecogingIds.contains(item.getId());
	}

	static void setVoiceRecoging(InfoItemAdapter.InfoItem item,boolean recoging){
		if(item == null || item.getId() == null){
			return;
		}
		if(recoging){
			sRecogingIds.add(item.getId());
		}else{
			sRecogingIds.remove(item.getId());
		}
	}

	static void clear(){
		sRecogingIds.clear();
	}
}
