package com.garbenor.core.bmp;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image Loader's downloader that also takes a plain file path (no scheme).
 */
public class XImageDownloader extends BaseImageDownloader {

	public XImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		File file = new File(imageUri);
		if (file.isFile()) {
			return new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
		}
		return super.getStreamFromOtherSource(imageUri, extra);
	}
}
