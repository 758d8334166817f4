package com.garbenor.core.http;

import com.garbenor.core.XException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server error: the reply's "errorid", its "error" as the message, and the whole reply.
 */
public class XHttpException extends XException{

	private static final long serialVersionUID = 1L;
	
	private final int mErrorId;
	private final JSONObjectWrapper mJSONObjectWrapper;
	
	public XHttpException(JSONObject json){
		super(json.optString("error", null));
		mErrorId = json.optInt("errorid");
		mJSONObjectWrapper = new JSONObjectWrapper(json);
	}
	
	public int getErrorId(){
		return mErrorId;
	}
	
	public JSONObjectWrapper getJSONObjectWrapper(){
		return mJSONObjectWrapper;
	}
	
	/**
	 * Keeps the reply as text, so the exception stays serializable.
	 */
	public static class JSONObjectWrapper implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		private final String mJson;
		
		public JSONObjectWrapper(JSONObject json){
			mJson = json.toString();
		}
		
		public JSONObject getJSONObject(){
			try {
				return new JSONObject(mJson);
			} catch (JSONException e) {
				return new JSONObject();
			}
		}
	}
}
