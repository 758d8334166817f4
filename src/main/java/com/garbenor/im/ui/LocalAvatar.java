package com.garbenor.im.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Avatars of constant ids (notice lists ...) that are app drawables.
 */
public class LocalAvatar {
	
	private static final Map<String, Integer> sAvatars = new HashMap<String, Integer>();
	
	public static synchronized void registerAvatarResId(String id,int resId){
		sAvatars.put(id, resId);
	}
	
	/**
	 * 0 when the id has none.
	 */
	public static synchronized int getAvatarResId(String id){
		Integer i = sAvatars.get(id);
		return i == null ? 0 : i;
	}
}
