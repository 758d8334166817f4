package com.garbenor.im.ui;

/**
 * A "more" entry that picks a file of its type (1: a photo) and sends it.
 */
public class TypeSendPlugin extends SendPlugin{
	
	public static final int TYPE_Photo = 1;
	
	private final int mType;
	
	public TypeSendPlugin(String name,int iconResId,int type){
		super(name, iconResId);
		mType = type;
	}

	@Override
	public void onSend(ChatActivity activity) {
		if(mType == TYPE_Photo){
			activity.launchPictureChoose(false);
		}
	}
}
