package com.garbenor.waiqing.http;

/**
 * The file to upload as a picture is no readable bitmap.
 */
public class BitmapErrorException extends Exception{

	private static final long serialVersionUID = 1L;
}
