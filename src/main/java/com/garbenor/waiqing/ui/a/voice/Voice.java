package com.garbenor.waiqing.ui.a.voice;

import java.io.Serializable;

/**
 * A voice message of a record or comment: its url and length in seconds.
 */
public class Voice implements Serializable{

	private static final long serialVersionUID = 1L;

	public String url;
	public int time;

	public Voice(){
	}

	public Voice(String url,int time){
		this.url = url;
		this.time = time;
	}
}
