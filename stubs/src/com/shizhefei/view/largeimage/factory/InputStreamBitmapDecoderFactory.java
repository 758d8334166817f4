// Stand-in for LargeImageView's stream factory (not on Maven Central): decodes the image from a stream,
// which it closes.
package com.shizhefei.view.largeimage.factory;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class InputStreamBitmapDecoderFactory implements BitmapDecoderFactory {
	private final InputStream mInputStream;

	public InputStreamBitmapDecoderFactory(InputStream inputStream) {
		mInputStream = inputStream;
	}

	@Override
	public Bitmap made() throws IOException {
		try {
			return BitmapFactory.decodeStream(mInputStream);
		} finally {
			mInputStream.close();
		}
	}
}
