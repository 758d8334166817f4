package com.garbenor.waiqing.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur of the radius (two passes, rows then columns).
 */
public class FastBlurHelper {
	
	/**
	 * canReuseInBitmap: blur the bitmap itself, else a copy.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap,int radius,boolean canReuseInBitmap){
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		if(radius < 1){
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		blur(pix, out, w, h, radius, true);
		blur(out, pix, w, h, radius, false);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}
	
	private static void blur(int[] in,int[] out,int w,int h,int radius,boolean rows){
		int lines = rows ? h : w;
		int len = rows ? w : h;
		for(int line = 0;line < lines;line++){
			for(int i = 0;i < len;i++){
				int a = 0,r = 0,g = 0,b = 0,count = 0;
				for(int k = Math.max(0, i - radius);k <= Math.min(len - 1, i + radius);k++){
					int p = rows ? in[line * w + k] : in[k * w + line];
					a += (p >>> 24) & 0xff;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				int index = rows ? line * w + i : i * w + line;
				out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}
}
