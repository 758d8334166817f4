package com.garbenor.core.update;

import java.io.Serializable;

/**
 * The server's answer to the update check.
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** A newer version is there. */
	public boolean is_update;
	/** The newer version must be installed to go on. */
	public boolean is_must;
	/** The newer version's name. */
	public String ver;
	/** What the newer version brings. */
	public String content;
	/** Where its apk is downloaded from. */
	public String url;
}
