package com.garbenor.core;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * A named log written to one file a day under {@link FilePaths#getLogPath()}/name/; only the
 * newest MaxFileNum files of a name are kept. Writes go to a single background thread.
 */
public class FileLogger {

	private static final HashMap<String, FileLogger> sLoggers = new HashMap<String, FileLogger>();
	private static final java.util.concurrent.ExecutorService sExecutor =
			java.util.concurrent.Executors.newSingleThreadExecutor(new XThreadFactory("FileLogger"));

	public static synchronized FileLogger getInstance(String name) {
		FileLogger logger = sLoggers.get(name);
		if (logger == null) {
			logger = new FileLogger(name);
			sLoggers.put(name, logger);
		}
		return logger;
	}

	/**
	 * The file that holds the log of the name for the day of the time.
	 */
	public static String getFilePath(String name, long time) {
		return FilePaths.getLogPath() + File.separator + name + File.separator
				+ new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time)) + ".log";
	}

	private final String mName;
	private volatile int mMaxFileNum = 7;
	private volatile boolean mLogcat;

	private FileLogger(String name) {
		mName = name;
	}

	public FileLogger setMaxFileNum(int num) {
		mMaxFileNum = num;
		return this;
	}

	public FileLogger setLogcat(boolean logcat) {
		mLogcat = logcat;
		return this;
	}

	public void log(String format, Object... args) {
		String text = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
		log(new Record(text));
	}

	public void log(final Record record) {
		final long time = System.currentTimeMillis();
		if (mLogcat) {
			Log.i(mName, new String(record.mData, record.mOffset, record.mCount, java.nio.charset.StandardCharsets.UTF_8));
		}
		if (XApplication.getApplication() == null) {
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				write(time, record);
			}
		});
	}

	private void write(long time, Record record) {
		File file = new File(getFilePath(mName, time));
		File dir = file.getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		boolean isNew = !file.exists();
		OutputStream os = null;
		try {
			os = new FileOutputStream(file, true);
			String head = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(time)) + " ";
			os.write(head.getBytes("UTF-8"));
			os.write(record.mData, record.mOffset, record.mCount);
			os.write('\n');
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		if (isNew) {
			File[] files = dir.listFiles();
			if (files != null && files.length > mMaxFileNum) {
				Arrays.sort(files);
				for (int i = 0; i < files.length - mMaxFileNum; i++) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * One entry: a text line, or a throwable's or stack's trace.
	 */
	public static class Record {

		byte[] mData;
		final int mOffset;
		int mCount;

		public Record(String text) {
			this(toBytes(text));
		}

		public Record(Throwable e) {
			this(Log.getStackTraceString(e));
		}

		public Record(StackTraceElement[] stack) {
			this(stackToString(stack));
		}

		private Record(byte[] data) {
			mData = data;
			mOffset = 0;
			mCount = data.length;
		}

		/**
		 * Adds the stack of the calling code to a text entry.
		 */
		public Record setPrintCallStack() {
			String text = new String(mData, 0, mCount, java.nio.charset.StandardCharsets.UTF_8) + "\n" + stackToString(new Throwable().getStackTrace());
			mData = toBytes(text);
			mCount = mData.length;
			return this;
		}

		private static byte[] toBytes(String s) {
			try {
				return String.valueOf(s).getBytes("UTF-8");
			} catch (IOException e) {
				return new byte[0];
			}
		}

		private static String stackToString(StackTraceElement[] stack) {
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement e : stack) {
				sb.append("\tat ").append(e).append('\n');
			}
			return sb.toString();
		}
	}
}
