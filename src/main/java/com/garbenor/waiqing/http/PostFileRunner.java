/*
 * Uploads the file at the path in event parameter 1 to a URL, which defaults to
 * URLUtils.UploadFile. A TypeProvider adds the form fields derived from the type in parameter 0.
 * The reply's "url", and its "thumburl" if present, are added as return parameters.
 */
package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.URLUtils;

import java.io.File;

import org.json.JSONObject;

public class PostFileRunner extends XHttpRunner{

	private final String mUrl;
	private final TypeProvider mTypeProvider;
	
	public PostFileRunner(){
		this(URLUtils.UploadFile);
	}
	
	public PostFileRunner(String postUrl){
		this(postUrl,null);
	}
	
	public PostFileRunner(String postUrl,TypeProvider typeProvider){
		mUrl = postUrl;
		mTypeProvider = typeProvider == null ? new DefaultTypeProvider() : typeProvider;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		
		RequestParams rp = new RequestParams();
		Object oFileType = event.getParamAtIndex(0);
		// toString lets a numeric type such as Integer 3 match "3" in the provider.
		String mFileType = oFileType == null ? null : oFileType.toString();
		String mFileFullPath = (String) event.getParamAtIndex(1);
		
		mTypeProvider.onAddType(rp, mFileType, mFileFullPath);
		rp.put("file", new File(mFileFullPath));
		
		JSONObject jo = doPost(event, mUrl, rp);
		event.addReturnParam(jo.getString("url"));
		if(jo.has("thumburl")){
			event.addReturnParam(jo.getString("thumburl"));
		}
		event.setSuccess(true);
	}
	
	public interface TypeProvider{
		public void onAddType(RequestParams rp,String mFileType,String mFileFullPath) throws Exception;
	}
	
	public static class DefaultTypeProvider implements TypeProvider{

		@Override
		public void onAddType(RequestParams rp, String mFileType,
				String mFileFullPath) throws Exception {
			// Types "1" to "4" are sent as given; any other value, including null, is sent as "5".
			String uploadType = "5";
	        if("2".equals(mFileType)){
	            uploadType = "2";
	        }else if("3".equals(mFileType)){
	            if(!FileHelper.isBitmapFile(mFileFullPath)){
	                // Type "3" requires a bitmap file; for any other file the upload stops before
	                // posting.
	                throw new BitmapErrorException();
	            }
	            uploadType = "3";
	        }else if("4".equals(mFileType)){
	            uploadType = "4";
	        }else if("1".equals(mFileType)){
	        	uploadType = "1";
	        }

	        rp.add("type", uploadType);
	        rp.add("makethumb", "1");
		}
		
	}
}
