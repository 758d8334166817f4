/*
 * Adds up the unread counts of every registered LauncherUnreadCountPlugin manager and shows the
 * total as the launcher icon badge through ShortcutBadger.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.XApplication;
import com.garbenor.core.module.AppBaseListener;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LauncherUnreadManager {

	/**
	 * The singleton holds no state, so every UpdateUnreadCount call recomputes the total from
	 * scratch.
	 */
	private static LauncherUnreadManager instance = new LauncherUnreadManager();
	
	public static LauncherUnreadManager getInstance(){
		return instance;
	}
	
	public void UpdateUnreadCount(){
		int count = 0;
		for(LauncherUnreadCountPlugin plugin : XApplication.getManagers(LauncherUnreadCountPlugin.class)){
			count += plugin.getLauncherUnreadCount();
		}
		ShortcutBadger.applyCount(XApplication.getApplication(), count);
	}
	
	public interface LauncherUnreadCountPlugin extends AppBaseListener{
		public int getLauncherUnreadCount();
	}
}
