package com.garbenor.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garbenor.compat.NotificationCompat;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.IDProtocol;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.library.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The status-bar notification of a new message. Chats on the user's do-not-disturb list (fetched
 * once per login through the event code the app sets) and the chat on screen raise none.
 */
public class MessageNotifyManager implements UserInitialListener,UserReleaseListener{
	
	private static final int NotifyId = 0x1001;
	
	private static final MessageNotifyManager instance = new MessageNotifyManager();
	
	public static MessageNotifyManager getInstance(){
		return instance;
	}
	
	private String			mGetAvoidDisturbEventCode;
	private Set<String>		mAvoidDisturbIds;
	private volatile String	mActiveChatId;
	
	private MessageNotifyManager(){
		XApplication.addManager(this);
	}
	
	public void setGetAvoidDisturbEventCode(String code){
		mGetAvoidDisturbEventCode = code;
	}
	
	/**
	 * The chat whose screen is shown (null when none).
	 */
	public void setActiveChatId(String id){
		mActiveChatId = id;
	}
	
	@Override
	public void onUserInitial(String userId, boolean hasLogined) {
		onUserRelease(userId);
	}
	
	@Override
	public void onUserRelease(String user) {
		synchronized (this) {
			mAvoidDisturbIds = null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public boolean isAvoidDisturb(String id){
		Set<String> ids;
		synchronized (this) {
			ids = mAvoidDisturbIds;
		}
		if(ids == null && mGetAvoidDisturbEventCode != null){
			ids = new HashSet<String>();
			Event event = AndroidEventManager.getInstance().runEvent(mGetAvoidDisturbEventCode);
			if(event.isSuccess()){
				Collection<IDProtocol> c = event.findReturnParam(Collection.class);
				if(c != null){
					for(IDProtocol item : c){
						ids.add(item.getId());
					}
				}
				synchronized (this) {
					mAvoidDisturbIds = ids;
				}
			}
		}
		return ids != null && ids.contains(id);
	}
	
	public void notifyMessage(XMessage message){
		String id = message.getOtherSideId();
		if(id == null || id.equals(mActiveChatId) || isAvoidDisturb(id)){
			return;
		}
		Context context = XApplication.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if(intent == null){
			intent = new Intent();
		}
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String name = message.getOtherSideName() == null ? id : message.getOtherSideName();
		String text = message.getContent() == null ? context.getString(R.string.has_push_message) : message.getContent();
		Notification n = NotificationCompat.buildNotification(name, context.getApplicationInfo().icon, text, text, pi);
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		IMConfigManager.initNotificationSoundAndVibrate(n);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(nm != null){
			nm.notify(NotifyId, n);
		}
	}
}
