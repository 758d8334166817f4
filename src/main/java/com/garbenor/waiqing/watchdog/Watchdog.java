package com.garbenor.waiqing.watchdog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing_core.R;

/**
 * Keeps the location service alive through a sync account of the app: the system's periodic sync
 * of the account wakes the app while the service runs, and less often after it stops.
 */
public class Watchdog {
	
	private static final long SyncPeriodic = 15 * 60;
	private static final long CoolDownSyncPeriodic = 60 * 60;
	
	private static Account getAccount(Context context){
		return new Account(context.getString(R.string.app_name), context.getString(R.string.account_type));
	}
	
	private static String getAuthority(Context context){
		return context.getString(R.string.account_content_authority);
	}
	
	/**
	 * Whether the app's sync account is on the phone.
	 */
	public static boolean exist(){
		Context context = XApplication.getApplication();
		try{
			return AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type)).length > 0;
		}catch(Exception e){
			return false;
		}
	}
	
	public static void addAccount(Context context){
		try{
			Account account = getAccount(context);
			AccountManager.get(context).addAccountExplicitly(account, null, null);
			String authority = getAuthority(context);
			ContentResolver.setIsSyncable(account, authority, 1);
			ContentResolver.setSyncAutomatically(account, authority, true);
			ContentResolver.addPeriodicSync(account, authority, new Bundle(), SyncPeriodic);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void removeAccount(Context context){
		try{
			Account account = getAccount(context);
			ContentResolver.removePeriodicSync(account, getAuthority(context), new Bundle());
			AccountManager.get(context).removeAccountExplicitly(account);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The service stopped: the account syncs less often.
	 */
	public static void coolDownAccountSyncPeriodic(Context context){
		try{
			ContentResolver.addPeriodicSync(getAccount(context), getAuthority(context), new Bundle(), CoolDownSyncPeriodic);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
