/*
 * Downloads object-store objects with a synchronous HTTP GET, signing requests with the
 * application's access id and key. execute accepts either a full http URL or a bucket-relative
 * key, adds Authorization and Date headers when signing applies, and returns the raw response for
 * subclasses to read in getResult. A 403 on the signed first attempt triggers one unsigned retry.
 * generateHttpRequest builds an equivalent signed HttpGet through the GetObjectTask override
 * point.
 */
package com.garbenor.waiqing.aliyun;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.HttpMethod;
import com.aliyun.android.oss.http.OSSHttpTool;
import com.aliyun.android.oss.model.HttpResponseError;
import com.aliyun.android.oss.task.GetObjectTask;
import com.aliyun.android.util.Helper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.garbenor.common.ObjectWrapper;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQApplication;

import java.io.IOException;
import java.net.URL;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class BaseDownloadObjectTask extends GetObjectTask{

	public BaseDownloadObjectTask(String bucketName, String objectKey) {
		super(bucketName, objectKey);
	}
	
	@Override
    protected HttpResponse execute() throws OSSException {
		// The default path signs the request and allows the single 403 retry.
		return execute(true,true);
	}
	
	protected HttpResponse execute(boolean bAuth,boolean bRecursive) throws OSSException {
        String uri = getObjectKey();
        
        // SyncHttpClient runs the request on this thread, so the handler below has filled ow by
        // the time get returns; the timeouts are 10 s to connect and 30 s for the response.
        SyncHttpClient client = new SyncHttpClient(false, 80, 443);
        client.setConnectTimeout(10 * 1000);
        client.setResponseTimeout(30 * 1000);

        if (uri.startsWith("http")) {
            try {
                URL url = new URL(uri);
                String path = url.getPath().substring(1);
                String resource = "/" + WQApplication.OSS_BUCKET_NAME + "/" + path;
                if (!url.getHost().contains("public") && bAuth) {// 域名包含public的不需要签名
                	// The same date string is signed and sent in the Date header, taken from
                	// XApplication.getFixSystemTime.
                	String date = Helper.getGMTDate(new Date(XApplication.getFixSystemTime()));
                    String auth = OSSHttpTool.generateAuthorization(
                    		WQApplication.OSS_ACCESSID, WQApplication.OSS_ACCESSKEY,
                    		HttpMethod.GET.toString(), "", "", date, "", resource);
                    client.addHeader("Authorization", auth);
                    client.addHeader("Date", date);
                }
            } catch (Exception e) {
                throw new OSSException(e);
            }
        } else {
            // A plain key gets a leading slash only if it lacks one and is prefixed with the
            // bucket. The result is canonicalised and appended to OSS_END_POINT to form the
            // request URL.
            String canonicalizedResource = httpTool.generateCanonicalizedResource(
                    "/" + getBucketName() + (uri.startsWith("/") ? uri : "/" + uri));
            uri = OSS_END_POINT + canonicalizedResource;
            if(bAuth){
            	String date = Helper.getGMTDate(new Date(XApplication.getFixSystemTime()));
                String auth = OSSHttpTool.generateAuthorization(accessId, accessKey,
                		httpMethod.toString(), "", "", date, "", canonicalizedResource);
                client.addHeader("Authorization", auth);
                client.addHeader("Date", date);
            }
        }

        // Holds whatever the handler saw: the HttpResponse, a Throwable on failure, or nothing.
        final ObjectWrapper<Object> ow = new ObjectWrapper<Object>();
        client.get(uri, new AsyncHttpResponseHandler(){
			
			@Override
			public void sendResponseMessage(HttpResponse response) throws IOException {
				ow.mWrapper = response;
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				ow.mWrapper = error;
			}
        	
        });
        try {
            // With neither a response nor an error recorded, a bare OSSException is thrown.
            if (ow.mWrapper == null) {
                throw new OSSException();
            } else if (ow.mWrapper instanceof HttpResponse) {
            	HttpResponse result = (HttpResponse) ow.mWrapper;
                int code = result.getStatusLine().getStatusCode();
                // Integer division groups statuses by hundreds: 200, 206 or 304 give 2 or 3 and
                // pass, while 404 gives 4 and fails.
                if (code / 100 <= 3) {
                    return result;
                } else {
                    HttpResponseError error = getResponseError(result);
                    // Only a 403 on the signed first attempt retries, and the retry passes false
                    // for both flags, so it is unsigned and cannot retry again. For example, a
                    // signed GET rejected with 403 is followed by an unsigned GET, whose 200
                    // response is used.
                    if(code == 403 && bRecursive){
                    	return execute(false,false);
                    }else{
                    	throw new OSSException(error);
                    }
                    
                }
            } else if (ow.mWrapper instanceof Throwable) {
                throw new OSSException((Throwable)ow.mWrapper);
            } else {
                throw new OSSException();
            }
        } catch (OSSException e) {
            throw e;
        } catch (Exception e) {
            throw new OSSException(e);
        }
    }
	
	@Override
	protected HttpUriRequest generateHttpRequest() {
        // Follows the same URL handling as execute, but it always signs, using the task's own
        // access id, key and method for both forms.
        String uri = getObjectKey();
        if (uri.startsWith("http")) {
            try {
                URL url = new URL(uri);
                String path = url.getPath().substring(1);
                String resource = "/" + WQApplication.OSS_BUCKET_NAME + "/" + path;
                
                HttpGet httpURIRequest = new HttpGet(uri);
                String date = Helper.getGMTDate(new Date(XApplication.getFixSystemTime()));
                String auth = OSSHttpTool.generateAuthorization(accessId, accessKey,
                		httpMethod.toString(), "", "", date, "", resource);
                httpURIRequest.setHeader("Authorization", auth);
                httpURIRequest.setHeader("Date", date);

                return httpURIRequest;
            } catch (Exception e) {
                // A malformed full URL yields null instead of an exception.
                e.printStackTrace();
                return null;
            }
        } else {
            String canonicalizedResource = this.httpTool.generateCanonicalizedResource(
            		"/" + getBucketName() + "/" + getObjectKey());
            uri = OSS_END_POINT + canonicalizedResource;
            HttpGet httpUriRequest = new HttpGet(uri);
            String date = Helper.getGMTDate(new Date(XApplication.getFixSystemTime()));
            String auth = OSSHttpTool.generateAuthorization(accessId, accessKey,
                    httpMethod.toString(), "", "", date, "", canonicalizedResource);
            httpUriRequest.setHeader("Authorization", auth);
            httpUriRequest.setHeader("Date", date);
            // Only the bucket-key form sets an explicit Host header.
            httpUriRequest.setHeader("Host", OSS_HOST);

            return httpUriRequest;
        }
    }
}
