package com.garbenor.waiqing.tools;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The network probes of the diagnosis screen. Each blocks, so they run off the main thread.
 */
public class NetworkUtils {
	
	private static final int Timeout = 3000;
	
	/**
	 * The address the host name resolves to, or null.
	 */
	public static InetAddress getIpInetAddress(String host){
		try{
			return InetAddress.getByName(host);
		}catch(Exception e){
			return null;
		}
	}
	
	public static boolean isAvailableByDns(String host){
		return getIpInetAddress(host) != null;
	}
	
	public static boolean isAvailableByPing(String ip){
		try{
			return InetAddress.getByName(ip).isReachable(Timeout);
		}catch(Exception e){
			return false;
		}
	}
	
	public static boolean isPortOpen(String ip,int port){
		Socket socket = new Socket();
		try{
			socket.connect(new InetSocketAddress(ip, port), Timeout);
			return true;
		}catch(Exception e){
			return false;
		}finally{
			try{
				socket.close();
			}catch(Exception e){
			}
		}
	}
}
