// Stand-in for LargeImageView's decoder factory (not on Maven Central): yields the image to show.
package com.shizhefei.view.largeimage.factory;

import java.io.IOException;

import android.graphics.Bitmap;

public interface BitmapDecoderFactory {
	Bitmap made() throws IOException;
}
