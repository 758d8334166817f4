package com.garbenor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		File f = new File(path);
		return f.isFile() && f.delete();
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void deleteFolder(String path) {
		deleteRecursive(new File(path));
	}

	private static void deleteRecursive(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteRecursive(c);
			}
		}
		f.delete();
	}

	/**
	 * Makes the folder, or the parent folder of a file path (one ending in a name with a dot).
	 */
	public static boolean checkOrCreateDirectory(String path) {
		File f = new File(path);
		File dir = f.getName().contains(".") ? f.getParentFile() : f;
		return dir == null || dir.exists() || dir.mkdirs();
	}

	public static FileOutputStream createFileOutputStream(String path) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null && !f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		return new FileOutputStream(f);
	}

	/**
	 * Copies src to dst.
	 */
	public static boolean copyFile(String dst, String src) {
		InputStream is = null;
		try {
			is = new FileInputStream(src);
			saveStreamToFile(is, dst);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(is);
		}
	}

	public static void saveStreamToFile(InputStream is, String path) throws IOException {
		OutputStream os = createFileOutputStream(path);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
		} finally {
			close(os);
			close(is);
		}
	}

	/**
	 * The file's text (UTF-8), or null when it can't be read.
	 */
	public static String readFileToString(String path) {
		FileInputStream is = null;
		try {
			File f = new File(path);
			is = new FileInputStream(f);
			byte[] data = new byte[(int) f.length()];
			int off = 0, n;
			while (off < data.length && (n = is.read(data, off, data.length - off)) != -1) {
				off += n;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(is);
		}
	}

	public static boolean saveBitmapToFile(String path, Bitmap bmp, int quality) {
		OutputStream os = null;
		try {
			os = createFileOutputStream(path);
			return bmp.compress(Bitmap.CompressFormat.JPEG, quality, os);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(os);
		}
	}

	public static boolean isBitmapFile(String path) {
		if (path == null) {
			return false;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts.outWidth > 0 && opts.outHeight > 0;
	}

	/**
	 * The extension after the last dot of the name, or def when there is none.
	 */
	public static String getFileExt(String path, String def) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : def;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
