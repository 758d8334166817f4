package com.garbenor.im.ui;

import android.util.SparseArray;
import android.widget.ImageView;

import com.garbenor.im.vcard.SimpleVCardAvatarLoader;

/**
 * The avatar loaders of a list, one per chat activity type (1 single, 2 group, 3 discussion).
 */
public class AvatarNameManager {
	
	private final SparseArray<SimpleVCardAvatarLoader> mLoaders = new SparseArray<SimpleVCardAvatarLoader>();
	private final SimpleVCardAvatarLoader mDefault = new SimpleVCardAvatarLoader();
	
	public void addAvatarLoader(int activityType,SimpleVCardAvatarLoader loader){
		mLoaders.put(activityType, loader);
	}
	
	public void setAvatar(ImageView iv,int activityType,String id){
		SimpleVCardAvatarLoader loader = mLoaders.get(activityType);
		(loader == null ? mDefault : loader).onUpdateView(iv, id, null);
	}
}
