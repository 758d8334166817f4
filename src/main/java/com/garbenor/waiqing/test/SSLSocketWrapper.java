/*
 * Decorates an SSLSocket by forwarding socket options, connection state, TLS settings and
 * handshake calls to mWrapper, the socket it was built around. Only getInputStream and
 * getOutputStream change anything: they return the delegate's streams inside
 * JavaSocketTrafficManager's InputStreamWrapper and OutputStreamWrapper. close shuts the delegate
 * and then this object's own base socket. Methods not overridden here run against that base socket
 * rather than the delegate.
 */
package com.garbenor.waiqing.test;

import com.garbenor.waiqing.test.JavaSocketTrafficManager.InputStreamWrapper;
import com.garbenor.waiqing.test.JavaSocketTrafficManager.OutputStreamWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

class SSLSocketWrapper extends SSLSocket {
	
	/**
	 * Every overridden method forwards to this socket, so it carries all real connection and TLS
	 * state.
	 */
	protected SSLSocket mWrapper;
	
	public SSLSocketWrapper(SSLSocket sslSocket) {
		// The no-arg SSLSocket constructor leaves this object's own socket unconnected; state is
		// read from mWrapper instead.
		super();
		mWrapper = sslSocket;
	}

	@Override
	public void bind(SocketAddress localAddr) throws IOException {
		mWrapper.bind(localAddr);
	}

	@Override
	public synchronized void close() throws IOException {
		// Because the delegate is closed first, a failure there throws before super.close runs;
		// super.close releases the wrapper's own unconnected base socket.
		mWrapper.close();
		super.close();
	}

	@Override
	public InetAddress getInetAddress() {
		return mWrapper.getInetAddress();
	}

	@Override
	public boolean getKeepAlive() throws SocketException {
		return mWrapper.getKeepAlive();
	}

	@Override
	public InetAddress getLocalAddress() {
		return mWrapper.getLocalAddress();
	}

	@Override
	public int getLocalPort() {
		return mWrapper.getLocalPort();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// A new InputStreamWrapper is made on each call, so two calls give two separate wrappers
		// over the delegate's stream.
		return new InputStreamWrapper(mWrapper.getInputStream());
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// As with getInputStream, each call wraps the delegate's output stream anew.
		return new OutputStreamWrapper(mWrapper.getOutputStream());
	}

	@Override
	public int getPort() {
		return mWrapper.getPort();
	}

	@Override
	public int getSoLinger() throws SocketException {
		return mWrapper.getSoLinger();
	}

	/**
	 * synchronized locks this wrapper, not mWrapper, so it only orders calls made through this
	 * object.
	 */
	@Override
	public synchronized int getReceiveBufferSize() throws SocketException {
		return mWrapper.getReceiveBufferSize();
	}

	@Override
	public synchronized int getSendBufferSize() throws SocketException {
		return mWrapper.getSendBufferSize();
	}

	@Override
	public synchronized int getSoTimeout() throws SocketException {
		return mWrapper.getSoTimeout();
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException {
		return mWrapper.getTcpNoDelay();
	}

	@Override
	public void setKeepAlive(boolean keepAlive) throws SocketException {
		mWrapper.setKeepAlive(keepAlive);
	}

	@Override
	public synchronized void setSendBufferSize(int size) throws SocketException {
		mWrapper.setSendBufferSize(size);
	}

	@Override
	public synchronized void setReceiveBufferSize(int size)
			throws SocketException {
		mWrapper.setReceiveBufferSize(size);
	}

	@Override
	public void setSoLinger(boolean on, int timeout) throws SocketException {
		mWrapper.setSoLinger(on, timeout);
	}

	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		mWrapper.setSoTimeout(timeout);
	}

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException {
		mWrapper.setTcpNoDelay(on);
	}

	@Override
	public String toString() {
		return mWrapper.toString();
	}

	@Override
	public void shutdownInput() throws IOException {
		mWrapper.shutdownInput();
	}

	@Override
	public void shutdownOutput() throws IOException {
		mWrapper.shutdownOutput();
	}

	@Override
	public SocketAddress getLocalSocketAddress() {
		return mWrapper.getLocalSocketAddress();
	}

	@Override
	public SocketAddress getRemoteSocketAddress() {
		return mWrapper.getRemoteSocketAddress();
	}

