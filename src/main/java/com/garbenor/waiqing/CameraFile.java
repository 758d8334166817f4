package com.garbenor.waiqing;

import android.os.Environment;

import java.io.File;

/**
 * Where pictures are saved on the phone.
 */
public class CameraFile {
	
	/**
	 * A new file in the pictures folder under dir, named by the time, e.g. ".../Pictures/xbcx/1700000000000.jpg".
	 */
	public static String generatePictureFilePath(String dir){
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ File.separator + dir + File.separator + System.currentTimeMillis() + ".jpg";
	}
}
