package com.garbenor.waiqing.im;

import java.io.Serializable;

/**
 * The remark of a recent chat and when it was made (seconds, as the server keeps it).
 */
public class RemarkInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String	mInfo;
	public long		mRemarkTime;
}
