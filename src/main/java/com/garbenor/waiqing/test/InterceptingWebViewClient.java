package com.garbenor.waiqing.test;

import android.annotation.SuppressLint;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the web view's http requests itself, counting the bytes sent and received in the
 * "webtraffic" table. A page's ajax and form posts are reported by the script that
 * PostInterceptJavascriptInterface puts in the page, so their method and body go with the request.
 */
public class InterceptingWebViewClient implements WebTrafficIntercepter{
	
	private static final String Table = "webtraffic";
	
	private PostInterceptJavascriptInterface.AjaxRequestContents mNextAjax;
	private PostInterceptJavascriptInterface.FormRequestContents mNextForm;
	
	@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	public InterceptingWebViewClient(WebView webView){
		webView.addJavascriptInterface(new PostInterceptJavascriptInterface(this), "interception");
	}
	
	public void nextMessageIsAjaxRequest(PostInterceptJavascriptInterface.AjaxRequestContents contents){
		mNextAjax = contents;
	}
	
	public void nextMessageIsFormRequest(PostInterceptJavascriptInterface.FormRequestContents contents){
		mNextForm = contents;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url, String postParams) {
		if(url == null || !url.startsWith("http")){
			return null;
		}
		String method = "GET";
		String body = postParams;
		if(mNextAjax != null){
			method = mNextAjax.method;
			body = mNextAjax.body;
			mNextAjax = null;
		}else if(mNextForm != null){
			method = mNextForm.method;
			body = mNextForm.json;
			mNextForm = null;
		}else if(postParams != null){
			method = "POST";
		}
		try{
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setRequestMethod(method == null ? "GET" : method.toUpperCase());
			if(body != null && !"GET".equalsIgnoreCase(method)){
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
				JavaSocketTrafficManager.getInstance().addWriteBytes(Table, data.length + url.length());
			}else{
				JavaSocketTrafficManager.getInstance().addWriteBytes(Table, url.length());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int read;
			while((read = is.read(buf)) > 0){
				bos.write(buf, 0, read);
			}
			is.close();
			JavaSocketTrafficManager.getInstance().addReadBytes(Table, bos.size());
			String type = conn.getContentType();
			String mime = type == null ? "text/html" : type.split(";")[0].trim();
			String encoding = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
			InputStream in = new ByteArrayInputStream(bos.toByteArray());
			if("text/html".equals(mime)){
				in = PostInterceptJavascriptInterface.enableIntercept(in);
			}
			return new WebResourceResponse(mime, encoding, in);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
