package com.garbenor.waiqing.test;

import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Put in the place of the system's TLS context by JavaSocketTrafficManager: it does what the
 * system's context (the class it replaced) does, and its sockets count their traffic.
 */
public class TrafficSSLContextSpi extends SSLContextSpi{
	
	private final SSLContextSpi mWrapped;
	
	public TrafficSSLContextSpi() throws Exception{
		Class<?> c = Class.forName(JavaSocketTrafficManager.getInstance().mOldSSLContextSpiClassName);
		java.lang.reflect.Constructor<?> ct = c.getDeclaredConstructor();
		ct.setAccessible(true);
		mWrapped = (SSLContextSpi)ct.newInstance();
	}
	
	private Object call(String name,Class<?>[] types,Object... args){
		try{
			Method m = SSLContextSpi.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(mWrapped, args);
		}catch(Exception e){
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
		call("engineInit", new Class<?>[]{KeyManager[].class, TrustManager[].class, SecureRandom.class}, km, tm, sr);
	}

	@Override
	protected SSLSocketFactory engineGetSocketFactory() {
		return new SSLSocketFactoryWrapper((SSLSocketFactory)call("engineGetSocketFactory", new Class<?>[0]));
	}

	@Override
	protected SSLServerSocketFactory engineGetServerSocketFactory() {
		return (SSLServerSocketFactory)call("engineGetServerSocketFactory", new Class<?>[0]);
	}

	@Override
	protected SSLEngine engineCreateSSLEngine() {
		return (SSLEngine)call("engineCreateSSLEngine", new Class<?>[0]);
	}

	@Override
	protected SSLEngine engineCreateSSLEngine(String host, int port) {
		return (SSLEngine)call("engineCreateSSLEngine", new Class<?>[]{String.class, int.class}, host, port);
	}

	@Override
	protected SSLSessionContext engineGetServerSessionContext() {
		return (SSLSessionContext)call("engineGetServerSessionContext", new Class<?>[0]);
	}

	@Override
	protected SSLSessionContext engineGetClientSessionContext() {
		return (SSLSessionContext)call("engineGetClientSessionContext", new Class<?>[0]);
	}
}
