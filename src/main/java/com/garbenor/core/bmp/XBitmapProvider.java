package com.garbenor.core.bmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

/**
 * Shows pictures (urls or file paths) in image views through Universal Image Loader, with a
 * default picture while loading, on failure and for an empty url.
 */
public class XBitmapProvider {

	public static synchronized void init(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.imageDownloader(new XImageDownloader(context.getApplicationContext()))
					.defaultDisplayImageOptions(getDisplayImageOptions(null, null, 0))
					.build());
		}
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getDisplayImageOptions(ImageView iv, String url, int defaultResId) {
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (defaultResId != 0) {
			b.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId);
		}
		return b.build();
	}

	public static void setBitmap(ImageView iv, String url, int defaultResId) {
		if (iv == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			getImageLoader().cancelDisplayTask(iv);
			if (defaultResId != 0) {
				iv.setImageResource(defaultResId);
			} else {
				iv.setImageDrawable(null);
			}
			return;
		}
		getImageLoader().displayImage(url, iv, getDisplayImageOptions(iv, url, defaultResId));
	}

	/**
	 * Decodes a local picture scaled to the view's screen; false when it can't be read.
	 */
	public static boolean setBitmapFromFile(ImageView iv, String path) {
		if (iv == null || TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return false;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int max = Math.max(iv.getResources().getDisplayMetrics().widthPixels, 1);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= max) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return false;
		}
		getImageLoader().cancelDisplayTask(iv);
		iv.setImageBitmap(bmp);
		return true;
	}
}