	@Override
	public boolean isBound() {
		return mWrapper.isBound();
	}

	@Override
	public boolean isConnected() {
		return mWrapper.isConnected();
	}

	@Override
	public boolean isClosed() {
		// Reflects the delegate alone; the base socket's own closed state is not consulted.
		return mWrapper.isClosed();
	}

	@Override
	public void connect(SocketAddress remoteAddr) throws IOException {
		// Connecting through the wrapper connects the delegate, while the base socket stays
		// unconnected.
		mWrapper.connect(remoteAddr);
	}

	@Override
	public void connect(SocketAddress remoteAddr, int timeout)
			throws IOException {
		mWrapper.connect(remoteAddr, timeout);
	}

	@Override
	public boolean isInputShutdown() {
		return mWrapper.isInputShutdown();
	}

	@Override
	public boolean isOutputShutdown() {
		return mWrapper.isOutputShutdown();
	}

	@Override
	public void setReuseAddress(boolean reuse) throws SocketException {
		mWrapper.setReuseAddress(reuse);
	}

	@Override
	public boolean getReuseAddress() throws SocketException {
		return mWrapper.getReuseAddress();
	}

	@Override
	public void setOOBInline(boolean oobinline) throws SocketException {
		mWrapper.setOOBInline(oobinline);
	}

	@Override
	public boolean getOOBInline() throws SocketException {
		return mWrapper.getOOBInline();
	}

	@Override
	public void setTrafficClass(int value) throws SocketException {
		mWrapper.setTrafficClass(value);
	}

	@Override
	public int getTrafficClass() throws SocketException {
		return mWrapper.getTrafficClass();
	}

	@Override
	public void sendUrgentData(int value) throws IOException {
		mWrapper.sendUrgentData(value);
	}

	@Override
	public SocketChannel getChannel() {
		// Returns the delegate's channel, if any; I/O done on that channel does not pass through
		// the stream wrappers.
		return mWrapper.getChannel();
	}

	@Override
	public void setPerformancePreferences(int connectionTime, int latency,
			int bandwidth) {
		mWrapper.setPerformancePreferences(connectionTime, latency, bandwidth);
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return mWrapper.getSupportedCipherSuites();
	}

	@Override
	public String[] getEnabledCipherSuites() {
		return mWrapper.getEnabledCipherSuites();
	}

	@Override
	public void setEnabledCipherSuites(String[] suites) {
		mWrapper.setEnabledCipherSuites(suites);
	}

	@Override
	public String[] getSupportedProtocols() {
		return mWrapper.getSupportedProtocols();
	}

	@Override
	public String[] getEnabledProtocols() {
		return mWrapper.getEnabledProtocols();
	}

	@Override
	public void setEnabledProtocols(String[] protocols) {
		mWrapper.setEnabledProtocols(protocols);
	}

	@Override
	public SSLSession getSession() {
		// The session, and with it the negotiated cipher suite and peer certificates, comes from
		// the delegate's handshake.
		return mWrapper.getSession();
	}

	@Override
	public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
		// Listeners are registered on the delegate, so each event they receive names the delegate,
		// not this wrapper, as its socket.
		mWrapper.addHandshakeCompletedListener(listener);
	}

	@Override
	public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
		mWrapper.removeHandshakeCompletedListener(listener);
	}

	@Override
	public void startHandshake() throws IOException {
		// The handshake runs on the delegate; this object never performs one of its own.
		mWrapper.startHandshake();
	}

	@Override
	public void setUseClientMode(boolean mode) {
		mWrapper.setUseClientMode(mode);
	}

	@Override
	public boolean getUseClientMode() {
		return mWrapper.getUseClientMode();
	}

	@Override
	public void setNeedClientAuth(boolean need) {
		mWrapper.setNeedClientAuth(need);
	}

	@Override
	public void setWantClientAuth(boolean want) {
		mWrapper.setWantClientAuth(want);
	}

	@Override
	public boolean getNeedClientAuth() {
		return mWrapper.getNeedClientAuth();
	}

	@Override
	public boolean getWantClientAuth() {
		return mWrapper.getWantClientAuth();
	}

	@Override
	public void setEnableSessionCreation(boolean flag) {
		mWrapper.setEnableSessionCreation(flag);
	}

	@Override
	public boolean getEnableSessionCreation() {
		return mWrapper.getEnableSessionCreation();
	}
}
