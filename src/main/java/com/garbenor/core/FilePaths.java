package com.garbenor.core;

import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;

import java.io.File;

/**
 * Where the framework keeps its files.
 */
public class FilePaths {

	/**
	 * The cache file of a downloaded url: named by the url's MD5, keeping the url's extension.
	 */
	public static String getUrlFileCachePath(String url) {
		String name = Encrypter.encryptByMD5(url);
		int slash = url.lastIndexOf('/');
		int dot = url.lastIndexOf('.');
		if (dot > slash && dot < url.length() - 1) {
			String ext = url.substring(dot);
			int q = ext.indexOf('?');
			if (q >= 0) {
				ext = ext.substring(0, q);
			}
			name += ext;
		}
		return SystemUtils.getExternalCachePath(XApplication.getApplication()) + File.separator
				+ "urlfile" + File.separator + name;
	}

	public static String getLogPath() {
		return SystemUtils.getExternalCachePath(XApplication.getApplication()) + File.separator + "log";
	}
}
