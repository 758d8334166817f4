/*
 * Decorates an SSLSocketFactory: each createSocket call is passed to mWrapper unchanged, and the
 * socket it returns goes through wrapSocket. wrapSocket puts each SSLSocket inside an
 * SSLSocketWrapper, so that socket's input and output streams are wrapped too. Cipher suite
 * queries pass straight through.
 */
package com.garbenor.waiqing.test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocketFactoryWrapper extends SSLSocketFactory {
	
	protected SSLSocketFactory mWrapper;
	
	public SSLSocketFactoryWrapper(SSLSocketFactory sslSocketFactory) {
		super();
		mWrapper = sslSocketFactory;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return mWrapper.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return mWrapper.getSupportedCipherSuites();
	}

	/**
	 * The layered variant, which builds on an existing socket s, is wrapped the same way as a
	 * fresh connection.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port,
			boolean autoClose) throws IOException {
		return wrapSocket(mWrapper.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		return wrapSocket(mWrapper.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		return wrapSocket(mWrapper.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return wrapSocket(mWrapper.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return wrapSocket(mWrapper.createSocket(address, port, localAddress, localPort));
	}
	
	protected Socket wrapSocket(Socket socket){
		// Sockets that are not SSLSocket instances, and null, come back as they are.
		if(socket instanceof SSLSocket){
			return new SSLSocketWrapper((SSLSocket)socket);
		}
		return socket;
	}
}
