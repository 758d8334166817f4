package com.garbenor.parse;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the length of an AMR-NB file from its frames: each frame holds 20 ms.
 */
public class AmrParse {

	private static final byte[] Header = "#!AMR\n".getBytes();
	
	/**
	 * Bytes after the frame header byte, by frame type.
	 */
	private static final int[] FrameSizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * The length in milliseconds, 0 for a missing or broken file.
	 */
	public static long parseDuration(String path){
		if(path == null){
			return 0;
		}
		InputStream is = null;
		try{
			is = new BufferedInputStream(new FileInputStream(path));
			byte[] header = new byte[Header.length];
			if(is.read(header) != Header.length){
				return 0;
			}
			for(int i = 0; i < Header.length; i++){
				if(header[i] != Header[i]){
					return 0;
				}
			}
			long frames = 0;
			int b;
			while((b = is.read()) != -1){
				int size = FrameSizes[(b >> 3) & 0x0F];
				int left = size;
				while(left > 0){
					long n = is.skip(left);
					if(n <= 0){
						if(is.read() == -1){
							break;
						}
						n = 1;
					}
					left -= n;
				}
				if(left > 0){
					break;
				}
				frames++;
			}
			return frames * 20;
		}catch(IOException e){
			return 0;
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(IOException e){
				}
			}
		}
	}
}
