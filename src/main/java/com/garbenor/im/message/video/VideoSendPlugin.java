package com.garbenor.im.message.video;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
		if(data == null || data.getData() == null){
			return;
		}
		String path = getVideoPath(activity, data.getData());
		if(path != null){
			activity.sendFile(XMessage.TYPE_VIDEO, path);
		}
	}

	private static String getVideoPath(ChatActivity activity, Uri uri) {
		if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())){
			Cursor cursor = activity.getContentResolver().query(uri,
					new String[]{MediaStore.Video.Media.DATA}, null, null, null);
			if(cursor == null){
				return null;
			}
			try{
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			}finally{
				cursor.close();
			}
		}
		return uri.getPath();
	}
}
