package com.garbenor.waiqing.test;

import java.security.Provider;

/**
 * The provider that TrafficSSLContextSpi's service is listed under.
 */
public class XOpenSSLProvider extends Provider{

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("deprecation")
	public XOpenSSLProvider() {
		super("XOpenSSLProvider", 1.0, "TLS that counts its traffic");
	}
}
