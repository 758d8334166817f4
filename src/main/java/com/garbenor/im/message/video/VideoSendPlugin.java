package com.garbenor.im.message.video;

import android.content.Intent;
import android.provider.MediaStore;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;

/**
 * A "more" entry that records a video with the camera app and sends it.
 */
public class VideoSendPlugin extends SendPlugin{

	public VideoSendPlugin(String name,int iconResId) {
		super(name, iconResId);
	}
	
	@Override
	public boolean useActivityResult() {
		return true;
	}

	@Override
	public void onSend(ChatActivity activity) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if(intent.resolveActivity(activity.getPackageManager()) != null){
			activity.startActivityForResult(intent, getRequestCode());
		}
	}
	
	@Override
	protected void onActivityResult(ChatActivity activity, Intent data) {
		if(data.getData() != null && data.getData().getPath() != null){
			activity.sendFile(XMessage.TYPE_VIDEO, data.getData().getPath());
		}
	}
}
