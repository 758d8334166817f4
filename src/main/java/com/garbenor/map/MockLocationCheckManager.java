package com.garbenor.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.garbenor.core.XApplication;
import com.garbenor.map_gd.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Knows the apps that fake locations (their package names come from the server's blacklist) and
 * tells mock fixes apart.
 */
public class MockLocationCheckManager {

	private static final MockLocationCheckManager sInstance = new MockLocationCheckManager();

	private final LinkedHashSet<String> mMockPackages = new LinkedHashSet<String>();

	public static MockLocationCheckManager getInstance(){
		return sInstance;
	}

	public synchronized void addMockSoftWare(String packageName){
		mMockPackages.add(packageName);
	}

	/**
	 * The listed apps that are installed on this device.
	 */
	public synchronized List<String> getAllMockPackageName(){
		List<String> installed = new ArrayList<String>();
		PackageManager pm = XApplication.getApplication().getPackageManager();
		for(String pkg : mMockPackages){
			try{
				pm.getPackageInfo(pkg, 0);
				installed.add(pkg);
			}catch(PackageManager.NameNotFoundException e){
			}
		}
		return installed;
	}

	public boolean hasMockSoftware(){
		return !getAllMockPackageName().isEmpty();
	}

	/**
	 * A fix is mock when the system marked it so (the "mockLocation" extra).
	 */
	public boolean isMock(XLocation location){
		Bundle extras = location == null ? null : location.getExtras();
		return extras != null && extras.getBoolean("mockLocation", false);
	}

	/**
	 * Asks the user to stop faking the location: to uninstall the listed apps when one is installed,
	 * else to turn mock locations off in the developer settings, which the button opens.
	 */
	public void showCancelMockTip(final Activity activity){
		List<String> installed = getAllMockPackageName();
		String msg = installed.isEmpty() ? activity.getString(R.string.location_mock_dialog_msg)
				: activity.getString(R.string.location_mock_dialog_uninstall_msg) + "\n" + installed;
		new AlertDialog.Builder(activity)
			.setTitle(R.string.location_mock_dialog_title)
			.setMessage(msg)
			.setPositiveButton(R.string.location_mock_go_setup, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try{
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}
}
