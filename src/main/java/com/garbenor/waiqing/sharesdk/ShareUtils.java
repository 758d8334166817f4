package com.garbenor.waiqing.sharesdk;

import java.io.Serializable;

/**
 * What is shared to other apps.
 */
public class ShareUtils {
	
	/**
	 * A page to share: its title, text, address and picture.
	 */
	public static class ShareInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public String title;
		public String content;
		public String site_url;
		public String image_url;
	}
}
