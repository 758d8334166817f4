/*
 * Turns a process-wide HTTP proxy on or off from a flag in the HTTP login result, and saves that
 * flag so the singleton's constructor turns the proxy back on at the next start. setProxy reads
 * host, port, user and password from string resources. It records each system property's previous
 * value through setProperty into mOldPropertys, installs a default Authenticator and hands the IM
 * kernel an HTTP ProxyInfo. cancelProxy restores the recorded properties and clears both the
 * Authenticator and the IM proxy. A non-null mOldPropertys marks the proxy as applied, so repeated
 * setProxy calls return early.
 */
package com.garbenor.waiqing;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.proxy.ProxyInfo;
import org.json.JSONObject;

public class ProxyManager implements HttpLoginListener{
	
	private static ProxyManager instance = new ProxyManager();
	
	public static ProxyManager getInstance() {
		return instance;
	}
	
	private static final String KEY_IsProxy = "is_proxy";
	
	/**
	 * Maps each overwritten system property to the value it had before, which is null when it was
	 * unset. Null means no proxy is currently applied.
	 */
	private HashMap<String, String> mOldPropertys;
	/**
	 * Key looked up in the login JSON. The preference is always stored under KEY_IsProxy, whatever
	 * this is set to.
	 */
	private String mIsProxyHttpKey = KEY_IsProxy;
	
	private ProxyManager(){
		boolean isProxy = WQSharedPreferenceDefine.getBooleanValue(KEY_IsProxy, false);
		if(isProxy){
			setProxy();
		}
	}
	
	public void setIsProxyHttpKey(String key){
		mIsProxyHttpKey = key;
	}
	
	@Override
	public void onHttpLogined(Event event, JSONObject result) {
		// If the key is missing, the stored flag and the current proxy state are left as they are.
		if(result.has(mIsProxyHttpKey)){
			boolean isProxy = WUtils.safeGetBoolean(result, mIsProxyHttpKey);
			WQSharedPreferenceDefine.setBooleanValue(KEY_IsProxy, isProxy);
			if(isProxy){
				setProxy();
			}else{
				cancelProxy();
			}
		}
	}
	
	private void cancelProxy(){
		// Shares the instance monitor with the synchronized setProxy, so applying and removing the
		// proxy never interleave.
		synchronized (this) {
			if(mOldPropertys != null){
				for(Map.Entry<String, String> entry : mOldPropertys.entrySet()){
					// properties that were unset before the proxy was applied are cleared again
					if(entry.getValue() == null){
						System.clearProperty(entry.getKey());
					}else{
						System.setProperty(entry.getKey(), entry.getValue());
					}
					Authenticator.setDefault(null);
					IMKernel.getInstance().setProxyInfo(null);
				}
				// Resetting to null lets a later setProxy apply the proxy again.
				mOldPropertys = null;
			}
		}
	}
	
	private synchronized void setProxy() {
		// Already applied: returning here also stops setProperty from overwriting the recorded
		// originals with the proxy values.
		if(mOldPropertys != null){
			return;
		}
		final String host = WUtils.getString(R.string.proxy_host);
		final int port = SystemUtils.safeParseInt(WUtils.getString(R.string.proxy_port));
		final String user = WUtils.getString(R.string.proxy_user);
		final String pwd = WUtils.getString(R.string.proxy_pwd);
		
		// When any setting is empty or the port is not positive, nothing is touched and
		// mOldPropertys stays null, so a later call tries again.
		if(TextUtils.isEmpty(host) || port <= 0
				|| TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)){
			return;
		}
		// Each setProperty call records the old value before writing, and the map is created on
		// the first call.
		setProperty("http.proxyHost", host);
		setProperty("http.proxyPort", String.valueOf(port));
		setProperty("https.proxyHost", host);
		setProperty("https.proxyPort", String.valueOf(port));
		setProperty("proxyHost", host);
		setProperty("proxyPort", String.valueOf(port));
		
		Authenticator.setDefault(new Authenticator() {
		    protected PasswordAuthentication getPasswordAuthentication() {
		        return new PasswordAuthentication(user, pwd.toCharArray());
		    }
		});
		
		IMKernel.getInstance().setProxyInfo(ProxyInfo.forHttpProxy(host, port, user, pwd));
	}
	
	/**
	 * Only called from the synchronized setProxy, which guards mOldPropertys.
	 */
	private void setProperty(String key,String value){
		if(mOldPropertys == null){
			mOldPropertys = new HashMap<String, String>();
		}
		String old = System.getProperty(key);
		mOldPropertys.put(key, old);
		System.setProperty(key, value);
	}
}
