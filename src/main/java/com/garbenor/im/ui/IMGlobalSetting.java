package com.garbenor.im.ui;

import com.garbenor.core.PicProtocol;
import com.garbenor.im.XMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat's settings shared by the app: the "more" entries every chat shows and the factory of
 * messages.
 */
public class IMGlobalSetting {
	
	public static final List<SendPlugin> publicSendPlugins = new ArrayList<SendPlugin>();
	
	public static MessageFactory msgFactory = new MessageFactory();
	
	public static class MessageFactory{
		public XMessage createXMessage(String id,int type){
			return new XMessage(id, type);
		}
	}
	
	/**
	 * A photo of a chat shown by the photo viewer: its url and the local file it is kept in.
	 */
	public static class IMPhotoInfo implements PicProtocol,Serializable{
		private static final long serialVersionUID = 1L;
		
		public String url;
		public String filePath;
		
		public IMPhotoInfo(String url,String filePath){
			this.url = url;
			this.filePath = filePath;
		}

		@Override
		public String getPic() {
			return url;
		}
	}
}
