/*
 * Rewrites an HTML response stream so that the text of an asset file is inserted right after the
 * page's <head ...> tag. It also exposes two JavaScript-callable methods that forward request
 * details to an InterceptingWebViewClient. enableIntercept loads the asset once into a shared
 * static string and wraps the stream. The first bulk read then buffers the page up to its head
 * tag, injects the text, and serves that buffer before reading on. customAjax and customSubmit
 * pack their arguments into AjaxRequestContents or FormRequestContents and pass them to the
 * client.
 */
package com.garbenor.waiqing.test;

import android.webkit.JavascriptInterface;

import com.garbenor.core.XApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PostInterceptJavascriptInterface {
	
	public class AjaxRequestContents {
		public String method = null;
		public String body = null;
		public AjaxRequestContents(String method, String body) {
			this.method = method;
			this.body = body;
		}
	}
	
	public class FormRequestContents {
		public String method = null;
		public String json = null;
		public String enctype = null;
		public FormRequestContents(String method, String json, String enctype) {
			this.method = method;
			this.json = json;
			this.enctype = enctype;
		}
	}
	
	private static class InterceptInputStream extends InputStream{
		
		private InputStream mIs;
		private byte[]		mPreReadBuffer;
		private int			mPreReadCount;
		/**
		 * mPreReadCount is how many buffered bytes remain to be served, and mPreReadOffset is
		 * where the next one starts; mPreReadBuffer stays non-null after the first bulk read, so
		 * buffering happens once per stream.
		 */
		private int			mPreReadOffset;
		
		public InterceptInputStream(InputStream is){
			mIs = is;
		}
		
		@Override
		public int read() throws IOException {
			return mIs.read();
		}
		
		@Override
		public int read(byte[] buffer) throws IOException {
			return read(buffer, 0, buffer.length);
		}
		
		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			if(mPreReadBuffer == null){
				StringBuilder sb = new StringBuilder();
				int headerStart = -1;
				byte[] b = null;
				// Reads 1024-byte chunks until "<head" appears in the text gathered so far or the
				// stream ends; a page without it is buffered whole and passed on unchanged.
				do{
					b = new byte[1024];
					int c = mIs.read(b);
					if(c > 0){
						sb.append(new String(b,0,c));
						headerStart = sb.indexOf("<head");
					}else{
						break;
					}
				}while(headerStart < 0);
				// The header goes after the first '>' that follows "<head"; if no such '>' has
				// been read yet, indexOf gives -1 and the header lands at position 0.
				if(headerStart >= 0){
					// inject the intercept header right after the <head ...> tag
					sb.insert(sb.indexOf(">", headerStart) + 1, mInterceptHeader);
				}
				mPreReadBuffer = sb.toString().getBytes();
				mPreReadCount = mPreReadBuffer.length;
			}
			if(mPreReadCount > 0){
				// When fewer buffered bytes remain than requested, all of them are copied and the
				// rest of the request is filled from mIs. For example, with 300 left and length
				// 1024, mIs giving 500 returns 800, and mIs giving -1 returns 300.
				if(mPreReadCount < length){
					System.arraycopy(mPreReadBuffer, mPreReadOffset, buffer, offset, mPreReadCount);
                    int c = -1;
                    c = mIs.read(buffer, offset + mPreReadCount, length - mPreReadCount);
                    if(c > 0)
                    	c += mPreReadCount;
                    else{
                    	c = mPreReadCount;
                    }
                    mPreReadCount = 0;
                    return c;
				}else{
					// Otherwise exactly length bytes are served and the window advances: with 5000
					// left and length 1024, 3976 remain and the offset becomes 1024.
					System.arraycopy(mPreReadBuffer, mPreReadOffset, buffer, offset, length);
					mPreReadCount -= length;
					mPreReadOffset += length;
					return length;
				}
			}else{
				// Once the buffer is drained, and also for an empty stream whose buffer has length
				// 0, reads go straight to mIs.
				return mIs.read(buffer, offset, length);
			}
		}
		
		@Override
		public void close() throws IOException {
			mIs.close();
		}
	}
	
	/**
	 * Loaded once from the asset by enableIntercept and shared by every stream this class creates.
	 */
	private static String mInterceptHeader;
	
	private InterceptingWebViewClient mWebViewClient = null;
	
	public PostInterceptJavascriptInterface(InterceptingWebViewClient webViewClient) {
		mWebViewClient = webViewClient;
	}
	
	public static InputStream enableIntercept(InputStream is) throws IOException{
		if(mInterceptHeader == null){
			mInterceptHeader = "\n"+new String(readFully(XApplication.getApplication().getAssets().open("www/interceptheader.html")));
		}
		return new InterceptInputStream(is);
	}
	
	@JavascriptInterface
	public void customAjax(String method, String body) {
		this.mWebViewClient.nextMessageIsAjaxRequest(new AjaxRequestContents(method,body));
	}

	@JavascriptInterface
	public void customSubmit(String json, String type, String enctype) {
		// The JavaScript type argument is stored as the method field, while json and enctype keep
		// their own names.
		this.mWebViewClient.nextMessageIsFormRequest(new FormRequestContents(type,json,enctype));
	}
	
	/**
	 * Reads in 1024-byte steps until -1 and leaves closing the stream to the caller.
	 */
	static byte[] readFully(InputStream in)
	        throws IOException {
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        byte[] bytes = new byte[1024];
	        while (true) {
	            int count = in.read(bytes);
	            if(count == -1) {
	                break;
	            }
	            out.write(bytes, 0, count);
	        }
	        return out.toByteArray();
	    }
}
