package com.garbenor.im;

/**
 * What the IM service logs in with: user, password, the XMPP domain (server) and, when known,
 * the host and port to connect to.
 */
public class IMLoginInfo {
	
	private final String mUser;
	private final String mPwd;
	private final String mServer;
	private final String mHost;
	private final int mPort;
	
	public IMLoginInfo(String user,String pwd,String server){
		this(user, pwd, server, null, 0);
	}
	
	public IMLoginInfo(String user,String pwd,String server,String host,int port){
		mUser = user;
		mPwd = pwd;
		mServer = server;
		mHost = host;
		mPort = port <= 0 ? 5222 : port;
	}

	public String getUser() {
		return mUser;
	}

	public String getPwd() {
		return mPwd;
	}

	public String getServer() {
		return mServer;
	}

	public String getHost() {
		return mHost;
	}

	public int getPort() {
		return mPort;
	}
}
