package com.garbenor.im.vcard;

import android.widget.ImageView;

import com.garbenor.core.PicUrlObject;

/**
 * Shows a user's avatar from the kept card.
 */
public class SimpleVCardAvatarLoader {
	
	public void onUpdateView(ImageView iv,String account,PicUrlObject old){
		VCardProvider.getInstance().setAvatar(iv, account);
	}
}
